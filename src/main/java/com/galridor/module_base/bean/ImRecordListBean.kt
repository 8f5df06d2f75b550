package com.galridor.module_base.bean

import java.util.Date

/**
 * One row of the like / looked-at-me / letter / WeChat record lists: the other user, the text and
 * when it happened (epoch milliseconds on the wire).
 */
class ImRecordListBean(
    var user: User? = null,
    var text: String? = null,
    var gmtCreate: Date? = null
)
