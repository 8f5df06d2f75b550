/*
 * Gives account and settings tests a shared fixture. Before each test it logs in a ready user,
 * keeps that user's id in me and grants storage permissions, so screens that read or write files
 * are not stopped by permission prompts. stored reads the user's backend record afresh on every
 * access, so assertions see what the app has just sent. open taps a view, takes the next started
 * intent and launches it. confirm waits for a PromptDialog under a tag before tapping it, and
 * findText, shows and rowOf search the view tree.
 */
package com.galridor.module_mine

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galridor.module_base.dialog.PromptDialog
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/** What the account and settings tests share: a logged-in user, toasts, opened screens, prompts. */
abstract class AccountTestBase : AppTest() {
    lateinit var me: String
    /**
     * Re-read on each access rather than kept. The !! throws once the record is gone, as it is
     * after the account is deleted.
     */
    val stored get() = backend.Backend.user(me)!!

    @Before
    fun setUpUser() {
        // Runs before any test body, so the lateinit me is set before stored is read.
        me = loginReady().getString("userId")
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Prefers the text of tv_msg in the app's custom toast layout. When the latest toast has no
     * such view, it falls back to Robolectric's plain toast text, and it gives null when no toast
     * was shown.
     */
    fun toastText(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(com.galridor.module_base.R.id.tv_msg)?.text?.toString()
        ?: ShadowToast.getTextOfLatestToast()

    /** Taps [view] and opens the screen that asked to be shown, checked to be [cls]. */
    fun <T : Activity> open(view: View, cls: Class<T>): T {
        tap(view)
        // nextStartedActivity consumes the intent, so the next call sees the one after it. Null
        // here means the tap started nothing.
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen opened")
        assertEquals(cls.name, intent.component?.className)
        return launch(cls, intent)
    }

    fun <T : Activity> open(from: Activity, id: Int, cls: Class<T>): T = open(from.findViewById<View>(id), cls)

    /** Taps the confirm button of the prompt shown under [tag]. */
    fun confirm(activity: FragmentActivity, tag: String) {
        // The dialog may be added after the tap returns, so the lookup waits before casting.
        // requireView throws if the dialog has no view yet.
        waitFor { activity.supportFragmentManager.findFragmentByTag(tag) is PromptDialog }
        tap((activity.supportFragmentManager.findFragmentByTag(tag) as PromptDialog).requireView().findViewById(com.galridor.module_base.R.id.tv_confirm))
    }

    /** The shown TextView under [root] whose text is [text], or null. */
    fun findText(root: View, text: String): TextView? = when {
        // Searches depth-first in child order. Hidden views fail isShown, so text that sits only
        // in a gone layout is not found.
        root is TextView && root.text.toString() == text && root.isShown -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
        else -> null
    }

    /**
     * Needs an exact, whole-string match somewhere under the activity's decor view.
     */
    fun shows(activity: Activity, text: String) = findText(activity.window.decorView, text) != null

    /** The list row that holds [view]. */
    fun rowOf(view: View): View = if (view.parent is RecyclerView) view else rowOf(view.parent as View)
}
