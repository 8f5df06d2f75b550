/*
 * Sends the login and auth-code requests: each call builds its parameters with RequestParamsUtil
 * and hands them to a new RequestUtil, whose result reaches the caller's listener.
 */
package com.galridor.love.vip.activity

import android.content.Context
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil

object LoginManage {

    fun loginOfVerificationCode(context: Context, phone: String, verificationCode: String, requestListener: RequestUtil.IRequestListener) {
        val params = RequestParamsUtil(context).loginOrRegister(phone, verificationCode)
        RequestUtil(context, params)
                .sendRequest("login", requestListener)
    }

    /**
     * codeType is passed unchanged to RequestParamsUtil.getAuthCode, which decides what its values
     * mean.
     */
    fun getAuthCode(context: Context, codeType: Int, phone: String, requestListener: RequestUtil.IRequestListener) {
        RequestUtil(context, RequestParamsUtil(context).getAuthCode(codeType, phone))
                .sendRequest("getAuthCode", requestListener)
    }
}
