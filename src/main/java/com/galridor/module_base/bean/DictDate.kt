/*
 * Groups a nullable mutable list of Dict entries with a type and description.
 */
package com.galridor.module_base.bean

data class DictDate(
    var dataList: MutableList<Dict>? = null,
    var type: Int? = 0,
    var desc: String? = null
)
