/*
 * Holds one reply to a dynamic, with its sender, recipient, time and a list item type of 1 by
 * default.
 */
package com.galridor.module_search.bean

import com.galridor.module_base.bean.User

class DynamicDetailsReplyBean {
    var content: String? = null
    var fromUser: User? = null
    var gmtCreate: Long = 0
    var replyId = 0
    var toUser: User? = null
    var itemType: Int = 1
}
