/*
 * Starts the app from SplashActivity and asserts which activity it moves to, once with no cached
 * user and once for a member with basic info and deposit. start() lets the main looper's clock run
 * in 100 ms steps until the splash starts another activity. It then opens that intent, lets one
 * more second pass, and prints the landed screen's class and visible texts.
 */
package start

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galridor.love.vip.activity.LoginOrStrollAroundActivity
import com.galridor.love.vip.activity.MainActivity
import com.galridor.love.vip.activity.SplashActivity
import com.galridor.module_base.util.UserUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest
import java.time.Duration

/** The start: SplashActivity in MyApp, with the backend stand-in running; prints where it lands and its texts. */
class StartAppTest : AppTest() {

    private fun start(): Activity {
        launch(SplashActivity::class.java)
        var next: Intent? = null
        waitFor {
            // idleFor moves the looper's clock forward, so the splash's delayed posts can run; a
            // plain idle only runs work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            next = shadowOf(app).nextStartedActivity
            next != null
        }
        val landed = open(next!!)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        println("Landed on: ${landed.javaClass.simpleName}")
        println("Texts: " + texts(landed.window.decorView).joinToString(" | "))
        return landed
    }

    /**
     * Walks the view tree depth first, skipping each view that is not VISIBLE together with all
     * its children.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    @Test
    fun withNoCachedUserItLandsOnTheLoginChoice() {
        assertEquals(LoginOrStrollAroundActivity::class.java, start().javaClass)
        // The start cached the server's settings, greetings among them.
        assertEquals("打招呼", UserUtil.getGreetList(app)!!.single().desc)
    }

    @Test
    fun aMemberWithBasicInfoAndDepositGoesToMain() {
        loginAs(newPhone(), "baseInfoStatus" to 1, "depositStatus" to 1)
        assertEquals(MainActivity::class.java, start().javaClass)
    }
}
