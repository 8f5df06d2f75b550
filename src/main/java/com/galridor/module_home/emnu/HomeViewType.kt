/*
 * Declares seven view-type constants, where declaration order fixes each constant's ordinal.
 */
package com.galridor.module_home.emnu

enum class HomeViewType {
    HOME_BANNER,
    NO_DATA,
    NOT_MUCH,
    HOME_TOP,
    VIP_SHOWN,//VIP专属
    HOME_ADVERTISEMENT,
    USER_DATA
}
