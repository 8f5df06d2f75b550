/*
 * Tests the gift lists, the account page and the purchase screens it leads to, using helpers
 * inherited from AccountTestBase. Each purchase test caches the config, opens the account page and
 * moves to one purchase screen. It then taps buy and waits for the cancellation toast. Finally it
 * checks that this user has exactly one unpaid order with the expected product code and that the
 * matching user field stayed 0. giftsReceivedAndGiven and transactionRecords write to the store
 * directly and read the lists back.
 */
package com.galridor.module_mine

import android.widget.TextView
import backend.Backend
import backend.GiftRecord
import backend.MoneyRoutes
import backend.Order
import com.galridor.module_base.util.AllConfigUtil
import com.galridor.module_base.widget.TitleView
import com.galridor.module_mine.activity.AuthApplyActivity
import com.galridor.module_mine.activity.GetGoldCoinActivity
import com.galridor.module_mine.activity.IncrementServiceActivity
import com.galridor.module_mine.activity.MyAccountActivity
import com.galridor.module_mine.activity.MyGiftActivity
import com.galridor.module_mine.activity.OpenVIPActivity
import com.galridor.module_mine.activity.TransactionRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Gifts, the account page and what it leads to. Billing answers unpaid, so no purchase grants anything. */
class AccountTest : AccountTestBase() {

    /** The account page, with the price lists cached as the app does at start. */
    private fun account(): MyAccountActivity {
        AllConfigUtil.saveAllConfig(app, Backend.config.toJSONString())
        return launch(MyAccountActivity::class.java)
    }

    /**
     * Returns the product code and paid flag of each of this user's orders, in store order.
     */
    private fun orders() = inStore { orders.filter { it.userId == me }.map { it.productSn to it.paid } }

    /**
     * The wait lasts until this toast appears, which is the text shown when billing returns
     * without payment.
     */
    private fun unpaid() = waitFor { toastText() == "用户中途取消" }

    // the order is made when the page opens; a tap before its answer arrives does nothing
    private fun awaitOrder(page: Any) {
        // The private mAlipayInfo field is read by reflection and turns non-null once the order
        // answer arrives.
        val alipayInfo = page.javaClass.getDeclaredField("mAlipayInfo").apply { isAccessible = true }
        waitFor { alipayInfo.get(page) != null }
    }

    @Test
    fun giftsReceivedAndGiven() {
        val from = otherUser("nickname" to "小红").getString("userId")
        val to = otherUser("nickname" to "小兰").getString("userId")
        // Two records are seeded: gift id 1 received from 小红 and gift id 3 given to 小兰.
        inStore { giftsGiven += listOf(GiftRecord(from, me, "1", 1), GiftRecord(me, to, "3", 1)) }
        val a = launch(MyGiftActivity::class.java)
        waitFor { shows(a, "小红") }
        assertTrue(shows(a, "玫瑰"))
        // rb2 switches the page to the given list.
        tap(a, R.id.rb2)
        waitFor { shows(a, "小兰") }
        // The given list must show the ring and must no longer show the received row from 小红.
        assertTrue(shows(a, "钻戒") && !shows(a, "小红"))
    }

    @Test
    fun accountShowsBalanceAndStates() {
        // Logging in again with 120 coins and vipStatus 1 sets the balance line and the VIP label.
        loginAs(stored.getString("phoneNumber"), "goldCoin" to 120, "vipStatus" to 1)
        val a = account()
        assertEquals("目前橙币余额：120", a.findViewById<TextView>(R.id.tvGoldCoinBalance).text.toString())
        // The three labels, in order, show the VIP state, the value-added service and the
        // certification.
        assertEquals(listOf("已开通", "去购买", "已认证"), listOf(R.id.tvToOpenVIP, R.id.tvIncrementService, R.id.tvAuthApply)
            .map { a.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun buyVipEndsUnpaid() {
        val vip = open(account(), R.id.rlOpenVip, OpenVIPActivity::class.java)
        waitFor { shows(vip, "1个月") }
        tap(rowOf(findText(vip.window.decorView, "1个月")!!).findViewById(R.id.tvToOpenVIP))
        unpaid()
        // There must be one unpaid order for the one-month VIP product, with vipStatus left at 0.
        assertEquals(listOf("galridor_v_1_android" to false), orders())
        assertEquals(0, stored.getIntValue("vipStatus"))
    }

    @Test
    fun buyCoinsEndsUnpaid() {
        val coins = open(account(), R.id.rlGoldCoin, GetGoldCoinActivity::class.java)
        waitFor { shows(coins, "600橙币") }
        tap(rowOf(findText(coins.window.decorView, "600橙币")!!).findViewById(R.id.tvToOpenVIP))
        unpaid()
        assertEquals(listOf("galridor_c_600_android" to false), orders())
        // The coin order stays unpaid, so the balance is still 0.
        assertEquals(0, stored.getIntValue("goldCoin"))
    }

    @Test
    fun certificationFeeEndsUnpaid() {
        // depositStatus is set to 0 before the fee page opens, and the check at the end expects it
        // still at 0.
        Backend.setUser(me, "depositStatus" to 0)
        val fee = open(account(), R.id.rlAuthApply, AuthApplyActivity::class.java)
        awaitOrder(fee)
        // The promotion price shown is read from the cached config.
        assertEquals("限时特价优惠：¥19.9", fee.findViewById<TextView>(R.id.tv_promotion_price).text.toString())
        tap(fee, R.id.tvOpenSoon)
        unpaid()
        assertEquals(listOf("galridor_deposit_android" to false), orders())
        assertEquals(0, stored.getIntValue("depositStatus"))
    }

    @Test
    fun valueAddedServiceEndsUnpaid() {
        val added = open(account(), R.id.rlIncrementService, IncrementServiceActivity::class.java)
        awaitOrder(added)
        tap(added, R.id.tvOpenSoon)
        unpaid()
        assertEquals(listOf("galridor_added_android" to false), orders())
        // increaseStatus stays 0 because the order was never paid.
        assertEquals(0, stored.getIntValue("increaseStatus"))
    }

    @Test
    fun transactionRecords() {
        inStore { orders += Order("GO$me", me, "galridor_c_100_android", "10") }
        // A 100-coin order is seeded and marked paid, then 10 coins are spent, so 100 minus 10
        // leaves the 90 shown in the records.
        Backend.markPaid("GO$me")
        inStore { MoneyRoutes.spend(users[me]!!, 10, "赠送玫瑰") }
        val a = account()
        // The title bar's right text opens the transaction records.
        val records = open(a.findViewById<TitleView>(R.id.titleView).rightText, TransactionRecordActivity::class.java)
        waitFor { shows(records, "赠送玫瑰") }
        assertTrue(shows(records, "橙币余额：90橙币") && shows(records, "+100"))
        tap(records, R.id.rb2)
        // The second tab totals spending, so the single 10-coin spend shows as 10.00.
        waitFor { shows(records, "总消费：10.00") }
        assertTrue(shows(records, "100橙币"))
    }
}
