/*
 * Checks how the splash routes a cached user by the statuses the server returns for it. Each case
 * logs in a fresh user with the given fields, opens the splash, and expects the named screen to
 * start and the splash to finish. From the table: baseInfoStatus 0 goes to profile editing and 2
 * to the login choice. With baseInfoStatus 1, depositStatus 1 alone goes to main, identityStatus 0
 * to identity auth, 5 to the application page, and identityStatus 1 with depositStatus 2 to main.
 */
package com.galridor.love.vip

import com.galridor.love.vip.activity.CommitAuthApplicationActivity
import com.galridor.love.vip.activity.EditUserInfoActivity
import com.galridor.love.vip.activity.IdentityAuthActivity
import com.galridor.love.vip.activity.LoginOrStrollAroundActivity
import com.galridor.love.vip.activity.MainActivity
import com.galridor.love.vip.activity.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import testsupport.AppTest

class SplashActivityTest : AppTest() {

    /** A cached user is refreshed from the server and sent on by its statuses. */
    @Test
    fun routesCachedUserByStatus() {
        val cases = listOf(
            arrayOf<Pair<String, Any?>>("baseInfoStatus" to 0) to EditUserInfoActivity::class.java,
            arrayOf<Pair<String, Any?>>("baseInfoStatus" to 1, "depositStatus" to 1) to MainActivity::class.java,
            arrayOf<Pair<String, Any?>>("baseInfoStatus" to 1, "identityStatus" to 0) to IdentityAuthActivity::class.java,
            arrayOf<Pair<String, Any?>>("baseInfoStatus" to 1, "identityStatus" to 5) to CommitAuthApplicationActivity::class.java,
            arrayOf<Pair<String, Any?>>("baseInfoStatus" to 1, "identityStatus" to 1, "depositStatus" to 2) to MainActivity::class.java,
            arrayOf<Pair<String, Any?>>("baseInfoStatus" to 2) to LoginOrStrollAroundActivity::class.java,
        )
        for ((fields, screen) in cases) {
            // A new phone per case keeps one case's user from affecting the next.
            loginAs(newPhone(), *fields)
            val splash = open<SplashActivity>()
            assertEquals(screen.name, nextScreen().component!!.className)
            // Kotlin's assert is checked only when JVM assertions are enabled, unlike the JUnit
            // asserts around it.
            assert(splash.isFinishing)
        }
    }
}
