/*
 * Mutable holder for a video's cover, URL, audit time and reason, status and isPlay value.
 */
package com.galridor.module_base.bean

/**
 * Not a data class, so two instances compare by identity, not by field values.
 */
class VideoBean (
            var coverUrl: String? = "",
            var gmtAuditVideo: Long? = 0,
            var videoAuditReason: String? = "",
            var url: String? = "",
            var videoStatus: Int? = 0,
            var isPlay: Int? = 0
)
