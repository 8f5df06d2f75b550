/*
 * Checks the main screen after login: its tab bar, the start-up sync with the server, the update
 * dialog, one-click letters, server IM notices, being logged out by the IM client or by an expired
 * token, visitor registration and pressing back twice to exit. State is set on the backend before
 * the screen opens and read back afterwards from the "cache" preferences or the backend store.
 * waitFor is used wherever the screen answers asynchronously, and dialogs are found by their
 * fragment tag.
 */
package com.galridor.love.vip

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import backend.Backend
import com.galridor.love.vip.activity.LoginOrStrollAroundActivity
import com.galridor.love.vip.activity.MainActivity
import com.galridor.module_base.util.UserUtil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.netease.nimlib.sdk.NimServerPush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import com.galridor.module_base.R as BaseR
import testsupport.AppTest

class MainActivityTest : AppTest() {

    /**
     * Reads the message text of the dialog under tag; it throws if no such dialog is showing, so
     * callers wait for the dialog first.
     */
    private fun message(main: MainActivity, tag: String) =
        main.dialog(tag)!!.dialog!!.findViewById<TextView>(BaseR.id.tv_message).text.toString()

    /** Four tabs; start-up sync caches the server's current user, the upload token and the config. */
    @Test
    fun tabsAndStartUpSync() {
        val userId = loginReady().getString("userId")
        // The nickname changes on the server after login, so only a refresh at start-up can bring
        // it into the cached user.
        Backend.setUser(userId, "nickname" to "改过的昵称")
        val main = open<MainActivity>()
        assertEquals(4, main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.size())
        waitFor { cachedUser()!!["nickname"] == "改过的昵称" }
        val cache = app.getSharedPreferences("cache", 0)
        // The server issues upload tokens, so the check is membership in the issued ones rather
        // than a fixed value.
        waitFor { cache.getString("qiniuToken", null) in Backend.store.uploadTokens }
        // RealNameAuthenticationActivityTest builds its browser url from this same prefix.
        assertEquals("https://idcert.example/verify?certifyUrl=", cache.getString("id_certification_url", null))
    }

    /** A newer version on the server -> update dialog -> "update" downloads the package and hands it to the installer. */
    @Test
    fun updateDialogDownloadsAndInstalls() {
        // A version far above the installed one, so the update dialog is shown.
        Backend.publishVersion("9.9.9", content = "修复了一些问题")
        // The package served for download: 2048 bytes, each set to its index truncated to a byte,
        // so the file is not empty.
        inStore { files["app.apk"] = ByteArray(2048) { it.toByte() } }
        // Storage permissions are granted up front so the download is not held up by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        loginReady()
        val main = open<MainActivity>()
        waitFor { main.dialog("versionDialog") != null }
        assertEquals("修复了一些问题", message(main, "versionDialog"))
        main.dialog("versionDialog")!!.dialog!!.findViewById<View>(BaseR.id.tv_confirm).tap()
        // The installer is reached through an ACTION_VIEW intent; the predicate skips every other
        // started intent.
        val install = nextScreen { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    /** Opening the messages tab offers suggested users; "send" writes the default letter to each of them. */
    @Test
    fun oneClickLettersSent() {
        val me = loginReady().getString("userId")
        // Two other users give the suggestion dialog recipients; both must receive a letter.
        val others = listOf(otherUser(), otherUser()).map { it.getString("userId") }
        val main = open<MainActivity>()
        // Selecting the messages tab is what brings up the suggestion dialog, which is tagged
        // "MainActivity".
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.news_id
        waitFor { main.dialog("MainActivity") != null }
        main.dialog("MainActivity")!!.dialog!!.findViewById<View>(BaseR.id.btn_send_messages).tap()
        waitFor { Backend.store.letters.any { it.from == me } }
        // containsAll only requires that both users received a letter, not that no one else did.
        assertTrue(inStore { letters.filter { it.from == me }.map { it.to } }.containsAll(others))
    }

    /** The server's IM notices: "certification material complete" brings up the pay prompt; new likes reach the messages tab. */
    @Test
    fun imNoticeShowsPayPrompt() {
        val me = loginReady().getString("userId")
        val main = open<MainActivity>()
        // The notice's text field is itself a JSON string, escaped inside the outer object, and
        // holds msg.
        NimServerPush.receiveCustomNotification("""{"type":"updateCertApply","text":"{\"msg\":\"资料已审核通过，请支付认证费\"}"}""")
        waitFor { main.dialog("showCompletedMaterial") != null }
        assertEquals("资料已审核通过，请支付认证费", message(main, "showCompletedMaterial"))
        // A like from another user is recorded on the server before the notice, so the refreshed
        // count reads 1.
        Backend.post("/member/info/active", otherUser(), "userId" to me, "type" to 2, "activeValue" to 1)
        NimServerPush.receiveCustomNotification("""{"type":"updateActiveMsg","text":"有人喜欢了你"}""")
        waitFor { main.findViewById<TextView>(com.galridor.module_chat.R.id.tvLikeNum).text == "1" }
    }

    /** The IM client reports the account logged in elsewhere: cache cleared, notice, back to the login choice. */
    @Test
    fun kickedOutReturnsToLogin() {
        loginReady()
        val main = open<MainActivity>()
        NimServerPush.kickOut()
        waitFor { main.dialog("showExitNimDialog") != null }
        // The cached user is already cleared while the notice is still showing, before it is
        // confirmed.
        assertNull(cachedUser())
        // This notice has a single button, single_tv_confirm.
        main.dialog("showExitNimDialog")!!.dialog!!.findViewById<View>(BaseR.id.single_tv_confirm).tap()
        assertEquals(LoginOrStrollAroundActivity::class.java.name, nextScreen().component!!.className)
    }

    /** The server no longer knows the cached token (HTTP 401): user dropped, login choice opened. */
    @Test
    fun expiredSessionBackToLogin() {
        val phone = newPhone()
        loginReady(phone)
        // A new server user for the same phone leaves the cached token unknown, so the first
        // request from main gets 401.
        Backend.createUser(phone)
        open<MainActivity>()
        assertEquals(LoginOrStrollAroundActivity::class.java.name, nextScreen().component!!.className)
        assertNull(cachedUser())
    }

    /** A visitor asked to register goes to the login choice. */
    @Test
    fun visitorGoesToRegister() {
        // Set before opening and reset in finally, so a failed assertion does not leave later
        // tests running as a visitor.
        UserUtil.isVisitorLogin = true
        try {
            val main = open<MainActivity>()
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.news_id
            settle()
            main.dialog("goToRegister")!!.dialog!!.findViewById<View>(BaseR.id.tv_confirm).tap()
            assertEquals(LoginOrStrollAroundActivity::class.java.name, nextScreen().component!!.className)
            assertTrue(main.isFinishing)
        } finally {
            UserUtil.isVisitorLogin = false
        }
    }

    /** The first back press only warns; a second within 2 s leaves the app. */
    @Test
    fun backTwiceLeaves() {
        loginReady()
        val main = open<MainActivity>()
        main.onBackPressed()
        assertEquals("再按一次退出程序哦~", lastToast())
        val exits = ArrayList<Int>()
        // System.exit would end the test JVM; this security manager records the status and throws
        // instead, and allows every other permission check.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) { exits += status; throw SecurityException("exit") }
        })
        try {
            // The second press follows at once, well inside the 2 s window.
            main.onBackPressed()
        } finally {
            // Removed in finally so later tests run without it.
            System.setSecurityManager(null)
        }
        // Exactly one exit, with status 0.
        assertEquals(listOf(0), exits)
        assertTrue(main.isFinishing)
    }
}
