/*
 * Holds two nullable strings, photo and url, both defaulting to null.
 */
package com.galridor.module_base.bean

data class Photo(
    var photo: String? = null,
    var url: String? = null
)
