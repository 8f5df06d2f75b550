/*
 * Pairs a nullable Dict list and description; type defaults to zero.
 */
package com.galridor.module_base.bean

data class Greet(
    var dataList: List<Dict>? = null,
    var desc: String? = null,
    var type: Int? = 0
)
