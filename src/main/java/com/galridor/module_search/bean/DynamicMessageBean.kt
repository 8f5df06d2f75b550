/*
 * Holds one message about a dynamic: the reply text and id, sender, recipient, time, a type code
 * and a summary of the dynamic it refers to.
 */
package com.galridor.module_search.bean

import com.galridor.module_base.bean.User

class DynamicMessageBean {
    var content: String? = null
    var dynamic: DynamicBean? = null
    var replyId = 0
    var fromUser: User? = null
    var gmtCreate: Long = 0
    var toUser: User? = null
    var type = 0

    class DynamicBean {
        var content: String? = null
        var dynamicId = 0
        var gmtCreate: Long = 0
        var photos: List<String>? = null
        var type = 0
    }
}
