package com.galridor.module_base

import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.AppTest

/** RequestUtil, which every screen's requests go through: success, a refused call, an expired token. */
class RequestUtilTest : AppTest() {

    private var data: String? = null
    private var errorCode: Int? = null

    private fun send(request: RequestUtil) {
        request.sendRequest("test", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) { this@RequestUtilTest.data = data }
            override fun onRequestError(code: Int?) { errorCode = code }
        })
        waitFor { data != null || errorCode != null }
    }

    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_msg).text.toString()

    @Test
    fun successHandsOnTheData() {
        val user = loginReady()
        send(RequestUtil(app, RequestParamsUtil(app).getUserInfo("")))
        assertEquals(user.getString("userId"), JSON.parseObject(data).getString("userId"))
    }

    @Test
    fun refusedCallReportsItsCodeAndShowsTheMessage() {
        send(RequestUtil(app, RequestParamsUtil(app).getAuthCode(1, "123")))
        assertEquals(400, errorCode)
        assertEquals("手机号格式不正确", toastText())
    }

    @Test
    fun expiredTokenClearsTheUserAndOpensTheLoginChoice() {
        val user = loginAs()
        user["token"] = "expired"
        app.getSharedPreferences("cache", 0).edit().putString("currentUser", user.toJSONString()).commit()
        send(RequestUtil(app, RequestParamsUtil(app).getUserInfo("")))
        assertEquals(-1, errorCode)
        assertNull(cachedUser())
        assertEquals("com.galridor.love.vip.activity.LoginOrStrollAroundActivity",
            shadowOf(app).nextStartedActivity.component!!.className)
    }
}
