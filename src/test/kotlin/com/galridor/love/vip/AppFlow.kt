/*
 * Robolectric helpers shared by the app tests. They advance the main looper, wait for and filter
 * started screens, and open an activity. They also find a dialog fragment by tag and tap views the
 * way a user would.
 */
package com.galridor.love.vip

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest
import java.time.Duration

/** Lets [ms] of main-looper time pass (the app's postDelayed work runs). */
fun settle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/**
 * The next screen the app started that [match]es (by default one of its own screens, named by class; ARouter starts
 * them from the application), waiting for network answers. Starts passed over are dropped.
 */
fun AppTest.nextScreen(match: (Intent) -> Boolean = { it.component != null }): Intent {
    var next: Intent? = null
    waitFor {
        settle(100)
        // Each poll pops queued starts until one matches or the queue is empty. On null, waitFor
        // polls again, which first runs the looper for another 100 ms.
        do next = shadowOf(app).nextStartedActivity while (next != null && !match(next!!))
        next != null
    }
    return next!!
}

/** Opens [T]'s screen, as Android would. */
inline fun <reified T : Activity> AppTest.open(): T = launch(T::class.java)

/** The dialog fragment shown under [tag], or null. */
fun FragmentActivity.dialog(tag: String): DialogFragment? =
    supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

/** A user's tap: the app ignores taps within 500 ms (wall clock) of the last one, so leave that gap first. */
fun android.view.View.tap() {
    // Thread.sleep is used because settle would advance only the looper clock.
    Thread.sleep(510)
    performClick()
}
