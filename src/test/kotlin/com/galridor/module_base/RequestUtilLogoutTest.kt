/*
 * Sends a real request through RequestUtil with a cached token the server does not know, and
 * checks the error path: the listener gets -1, the cached user is gone and the next started
 * activity is the login choice. Unlike the other module_base tests, no @Config swaps in a plain
 * Application, because the login choice is opened through ARouter.
 */
package com.galridor.module_base

import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

/** RequestUtil on an expired token (HTTP 401): the user is cleared and the login choice opens (through ARouter). */
class RequestUtilLogoutTest : AppTest() {
    @Test
    fun expiredTokenClearsTheUserAndOpensTheLoginChoice() {
        val user = loginAs()
        // The changed token is committed to "cache" so the next request carries a token the server
        // rejects with 401.
        user["token"] = "expired"
        app.getSharedPreferences("cache", 0).edit().putString("currentUser", user.toJSONString()).commit()
        var errorCode: Int? = null
        // getUserInfo with an empty argument serves as a request that needs the token.
        RequestUtil(app, RequestParamsUtil(app).getUserInfo("")).sendRequest("test", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {}
            override fun onRequestError(code: Int?) { errorCode = code }
        })
        waitFor { errorCode != null }
        assertEquals(-1, errorCode)
        assertNull(cachedUser())
        // The activity is matched by its class name string.
        assertEquals("com.galridor.love.vip.activity.LoginOrStrollAroundActivity", shadowOf(app).nextStartedActivity.component!!.className)
    }
}
