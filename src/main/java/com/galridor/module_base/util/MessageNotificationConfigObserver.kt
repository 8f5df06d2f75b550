/*
 * Handles the reply to a notification-config request. On a success code it takes the configList
 * field inside data as raw JSON text and caches it under "switchConfig". On any other code it
 * toasts the server message. Failures show a centered grey notice: the error body for HTTP errors
 * and a fixed no-network text for anything else.
 */
package com.galridor.module_base.util

import android.content.Context
import com.alibaba.fastjson.JSON
import com.hzy.utils.toast
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

/**
 * 获取消息通知配置
 */
class MessageNotificationConfigObserver(
    val context: Context,
    val authToken: String
) : Observer<ResponseBody> {
    override fun onNext(t: ResponseBody) {
        val json = JSON.parseObject(t.string())
        if (json.getIntValue("code") == ErrorCode.OK) {
            val configListStr = JSON.parseObject(json.getString("data")).getString("configList")
            // A reply with no configList leaves any earlier cached "switchConfig" value untouched.
            if (configListStr != null) {
                CacheUtil.putString(context, "switchConfig", configListStr)
            }
        } else {
            json.getString("message").toast(context)
        }
    }

    override fun onError(e: Throwable) {
        when (e) {
            is HttpException -> {
                val response = e.response()
                val errorBody = response.errorBody()?.string()
                context.centerShowWithGreyBg(errorBody!!)

            }
            else -> {
                context.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
            }
        }
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onComplete() {

    }

}
