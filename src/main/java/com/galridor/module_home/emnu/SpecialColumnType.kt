package com.galridor.module_home.emnu

/**
 * Column categories of the special-column list, one per kind of user feature.
 */
enum class SpecialColumnType {
    STAR, //明星
    CERT, //认证
    VIP,  //VIP会员
    VIDEO, //视频验证
    FACE, //面对面约会
    NEWPEOPLE; //新人
}
