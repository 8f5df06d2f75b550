/*
 * Walks the gift flow from another member's profile. Tapping give with nothing chosen and
 * confirming the cost prompt yields a toast. Choosing the rose tile and confirming again closes
 * the screen. The gift record and the balance are then read back from the store and Backend.
 */
package com.galridor.module_home

import android.widget.TextView
import backend.Backend
import com.galridor.module_home.activity.GiveGiftActivity
import org.junit.Assert.assertEquals
import org.junit.Test

/** Giving a gift from a profile: pick one, confirm the cost, the stand-in records it. */
class GiveGiftActivityTest : HomeTest() {

    @Test
    fun giftNeedsAChoiceThenIsGiven() {
        val me = loginReady(newPhone(), "goldCoin" to 100).getString("userId")
        val other = otherUser().getString("userId")
        tap(profile(other).findViewById(R.id.tv_user_gift))
        val a = launch(GiveGiftActivity::class.java, opened(GiveGiftActivity::class.java))
        waitFor { findText(a.window.decorView, "玫瑰") != null }
        tap(a.findViewById<TextView>(R.id.tvGive))
        // The cost prompt appears even with no gift chosen, and the missing choice is only
        // reported after confirming.
        answer(a, "cost")
        assertEquals("请先选择礼物", lastToast())
        tap(rowOf(findText(a.window.decorView, "玫瑰")!!))
        tap(a.findViewById<TextView>(R.id.tvGive))
        answer(a, "cost")
        waitFor { a.isFinishing }
        // There must be exactly one record from this user, addressed to the other member, with
        // gift id "1".
        assertEquals(listOf(Triple(me, other, "1")), inStore { giftsGiven.filter { it.from == me }.map { Triple(it.from, it.to, it.giftId) } })
        // The balance went from 100 to 90, so this gift cost 10 coins.
        assertEquals(90, Backend.user(me)!!.getIntValue("goldCoin"))
    }
}
