/*
 * Plain data holder carrying a user list and two optional integer status fields.
 */
package com.galridor.love.vip.been

import com.galridor.module_base.bean.User

class SendLettersBeen {
    var list: List<User>? = null
    var paperModelStatus: Int? = null
    var popStatus: Int? = null
}
