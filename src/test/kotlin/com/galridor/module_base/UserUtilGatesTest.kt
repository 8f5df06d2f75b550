/*
 * Checks UserUtil's gates against a bare AppCompatActivity. A fully set-up user passes the audit
 * gate with no dialog, a user with identityStatus 5 is stopped with the "showIdentityAuthedDialog"
 * prompt, and with no cached user isLogin fails and shows "goToLogin". The shown dialogs are read
 * as the tags of the activity's PromptDialog fragments.
 */
package com.galridor.module_base

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.util.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import testsupport.AppTest

/** The gates many screens put before an action: logged in, and the account checks in their order.
 * A plain Application: these rules need neither ARouter nor the route tables.
 */
@Config(application = Application::class)
class UserUtilGatesTest : AppTest() {

    /**
     * Launched lazily on first use, so the test's user is set up before the activity exists; the
     * app theme is set in the launch block.
     */
    private val activity by lazy {
        launch(AppCompatActivity::class.java) { setTheme(R.style.AppTheme) }
    }

    private fun shownDialogTags(): List<String?> {
        // waitFor with a condition that is always true gives queued work one chance to run, so a
        // dialog the gate committed is attached before the fragments are read.
        waitFor { true }
        return activity.supportFragmentManager.fragments.filterIsInstance<PromptDialog>().map { it.tag }
    }

    @Test
    fun readyUserPassesTheAuditGate() {
        loginReady()
        assertTrue(UserUtil.isAuditSuccessUser(activity))
        assertEquals(emptyList<String?>(), shownDialogTags())
    }

    @Test
    fun identityUnderReviewStopsTheAuditGateWithItsDialog() {
        loginReady(newPhone(), "identityStatus" to 5)
        assertFalse(UserUtil.isAuditSuccessUser(activity))
        assertEquals(listOf<String?>("showIdentityAuthedDialog"), shownDialogTags())
    }

    @Test
    fun noUserAsksToLogIn() {
        assertFalse(UserUtil.isLogin(activity))
        assertEquals(listOf<String?>("goToLogin"), shownDialogTags())
    }
}
