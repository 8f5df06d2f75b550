/*
 * Request and result codes shared by the picker's caller and MediaSelectorActivity, which replies
 * with CODE_RESULT_MEDIA.
 */
package com.hzy.selector.resolver

object Const {
    /** 打开媒体选择页的请求码 */
    const val CODE_REQUEST_MEDIA = 0x200

    /** 媒体选择页确认返回的结果码 */
    const val CODE_RESULT_MEDIA = 0x201
}
