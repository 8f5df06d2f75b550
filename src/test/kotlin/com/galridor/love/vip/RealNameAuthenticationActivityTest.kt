/*
 * Follows a logged-in user whose basic info is done from the splash to the real-name screen,
 * skipping identity auth on the way. It checks that name and ID number lead to the certification
 * page in a browser, and that coming back moves to the fee page once the server reports the check
 * passed. The browser url must be the configured prefix followed by the url-encoded address of the
 * certify file that the server stored for this user.
 */
package com.galridor.love.vip

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import backend.Backend
import com.galridor.love.vip.activity.CommitAuthApplicationActivity
import com.galridor.love.vip.activity.SplashActivity
import com.galridor.love.vip.authentication.RealNameAuthenticationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

class RealNameAuthenticationActivityTest : AppTest() {

    private fun realNameScreen(): RealNameAuthenticationActivity {
        // baseInfoStatus 1 makes the splash route to identity auth, as SplashActivityTest also
        // expects.
        loginAs(newPhone(), "baseInfoStatus" to 1)
        open<SplashActivity>()
        val identity = open(nextScreen())
        // Skipping identity auth leads to the real-name screen.
        identity.findViewById<View>(R.id.tvSkip).tap()
        return open(nextScreen()) as RealNameAuthenticationActivity
    }

    /** Name and ID number -> the certification page in the browser -> back, the server says passed -> fee page. */
    @Test
    fun realNameCheckPasses() {
        val screen = realNameScreen()
        screen.findViewById<EditText>(R.id.et_real_name).setText("张三")
        // An 18-character ID number whose last character is X.
        screen.findViewById<EditText>(R.id.et_real_card_number).setText("11010519491231002X")
        screen.findViewById<View>(R.id.btn_next_step).tap()
        val browser = nextScreen { it.action == Intent.ACTION_VIEW }
        val user = Backend.userByPhone(cachedUser()!!.getString("phoneNumber"))!!
        // certifyId is read from the server's user after the tap, because that request is what
        // assigns it.
        val certifyUrl = "${Backend.url}/files/certify/${user["certifyId"]}"
        assertEquals("https://idcert.example/verify?certifyUrl=" + java.net.URLEncoder.encode(certifyUrl, "UTF-8"), browser.dataString)
        // The browser returns RESULT_CANCELED, so moving on does not depend on a success result
        // code.
        shadowOf(screen).receiveResult(browser, Activity.RESULT_CANCELED, null)
        assertEquals(CommitAuthApplicationActivity::class.java.name, nextScreen().component!!.className)
        // The server now holds identityStatus 1 for this user.
        assertEquals(1, Backend.user(user.getString("userId"))!!["identityStatus"])
    }

    /** Mistake: a one-character name is refused on the device. */
    @Test
    fun shortNameRefused() {
        val screen = realNameScreen()
        screen.findViewById<EditText>(R.id.et_real_name).setText("张")
        screen.findViewById<View>(R.id.btn_next_step).tap()
        assertEquals(screen.getString(R.string.edit_real_name_name), ShadowToast.getTextOfLatestToast())
        // After the refusal no screen has been started.
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
