/*
 * Serializable holder, so a video can travel in an Intent or Bundle; every field starts at zero or
 * empty.
 */
package com.galridor.module_media_select.selector

import java.io.Serializable

/**
 * A device video as listed by MediaData: size in KiB, duration and date in milliseconds.
 */
class Video : Serializable {
    var id: Long = 0
    var path: String = ""
    var displayName: String = ""
    var duration: Long = 0
    var size: Long = 0
    var date: Long = 0
}
