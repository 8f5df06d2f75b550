/*
 * Exercises the settings screen and the pages reached from it: WeChat listing, changing and
 * setting the password, about and website, feedback with an uploaded screenshot, blacklist, cache
 * cleaning, notification switches, account deletion and logout. Each test opens SettingActivity
 * and checks both the screen and the backend store. It moves to a sub-screen with open(from,
 * viewId, class) and works on the screen that call returns. Fields are filled with setText, and
 * taps go through tap, which passes the double-tap guard and runs the main looper. waitFor is used
 * wherever a result depends on a request to the backend.
 */
package com.galridor.module_mine

import android.content.Intent
import android.graphics.Bitmap
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.alibaba.fastjson.JSON
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.MD5Util
import com.galridor.module_base.widget.TitleView
import com.galridor.module_mine.activity.AboutUsActivity
import com.galridor.module_mine.activity.BlacklistActivity
import com.galridor.module_mine.activity.FeedbackActivity
import com.galridor.module_mine.activity.LogoutActivity
import com.galridor.module_mine.activity.MessageNotificationActivity
import com.galridor.module_mine.activity.ModifyPasswordActivity
import com.galridor.module_mine.activity.SetPasswordActivity
import com.galridor.module_mine.activity.SettingActivity
import com.galridor.module_mine.activity.WebsiteActivity
import com.galridor.module_mine.activity.WechatSettingActivity
import com.hzy.selector.MediaSelectorActivity
import com.hzy.selector.bean.MediaSelectorFile
import com.hzy.selector.resolver.Const
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The settings page and the screens it leads to. */
class SettingTest : AccountTestBase() {

    /**
     * A fresh SettingActivity on each call, closed after the test with the other screens.
     */
    private fun settings() = launch(SettingActivity::class.java)

    private fun text(a: android.app.Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * The title's right-hand text, which these screens use as a button.
     */
    private fun rightOf(a: android.app.Activity) = a.findViewById<TitleView>(R.id.titleView).rightText

    @Test
    fun wechatListingWithDailyQuota() {
        // The same phone logs in again with the WeChat fields set, so the listing starts with
        // status 1 and unlisted.
        loginAs(stored.getString("phoneNumber"), "wxStatus" to 1, "wxUpLowerStatus" to 0)
        val a = open(settings(), R.id.llWechatSetting, WechatSettingActivity::class.java)
        assertEquals("状态：已下架", text(a, R.id.tvStatus))
        tap(a, R.id.ll3)
        tap(a, R.id.tvWechatUpperShelf)
        waitFor { text(a, R.id.tvStatus) == "状态：已上架" }
        // Read back from the store after the wait: listed status 1, and wxRate 6 as stored after
        // choosing ll3.
        assertEquals(listOf(1, 6), listOf(stored.getIntValue("wxUpLowerStatus"), stored.getIntValue("wxRate")))
    }

    @Test
    fun changePasswordNeedsMatchingNewOnes() {
        // The store keeps the MD5 of the password, so the old password typed below matches it.
        inStore { passwords[me] = MD5Util.md5("oldpass1") }
        val a = open(settings(), R.id.llModifyAndSetPassword, ModifyPasswordActivity::class.java)
        a.findViewById<EditText>(R.id.et_old_password).setText("oldpass1")
        a.findViewById<EditText>(R.id.et_new_password).setText("newpass1")
        a.findViewById<EditText>(R.id.et_new_again_password).setText("newpass2")
        tap(a, R.id.tv_commit)
        // Mismatched new passwords only give a toast; the screen stays open for the retry.
        assertEquals("新密码不一致", toastText())
        a.findViewById<EditText>(R.id.et_new_again_password).setText("newpass1")
        tap(a, R.id.tv_commit)
        waitFor { a.isFinishing }
        // Finishing alone does not prove the change, so the stored hash is compared as well.
        assertEquals(MD5Util.md5("newpass1"), inStore { passwords[me] })
    }

    @Test
    fun setPasswordWithSmsCode() {
        val phone = stored.getString("phoneNumber")
        val modify = open(settings(), R.id.llModifyAndSetPassword, ModifyPasswordActivity::class.java)
        // SetPasswordActivity is reached through the right-hand title text of the modify screen.
        val a = open(rightOf(modify), SetPasswordActivity::class.java)
        a.findViewById<EditText>(R.id.etCellphone).setText(phone)
        tap(a, R.id.tvGetAuthCode)
        // The code is taken from the backend once it has issued one for this phone, then typed in
        // as a user would.
        waitFor { Backend.lastSmsCode(phone) != null }
        a.findViewById<EditText>(R.id.etAuthCode).setText(Backend.lastSmsCode(phone))
        a.findViewById<EditText>(R.id.etNewPassword).setText("setpass1")
        tap(a, R.id.tvCommit)
        waitFor { a.isFinishing }
        assertEquals(MD5Util.md5("setpass1"), inStore { passwords[me] })
    }

    @Test
    fun aboutUsAndWebsite() {
        val about = open(settings(), R.id.llAboutUs, AboutUsActivity::class.java)
        // Only the prefix is checked, since the version number follows it.
        assertTrue(text(about, R.id.tvVersion).startsWith("当前版本："))
        val site = open(about, R.id.tvWebsite, WebsiteActivity::class.java)
        assertEquals(listOf("官网", "http://www.company.example"), listOf(text(site, R.id.tvTitle), text(site, R.id.tvContent)))
    }

    @Test
    fun feedbackNeedsTextAndTakesAScreenshot() {
        val a = open(settings(), R.id.llFeedback, FeedbackActivity::class.java)
        tap(a, R.id.tvCommit)
        // Submitting with no text and no image is refused with a toast before anything is sent.
        assertEquals("请先补全信息", toastText())
        // The screenshot upload needs the cached qiniuToken, so the test waits for it before
        // picking.
        waitFor { CacheUtil.getString(a, "qiniuToken").isNotEmpty() }
        val shot = File(app.cacheDir, "shot.jpg").apply {
            // A real 8×8 JPEG file, so the upload has an image to send.
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        tap(a, R.id.ivFeedbackImage)
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(MediaSelectorActivity::class.java.name, picker.intent.component?.className)
        val picked = arrayListOf(MediaSelectorFile().apply { filePath = shot.path; fileName = shot.name })
        // The picker's answer goes back through receiveResult to the request the screen started,
        // as the system would deliver it.
        shadowOf(a).receiveResult(picker.intent, Const.CODE_RESULT_MEDIA, Intent().putParcelableArrayListExtra(MediaSelectorActivity.EXTRA_RESULT, picked))
        val uploaded = FeedbackActivity::class.java.getDeclaredField("mImagePath").apply { isAccessible = true }
        waitFor { uploaded.get(a) != null }    // the upload's answer has reached the screen
        a.findViewById<EditText>(R.id.etSuggest).setText("希望增加视频聊天")
        tap(a, R.id.tvCommit)
        waitFor { a.isFinishing }
        // The newest feedback entry from me in the store.
        val sent = inStore { feedback.last { it["userId"] == me } }
        assertEquals("希望增加视频聊天", sent["suggest"])
        // The screenshot is stored as an uploaded file URL, which contains "/files/".
        assertTrue(sent.getString("screenPhoto").contains("/files/"))
    }

    @Test
    fun blacklistAndUnblock() {
        val other = otherUser("nickname" to "小黑").getString("userId")
        val third = otherUser("nickname" to "小白").getString("userId")
        // Both entries are blocked by me, each stamped with the current time.
        inStore { blacklist[me to other] = System.currentTimeMillis(); blacklist[me to third] = System.currentTimeMillis() }
        val a = open(settings(), R.id.llBlacklist, BlacklistActivity::class.java)
        waitFor { shows(a, "小黑") && shows(a, "小白") }
        // A refresh after one left the list elsewhere shows the shorter list.
        inStore { blacklist.remove(me to third) }
        a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitFor { !shows(a, "小白") }
        assertTrue(shows(a, "小黑"))
        // The delete button is found inside the row that shows "小黑".
        tap(rowOf(findText(a.window.decorView, "小黑")!!).findViewById(R.id.tvDeleteBlacklist))
        waitFor { toastText() == "删除成功" }
        // The entry is gone from the store and from the screen.
        assertFalse(inStore { (me to other) in blacklist })
        assertFalse(shows(a, "小黑"))
    }

    @Test
    fun clearCache() {
        // 4096 bytes in the cache dir, so the shown size cannot read "0.0B" before cleaning.
        val junk = File(app.cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        val a = settings()
        // The size text sits inside the llCleanCache row, as its tv_desc.
        val size = a.findViewById<android.view.View>(R.id.llCleanCache).findViewById<TextView>(com.galridor.module_base.R.id.tv_desc)
        assertFalse(size.text.toString() == "0.0B")
        tap(a, R.id.llCleanCache)
        confirm(a, "clean")
        assertEquals("清除成功", toastText())
        assertFalse(junk.exists())
        // After cleaning, the row shows "0.0B" and the file is deleted.
        assertEquals("0.0B", size.text.toString())
    }

    @Test
    fun eightNotificationSwitches() {
        // All eight switch types (1 to 8) are cached as on (status 1) before the screen reads
        // them.
        CacheUtil.putString(app, "switchConfig", JSON.toJSONString((1..8).map { mapOf("type" to it, "status" to 1) }))
        val a = open(settings(), R.id.llMessageNotification, MessageNotificationActivity::class.java)
        // A single tap on each of the eight switches turns it off.
        listOf(R.id.switchNight, R.id.switchShake, R.id.switchVoice, R.id.switchHeart, R.id.switchVisit, R.id.switchInvite,
            R.id.switchLeaveMessage, R.id.switchReceiveNewMessage).forEach { tap(a, it) }
        // Passes only once the store holds me's config and every value in it is 0.
        waitFor { Backend.store.msgConfig[me]?.values?.all { it == 0 } == true }
    }

    @Test
    fun deleteAccountNeedsAReason() {
        val a = open(settings(), R.id.llLogout, LogoutActivity::class.java)
        tap(rightOf(a))
        // Without a chosen reason, the right-hand title action gives a toast and deletes nothing.
        assertEquals("请选择注销账户的原因", toastText())
        tap(a, R.id.ll3)
        tap(rightOf(a))
        waitFor { a.isFinishing }
        assertNull(Backend.user(me))
        // The last deletion record has type 2, and the user is gone on the server and from the
        // cache.
        assertEquals(2, inStore { deletions.last()["type"] })
        assertNull(cachedUser())
    }

    @Test
    fun logOut() {
        val a = settings()
        tap(a, R.id.tvExitLogin)
        confirm(a, "exitLogin")
        waitFor { a.isFinishing }
        // After logout no token in the store maps to me, and the cached user is cleared.
        assertFalse(inStore { me in tokens.values })
        assertNull(cachedUser())
    }
}
