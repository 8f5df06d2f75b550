/*
 * Message and title are required; the icon resource defaults to zero.
 */
package com.galridor.module_base.bean

data class PermissionTipBean(
    var tipMessage: String,
    var tipIconResource: Int = 0,
    var tipTitle: String
)
