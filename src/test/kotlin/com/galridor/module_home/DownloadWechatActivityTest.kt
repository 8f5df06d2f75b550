/*
 * Drives the paid WeChat QR download from another member's profile. openQr logs in a user with a
 * chosen coin balance and creates a member with both WeChat flags set and one certificate photo.
 * It then taps add-WeChat on that member's profile, launches the screen the tap started, grants
 * storage permissions, taps download and cancels the first download-tips prompt. Each test then
 * waits for a prompt under the same tag and checks either the charge or the redirect to buying
 * coins.
 */
package com.galridor.module_home

import android.Manifest
import backend.Backend
import com.galridor.module_home.activity.DownloadWechatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Their WeChat QR: a non-VIP pays 99 coins to add them; the stand-in charges and records it. */
class DownloadWechatActivityTest : HomeTest() {

    private fun openQr(coins: Int): Pair<String, DownloadWechatActivity> {
        val me = loginReady(newPhone(), "wxStatus" to 1, "wxUpLowerStatus" to 1, "goldCoin" to coins).getString("userId")
        val other = otherUser("wxStatus" to 1, "wxUpLowerStatus" to 1, "wxCertPhotos" to listOf(Backend.fileUrl("qr.png")))
        tap(profile(other.getString("userId")).findViewById(R.id.ll_add_wechat))
        val a = launch(DownloadWechatActivity::class.java, opened(DownloadWechatActivity::class.java))
        // Both storage permissions are held before the download tap, so the tap runs with them
        // already granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        tap(a.findViewById(R.id.tv_download_album))
        answer(a, "showDownloadTipsDialog", confirm = false)
        return me to a
    }

    @Test
    fun addingTheirWechatCosts99Coins() {
        // 120 coins covers the 99-coin price quoted in the prompt.
        val (me, a) = openQr(120)
        waitFor { prompt(a, "showDownloadTipsDialog").message?.contains("需要花费99橙币") == true }
        answer(a, "showDownloadTipsDialog")
        // 120 minus 99 leaves 21, and the wait ends only once the stored balance shows that.
        waitFor { Backend.user(me)!!.getIntValue("goldCoin") == 21 }
        // Exactly one active of type 6 from this user must exist, so a repeated charge would fail
        // the count.
        assertEquals(1, inStore { actives.count { it.from == me && it.type == 6 } })
    }

    @Test
    fun tooFewCoinsLeadsToTopUp() {
        // 50 is below the 99-coin price, so the prompt carries the low-balance text and confirming
        // it must open the coin purchase screen of module_mine.
        val (_, a) = openQr(50)
        waitFor { prompt(a, "showDownloadTipsDialog").message?.contains("余额不足") == true }
        answer(a, "showDownloadTipsDialog")
        opened("com.galridor.module_mine.activity.GetGoldCoinActivity")
    }
}
