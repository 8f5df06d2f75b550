/*
 * Runs an RxJava request that yields a raw body and reports the outcome to a listener, showing
 * centered messages along the way. The body is parsed as a ResponseBean. A code equal to
 * ErrorCode.OK goes to onRequestSuccess, and anything else goes to onRequestError. A transport
 * failure gives -1, and an HTTP error whose body carries code 401 also clears the stored user and
 * opens a login route.
 */
package com.galridor.module_base.util

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.galridor.module_base.R
import com.galridor.module_base.bean.ResponseBean
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

/**
 * 网络请求的工具
 */
class RequestUtil(
    private val context: Context,
    private val observable: Observable<ResponseBody>
) {

    interface IRequestListener {
        fun onRequestSuccess(data: String)
        /**
         * The code is the server's code, null when the body had none, or -1 for a transport
         * failure.
         */
        fun onRequestError(code: Int?)
    }

    /**
     * Kept as a field so the anonymous observer can reach it; calling sendRequest again replaces
     * it for earlier subscriptions too.
     */
    private var requestListener: IRequestListener? = null

    fun sendRequest(requestName: String, listener: IRequestListener) {
        this.requestListener = listener
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: ResponseBody) {
                    val responseBean: ResponseBean? = JSON.parseObject(t.string(), ResponseBean::class.java)
                    Log.d("ResponseBody", "$requestName::$responseBean")
                    val code = responseBean?.code
                    val data = responseBean?.data
                    val msg = responseBean?.message
                    // A missing code counts as a failure. When the server sent no message, the
                    // no-network string is shown instead.
                    if (code == null || code != ErrorCode.OK) {
                        this@RequestUtil.requestListener?.onRequestError(code)
                        Log.e(requestName, "$msg")
                        context.centerShow(if (TextUtils.isEmpty(msg)) context.getString(R.string.error_no_net) else "$msg")
                    } else {
                        // On success with empty data but a message, the message is shown; the
                        // listener then gets the data, or "" and never null.
                        if (TextUtils.isEmpty(data) && !TextUtils.isEmpty(msg)) {
                            context.centerShow("$msg")
                        }
                        this@RequestUtil.requestListener?.onRequestSuccess(data ?: "")
                    }
                }

                override fun onError(e: Throwable) {
                    when (e) {
                        is HttpException -> {
                            val response = e.response()
                            val errorBody = response.errorBody()
                            // The error body may not be JSON, and a parse failure falls back to
                            // the generic no-network text.
                            val errorInfo = try {
                                JSON.parseObject(errorBody?.string(), ResponseBean::class.java)
                            } catch (ex: Exception) {
                                null
                            }
                            var errorMsg = if (errorInfo != null) errorInfo.message else context.getString(R.string.error_no_net)
                            // On code 401 the stored user is cleared and the
                            // /app/loginOrStrollAround route is opened.
                            if (errorInfo != null && (errorInfo.code == 401)) {
                                UserUtil.clearUserInfo(context)
                                ARouter.getInstance().build("/app/loginOrStrollAround")
                                    .navigation()
                            }
                            Log.d(
                                "requestErrorInfo",
                                "requestName:" + requestName + "--requestCode:" + errorInfo?.code + "--requestMsg:" + errorMsg
                            )
                            context.centerShow(if (TextUtils.isEmpty(errorMsg)) context.getString(R.string.error_no_net) else "$errorMsg")
                        }
                        else -> {
                            context.centerShowWithGreyBg(context.getString(R.string.error_no_net))
                        }
                    }
                    // This runs after either branch, so every transport failure reaches the
                    // listener as -1 once its message is shown.
                    this@RequestUtil.requestListener?.onRequestError(-1)
                }

                override fun onComplete() {

                }
            })
    }
}
