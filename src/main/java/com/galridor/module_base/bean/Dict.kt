/*
 * Pairs an integer value, defaulting to zero, with a nullable label.
 */
package com.galridor.module_base.bean

data class Dict(
    var dictVal: Int = 0,
    var dictLabel: String? = null
)
