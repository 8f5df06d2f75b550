package com.galridor.module_base.bean

/**
 * A letter template: its id, text, kind and whether it is the one in use (1 selected).
 */
class SampleLetterBean(
    var modelId: Int? = 0,
    var content: String? = null,
    var type: Int? = 0,
    var selectedStatus: Int? = 0
)
