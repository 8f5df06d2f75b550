/*
 * Starts background fetches that copy server data into the local cache. Each method reads the
 * stored auth token and builds an ApiService. It then sends the token with the packaged public
 * parameters, runs the call on the io scheduler, and hands the result on the main thread to an
 * observer that does the caching. While no token is stored, nothing is sent.
 */
package com.galridor.module_base.util

import android.content.Context
import com.hzy.request.Request
import com.galridor.module_base.service.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 拉取数据到本地的工具类
 */
object PullDataToLocalUtil {
    /**
     * 获取账号信息
     */
    fun getAccountInfo(context: Context) {
        val authToken = UserUtil.getAuthToken(context)
        // Without a token the request is skipped silently: no observer runs, nothing is cached and
        // nothing is shown to the user.
        if (authToken != null) {
            val api = Request.Builder()
                .baseUrl("https://api.app-service.example/")
                .create(ApiService::class.java)
            val paramMap = ParamsUtil.getPublicParams(context)
            // The observer gets the token as well, but all of the caching and messaging happens
            // inside it, so this call returns before any reply arrives.
            api.getAccountInfo(authToken, ParamsUtil.packageParams(paramMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    AccountInfoObserver(
                        context,
                        authToken
                    )
                )
        }
    }

    /**
     * 获取消息通知配置
     */
    fun getMessageNotificationConfig(context: Context) {
        val authToken = UserUtil.getAuthToken(context)
        if (authToken != null) {
            val api = Request.Builder()
                .baseUrl("https://api.app-service.example/")
                .create(ApiService::class.java)
            val paramMap = ParamsUtil.getPublicParams(context)
            api.getMessageNotificationConfig(authToken, ParamsUtil.packageParams(paramMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    MessageNotificationConfigObserver(context, authToken)
                )
        }
    }
}
