/*
 * Holds nullable id, sender and content; gmtCreate defaults to 0L.
 */
package com.galridor.module_base.bean

data class LetterBean(
    var id: String? = null,
    var senderName: String? = null,
    var content: String? = null,
    var gmtCreate: Long? = 0L

)
