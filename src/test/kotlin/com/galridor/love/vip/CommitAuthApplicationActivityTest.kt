/*
 * Tests the deposit fee page against the fake backend. feePage logs in a user with basic info done
 * and identity status 5, opens the page, and waits until the server holds an order for that user.
 * One test pays, then checks that the order stays unpaid and no screen starts. The other takes the
 * complete-profile route to main and checks the server-side flag.
 */
package com.galridor.love.vip

import android.view.View
import backend.Backend
import com.galridor.love.vip.activity.CommitAuthApplicationActivity
import com.galridor.love.vip.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import com.galridor.module_base.R as BaseR
import testsupport.AppTest

class CommitAuthApplicationActivityTest : AppTest() {

    private fun feePage(): Pair<String, CommitAuthApplicationActivity> {
        // These status values put the user at the fee step; the returned user ID scopes the order
        // lookups.
        val userId = loginAs(newPhone(), "baseInfoStatus" to 1, "identityStatus" to 5).getString("userId")
        val page = open<CommitAuthApplicationActivity>()
        waitFor { Backend.store.orders.any { it.userId == userId } }
        return userId to page
    }

    /** The server makes the deposit order; billing answers unpaid, so the app shows the unpaid result and stays. */
    @Test
    fun feeOrderAnswersUnpaid() {
        val (userId, page) = feePage()
        // the order reaches the page a moment after the server made it; until then "pay" does nothing
        waitFor { page.findViewById<View>(R.id.tvCommit).tap(); settle(); ShadowToast.showedToast("用户中途取消") }
        val order = inStore { orders.single { it.userId == userId } }
        assertEquals("galridor_deposit_android", order.productSn)
        assertFalse(order.paid)
        // Null means the unpaid answer started no other screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** "complete the profile instead" flags the user on the server and opens main on the Mine tab. */
    @Test
    fun completeProfileInstead() {
        val (userId, page) = feePage()
        page.findViewById<View>(R.id.tvPromotion).tap()
        settle()
        // The confirm button lives in the dialog fragment's Dialog, found under the tag
        // showPayOrCompleteMaterial.
        page.dialog("showPayOrCompleteMaterial")!!.dialog!!.findViewById<View>(BaseR.id.tv_confirm).tap()
        val main = nextScreen()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Index 3 of the main menu; the default 0 makes the check fail if the extra is missing.
        assertEquals(3, main.getIntExtra("checkedMenuPosition", 0))
        assertTrue(Backend.user(userId)!!.getBooleanValue("uinfoFlag"))
    }
}
