/*
 * Checks the featured column of the find tab. A member with vipStatus 1 appears as a tile, and
 * tapping the tile opens that member's profile with their userId as an extra. The strip's final
 * tile opens the VIP purchase screen instead of a profile.
 */
package com.galridor.module_home

import com.galridor.module_home.activity.NewUserDetailActivity
import com.galridor.module_home.fragment.FindFragment
import org.junit.Assert.assertEquals
import org.junit.Test

/** The find tab (发现): featured columns of members. */
class FindFragmentTest : HomeTest() {

    @Test
    fun vipColumnOpensAMemberAndItsLastTileTheVipPage() {
        loginReady()
        val vip = otherUser("nickname" to "专栏VIP", "vipStatus" to 1).getString("userId")
        val find = host(FindFragment())
        waitFor { findText(find.window.decorView, "专栏VIP") != null }
        val tile = rowOf(findText(find.window.decorView, "专栏VIP")!!)
        tap(tile)
        assertEquals(vip, opened(NewUserDetailActivity::class.java).getStringExtra("userId"))
        // rowOf stops at the direct child of a RecyclerView, so the tile's parent is the strip
        // itself.
        val strip = tile.parent as androidx.recyclerview.widget.RecyclerView
        strip.scrollToPosition(strip.adapter!!.itemCount - 1)
        // scrollToPosition only requests the move, and the holder for the last position exists
        // only after layout, so the test waits for it.
        waitFor { strip.findViewHolderForAdapterPosition(strip.adapter!!.itemCount - 1) != null }
        tap(strip.findViewHolderForAdapterPosition(strip.adapter!!.itemCount - 1)!!.itemView)
        opened("com.galridor.module_mine.activity.OpenVIPActivity")
    }
}
