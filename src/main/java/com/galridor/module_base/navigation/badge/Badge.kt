package com.galridor.module_base.navigation.badge

/**
 * A count marker drawn on the corner of a target view.
 */
interface Badge {

    /** 0 or less hides the badge; more than 99 shows "99+". */
    fun setBadgeCount(badgeCount: Int): Badge

    /** Offset from the target's top-end corner; in dp when isDpValue, else in pixels. */
    fun setGravityOffset(offsetX: Float, offsetY: Float, isDpValue: Boolean): Badge
}
