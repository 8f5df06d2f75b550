/*
 * Handles the reply to an account-info request. On a success code it parses the data field into an
 * AccountInfo, caches it under "accountInfo" and then posts UPDATE_ACCOUNT_INFO. On any other code
 * it toasts the server message. Failures are shown as a centered grey notice: a fixed no-network
 * text for HTTP errors, and otherwise the exception message or "error".
 */
package com.galridor.module_base.util

import android.content.Context
import com.alibaba.fastjson.JSON
import com.hzy.utils.toast
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.galridor.module_base.bean.AccountInfo
import com.galridor.module_base.eventbus.MessageEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

/**
 * 获取账号信息的Observer
 */
class AccountInfoObserver(
    val context: Context,
    val authToken: String
) : Observer<ResponseBody> {

    override fun onNext(t: ResponseBody) {
        // string() reads and consumes the body, so the reply text is available only once and the
        // whole reply is parsed here.
        val json = JSON.parseObject(t.string())
        if (json.getIntValue("code") == ErrorCode.OK) {
            CacheUtil.putObject(context, "accountInfo", JSON.parseObject(json.getString("data"), AccountInfo::class.java))
            // The event is posted after the cache write, so a subscriber reacting to it can
            // already read the new AccountInfo.
            EventBus.getDefault().post(MessageEvent(MessageEvent.UPDATE_ACCOUNT_INFO, null))
        } else {
            json.getString("message").toast(context)
        }
    }

    override fun onError(e: Throwable) {
        when (e) {
            is HttpException -> {
                val response = e.response()
                val errorBody = response.errorBody()?.string()
                context.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")

            }
            else -> {
                context.centerShowWithGreyBg(e.message ?: "error")
            }
        }
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onComplete() {

    }

}
