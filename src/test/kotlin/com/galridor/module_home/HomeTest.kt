/*
 * Shared base for the module_home tests, built on AppTest. It reads started intents off the
 * application shadow, opens profiles and hosts fragments, and finds prompts, texts and list rows
 * in a view tree. A test usually taps something, takes the started intent with opened, then
 * launches that intent to reach the next screen. prompt and answer poll the fragment manager
 * because the dialog may not be attached yet when the tap returns.
 */
package com.galridor.module_home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_home.activity.NewUserDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

/** What the module_home tests share: toasts, started screens, prompts. */
abstract class HomeTest : AppTest() {

    /** The screen the app asked to open last, checked against [cls]; returns its intent. */
    fun opened(cls: Class<out Activity>): Intent = opened(cls.name)

    /** Same, by class name, for screens of other modules. */
    fun opened(className: String): Intent {
        // nextStartedActivity takes the intent off the shadow's queue. Each started screen can
        // therefore be checked only once, and calls must follow the order in which screens were
        // started.
        val intent = shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen opened")
        // Only the component's class name is compared, which lets screens of modules this one
        // cannot reference be checked by string.
        assertEquals(className, intent.component?.className)
        return intent
    }

    /** Opens [intent]'s screen, of another module, by its class name. */
    fun launch(intent: Intent): FragmentActivity = open(intent) as FragmentActivity

    /** Another user's profile, once their data has arrived. */
    fun profile(userId: String): NewUserDetailActivity =
        launch(NewUserDetailActivity::class.java, Intent().putExtra("userId", userId)).also { a ->
            waitFor { a.findViewById<TextView>(R.id.tv_nick_name).text.isNotEmpty() }
        }

    /** The prompt shown under [tag]. */
    fun prompt(activity: FragmentActivity, tag: String): PromptDialog {
        // The wait continues until the fragment under tag is a PromptDialog, so any other fragment
        // type under that tag keeps it waiting.
        waitFor { activity.supportFragmentManager.findFragmentByTag(tag) is PromptDialog }
        return activity.supportFragmentManager.findFragmentByTag(tag) as PromptDialog
    }

    /** Taps the confirm (or cancel) button of the prompt under [tag]. */
    fun answer(activity: FragmentActivity, tag: String, confirm: Boolean = true) =
        tap(prompt(activity, tag).requireView().findViewById(if (confirm) com.galridor.module_base.R.id.tv_confirm else com.galridor.module_base.R.id.tv_cancel))

    /** A screen holding [fragment] as a tab of the main screen would. */
    fun host(fragment: Fragment): AppCompatActivity {
        // The plain host activity gets the module_base app theme through launch's block.
        val activity = launch(AppCompatActivity::class.java) { setTheme(com.galridor.module_base.R.style.AppTheme) }
        // commitNow adds the fragment synchronously, so its view exists by the time host returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity
    }

    /** The shown TextView under [root] whose text is [text], or null. */
    fun findText(root: View, text: String): TextView? = when {
        // A match needs the whole text to be equal and the view to be shown, so hidden views with
        // the same text are skipped.
        root is TextView && root.text.toString() == text && root.isShown -> root
        // The search is depth-first in child order, and the first match found is returned.
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { findText(root.getChildAt(it), text) }
        else -> null
    }

    /** The list row that holds [view]. */
    fun rowOf(view: View): View = if (view.parent is RecyclerView) view else rowOf(view.parent as View)
}
