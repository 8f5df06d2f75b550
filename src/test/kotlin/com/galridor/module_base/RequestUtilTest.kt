/*
 * Checks RequestUtil's callbacks. A successful call hands the response data to onRequestSuccess,
 * and a call the server refuses reports its HTTP code and shows the server's message in a custom
 * toast. An empty body and an HTTP error with an unreadable body both end in onRequestError,
 * followed by the no-network toast. JUnit makes a new instance for each test, so the listener
 * fields start empty every time.
 */
package com.galridor.module_base

import android.app.Application
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.Observable
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import org.robolectric.annotation.Config
import retrofit2.Response
import testsupport.AppTest

/** RequestUtil, which every screen's requests go through: success and a refused call (an expired token: RequestUtilLogoutTest).
 * A plain Application: these rules need neither ARouter nor the route tables.
 */
@Config(application = Application::class)
class RequestUtilTest : AppTest() {

    /**
     * Set by the listener; send waits until one of the two is set.
     */
    private var data: String? = null
    private var errorCode: Int? = null

    /**
     * Blocks until either callback fires, so assertions run only after the answer.
     */
    private fun send(request: RequestUtil) {
        request.sendRequest("test", object : RequestUtil.IRequestListener {
            // this@RequestUtilTest is needed because the callback's parameter shadows the field of
            // the same name.
            override fun onRequestSuccess(data: String) { this@RequestUtilTest.data = data }
            override fun onRequestError(code: Int?) { errorCode = code }
        })
        waitFor { data != null || errorCode != null }
    }

    /**
     * The toast uses a custom view, so its text is read from tv_msg rather than from the toast's
     * plain text.
     */
    private fun toastText() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_msg).text.toString()

    @Test
    fun successHandsOnTheData() {
        val user = loginReady()
        send(RequestUtil(app, RequestParamsUtil(app).getUserInfo("")))
        // The data is the user's JSON, matched by userId.
        assertEquals(user.getString("userId"), JSON.parseObject(data).getString("userId"))
    }

    @Test
    fun refusedCallReportsItsCodeAndShowsTheMessage() {
        // "123" is not a valid phone number, so the server answers 400 with its own message.
        send(RequestUtil(app, RequestParamsUtil(app).getAuthCode(1, "123")))
        assertEquals(400, errorCode)
        assertEquals("手机号格式不正确", toastText())
    }

    @Test
    fun emptyOrUnreadableAnswersEndInTheErrorCallback() {
        val codes = mutableListOf<Int?>()
        // Observables are handed to RequestUtil directly instead of a service call: one emits an
        // empty body, the other fails with a 502 whose body is HTML.
        val answers = listOf(
            Observable.just(ResponseBody.create(null, "")),
            Observable.error(HttpException(Response.error<Any>(502, ResponseBody.create(null, "<html>Bad Gateway</html>"))))
        )
        for (answer in answers) {
            RequestUtil(app, answer).sendRequest("test", object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(data: String) {}
                override fun onRequestError(code: Int?) { codes += code }
            })
        }
        waitFor { codes.size == 2 }
        // Compared as a set because the two calls may finish in either order; one reports null,
        // the other -1.
        assertEquals(setOf(null, -1), codes.toSet())
        // The last toast shown is the no-network message.
        assertEquals(app.getString(R.string.error_no_net), toastText())
    }
}
