package com.galridor.module_base.bean

import java.io.Serializable

/**
 * @ClassName: SearchCondition
 * @Description: 搜索条件
 */
data class SearchCondition(
    var ageGreater: Int? = -1,
    var ageLess: Int? = -1,
    var buyCarStatus: Int? = -1,
    var buyHouseStatus: Int? = -1,
    var city: String? = "-1",
    var constellation: Int? = -1,
    var educationGreater: Int? = -1,
    var educationLess: Int? = -1,
    var educationStatus: Int? = -1,
    var exDateOfMarri: Int? = -1,
    var heightGreater: Int? = -1,
    var heightLess: Int? = -1,
    var hometown: String? = "-1",
    var incomeGreater: Int? = -1,
    var incomeLess: Int? = -1,
    var maritalStatus: Int? = -1,
    var memID: String? = null,
    var nickname: String? = null,
    var occuStatus: Int? = -1,
    var gender: Int? = -1,
    var weChatStatus: Int? = -1
) : Serializable
