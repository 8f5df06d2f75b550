package com.galridor.module_base.bean

/**
 * Unread and total counts for the like and WeChat-added record tabs.
 */
class UnReadNumBean(
    var likeMeNum: Int = 0,
    var likeMeTotalNum: Int = 0,
    var meLikeTotalNum: Int = 0,
    var addMeNum: Int = 0,
    var addMeTotalNum: Int = 0,
    var meAddTotalNum: Int = 0
)
