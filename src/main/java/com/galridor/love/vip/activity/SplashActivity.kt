/*
 * Runs the start-up sequence: initView notes the start time and requests the app config, and
 * success or failure both go on to initUserInfo. With a cached user, the user info is fetched and
 * cached again; without one, or when that fetch fails, routing goes on with no user. skipActivity
 * then waits until the screen has shown for at least PAGE_MIN_TIME milliseconds and opens the next
 * screen, picked from the user's status fields.
 */
package com.galridor.love.vip.activity

import android.os.Bundle
import android.os.Handler
import android.view.Window
import android.view.WindowManager
import com.alibaba.fastjson.JSON
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.AllConfigUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil

class SplashActivity : BaseActivity() {

    override fun initLayout(): Int {
        // requestWindowFeature is only honoured before the content view is set, so these window
        // calls belong here rather than in initView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        return R.layout.activity_splash
    }

    /**
     * This is set in initView and read by getLeaveTime to measure how long the requests took.
     */
    var startTime = 0L
    override fun initView(savedInstanceState: Bundle?) {
        startTime = System.currentTimeMillis()
        getAllConfig()
    }

    private fun getAllConfig() {
        RequestUtil(this, RequestParamsUtil(this).getAllConfig())
                .sendRequest("AllConfig", object : RequestUtil.IRequestListener {
                    override fun onRequestSuccess(data: String) {
                        AllConfigUtil.saveAllConfig(this@SplashActivity, data)
                        initUserInfo()
                    }

                    override fun onRequestError(code: Int?) {
                        initUserInfo()
                    }
                })
    }

    fun initUserInfo() {
        val currentUser = UserUtil.getCurrentUser(this) ?: kotlin.run {
            skipActivity(null)
            return
        }
        getUserInfo(currentUser)
    }

    private fun getUserInfo(currentUser: User) {
        RequestUtil(this, RequestParamsUtil(this).getUserInfo(currentUser.userId))
                .sendRequest("getUserInfo", object : RequestUtil.IRequestListener {
                    override fun onRequestSuccess(data: String) {
                        val user = JSON.parseObject(data, User::class.java) ?: return
                        CacheUtil.putObject(this@SplashActivity, "currentUser", user)
                        skipActivity(user)
                    }

                    override fun onRequestError(code: Int?) {
                        skipActivity(null)
                    }
                })
    }

    private fun getLeaveTime(): Long {
        val endTime = System.currentTimeMillis()
        // For example, if the requests finish after 200 ms, the wait is 500 - 200 = 300 ms; after
        // 700 ms it is 0, so the splash shows for at least PAGE_MIN_TIME ms in total.
        return if (endTime - startTime > PAGE_MIN_TIME) {
            0L
        } else {
            PAGE_MIN_TIME - (endTime - startTime)
        }
    }

    private fun skipActivity(user: User?) {
        // Fullscreen is dropped before the next screen opens.
        window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        Handler().postDelayed({
            if (user == null) {
                LoginOrStrollAroundActivity.launch()
                finish()
                return@postDelayed
            }
            when (user.baseInfoStatus) {
                0 -> { //未填写过基础信息
                    EditUserInfoActivity.launch()
                    finish()
                    return@postDelayed
                }
                1 -> {//已经填写过基础信息
                    // depositStatus 1 is checked first, so such a user reaches MainActivity
                    // whatever identityStatus holds.
                    if (user.depositStatus == 1) {//已缴纳保证金
                        MainActivity.launch()
                        finish()
                        return@postDelayed
                    }
                    if (user.identityStatus == 0) {//未提交信息,未通过成会员
                        IdentityAuthActivity.launch()
                        finish()
                        return@postDelayed
                    }
                    // This is reached only when identityStatus is not 0 and depositStatus is not
                    // 1.
                    if (user.depositStatus == 0) {//提交信息审核中
                        if (AppsUtil.getChannelName(this) == "oppo"){//oppo渠道不用成为会员
                            MainActivity.launch()
                        }else {
                            CommitAuthApplicationActivity.launch()
                        }
                        finish()
                        return@postDelayed
                    }
                    // Any other depositStatus value falls through to MainActivity.
                    MainActivity.launch()
                    finish()
                }
                else -> {
                    // A baseInfoStatus other than 0 or 1 is treated the same as having no user.
                    LoginOrStrollAroundActivity.launch()
                    finish()
                    return@postDelayed
                }
            }
        }, getLeaveTime())
    }

    companion object {
        /**
         * This is the minimum time in milliseconds the splash stays up, measured from initView.
         */
        const val PAGE_MIN_TIME = 500
    }
}
