/*
 * Drives the first-start and login screens the way a user would: the splash hands off to the login
 * choice, and from there the agreement dialog, the visitor path, the register path and SMS-code
 * login are each followed to the screen they start. Each next screen is opened from the intent its
 * predecessor started, so every step checks where the flow went before going on. The visitor test
 * sets the process-wide visitor flag back at its end so later tests start as non-visitors.
 */
package com.galridor.love.vip

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import backend.Backend
import com.galridor.love.vip.activity.CodeLoginActivity
import com.galridor.love.vip.activity.EditUserInfoActivity
import com.galridor.love.vip.activity.LoginOrStrollAroundActivity
import com.galridor.love.vip.activity.MainActivity
import com.galridor.love.vip.activity.OneClickLoginActivity
import com.galridor.love.vip.activity.SexSelectionActivity
import com.galridor.love.vip.activity.SplashActivity
import com.galridor.module_base.dialog.PermissionTipDialog
import com.galridor.module_base.util.PhoneCacheUtil
import com.galridor.module_base.util.UserUtil
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.StatusCode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.galridor.module_base.R as BaseR
import testsupport.AppTest

class LoginOrStrollAroundActivityTest : AppTest() {

    /** The login choice as a first start reaches it: splash (config from the server) -> login choice. */
    private fun loginChoice(): FragmentActivity {
        // The login choice is reached only through the splash here, so the splash is opened first
        // and the choice is built from the intent it started.
        open<SplashActivity>()
        return open(nextScreen()) as FragmentActivity
    }

    /** The agreement shows first; accepting it is remembered and the permission notice follows. */
    @Test
    fun agreementThenPermissionNotice() {
        val choice = loginChoice()
        settle()
        // settle lets the dialog be shown before it is looked up under the tag "showDialog"; the
        // confirm button sits in the fragment's own Dialog, not in the activity's views.
        choice.dialog("showDialog")!!.dialog!!.findViewById<View>(BaseR.id.tv_confirm).tap()
        settle()
        // Acceptance must already be stored under "is_hide_agreement" by the time the next dialog
        // takes the same "showDialog" tag.
        assertTrue(PhoneCacheUtil.getBoolean(choice, "is_hide_agreement"))
        assertTrue(choice.dialog("showDialog") is PermissionTipDialog)
    }

    /** Declined: the screen closes. */
    @Test
    fun decliningAgreementCloses() {
        val choice = loginChoice()
        settle()
        choice.dialog("showDialog")!!.dialog!!.findViewById<View>(BaseR.id.tv_cancel).tap()
        // Declining is checked only by the screen finishing; no started screen is asserted.
        assertTrue(choice.isFinishing)
    }

    /** "look around" -> pick a gender -> main as a visitor. */
    @Test
    fun browseAsVisitor() {
        val choice = open<LoginOrStrollAroundActivity>()
        settle()
        choice.findViewById<View>(R.id.tv_stroll_around).tap()
        // The gender screen is built from the intent the "look around" tap started.
        val sex = open(nextScreen()) as SexSelectionActivity
        settle()
        sex.findViewById<View>(R.id.rl_girl).tap()
        // Tapping the girl option both starts MainActivity and stores gender 2 in the "cache"
        // preferences.
        assertEquals(MainActivity::class.java.name, nextScreen().component!!.className)
        assertEquals(2, app.getSharedPreferences("cache", 0).getInt("gender", 0))
        assertTrue(UserUtil.isVisitorLogin)
        // The visitor flag lives in process-wide state, so it is cleared here for the tests that
        // follow.
        UserUtil.isVisitorLogin = false
    }

    /** The number-auth environment is unavailable, so "register and log in" takes the SMS-code path. */
    @Test
    fun oneClickFallsBackToCodeLogin() {
        val choice = loginChoice()
        settle()
        choice.findViewById<View>(R.id.tv_register_or_login).tap()
        // Number auth is unavailable in this environment, so the first tap goes straight to code
        // login.
        assertEquals(CodeLoginActivity::class.java.name, nextScreen().component!!.className)
        // The one-click screen is started directly to check that it still shows the masked number.
        OneClickLoginActivity.launch()
        val oneClick = open(nextScreen())
        assertEquals("136***66666", oneClick.findViewById<TextView>(R.id.tv_cellphone).text.toString())
    }

    /** Phone -> SMS code from the server -> logged in (user and token cached, IM logged in) -> basic profile. */
    @Test
    fun smsCodeLoginRegisters() {
        // A fresh number, so logging in with it creates a new user on the server.
        val phone = newPhone()
        val login = open<CodeLoginActivity>()
        login.findViewById<EditText>(R.id.et_login_phone).setText(phone)
        login.findViewById<CheckBox>(R.id.cb_clause).isChecked = true
        settle()
        login.findViewById<View>(R.id.btn_get_code).tap()
        // The backend records the SMS code it issued; the test waits until one exists for this
        // number.
        waitFor { Backend.lastSmsCode(phone) != null }
        // Entering the code is enough to log in; no submit tap follows.
        login.findViewById<EditText>(R.id.et_code_view).setText(Backend.lastSmsCode(phone))
        assertEquals(EditUserInfoActivity::class.java.name, nextScreen().component!!.className)
        val stored = Backend.userByPhone(phone)!!
        // Equal tokens show that the cached user came from the server's record for this phone.
        assertEquals(stored["token"], cachedUser()!!["token"])
        assertEquals(StatusCode.LOGINED, NIMClient.getStatus())
        assertTrue(login.isFinishing)
    }

    /** Mistakes: a number that is not 11 digits, then the agreement box unticked; no code is sent. */
    @Test
    fun codeLoginChecksPhoneAndAgreement() {
        val login = open<CodeLoginActivity>()
        val phone = login.findViewById<EditText>(R.id.et_login_phone)
        // "1390000" has 7 digits, short of the 11 required.
        phone.setText("1390000")
        settle()
        login.findViewById<View>(R.id.btn_get_code).tap()
        assertEquals(login.getString(R.string.please_input_right_cellphone), lastToast())
        // A valid number passes the digit check, so the unticked clause box is what stops the
        // second tap.
        phone.setText(newPhone())
        settle()
        login.findViewById<View>(R.id.btn_get_code).tap()
        assertEquals(login.getString(R.string.login_check_clause), lastToast())
        // The outbox for the valid number is empty, so neither tap sent a code.
        assertFalse(Backend.smsOutbox(phone.text.toString()).isNotEmpty())
    }
}
