/*
 * Plain mutable holder for one received letter: its sender, its text and its creation time.
 */
package com.galridor.module_mine.bean

import com.galridor.module_base.bean.User

class LetterRecordBean {
    /**
     * 给我写信的人
     */
    var user: User? = null

    /**
     * 信件内容
     */
    var text: String? = null

    /**
     * 写信时间
     */
    var gmtCreate: Long = 0
}
