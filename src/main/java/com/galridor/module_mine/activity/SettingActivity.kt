/*
 * Settings screen that sends each row tap to another screen and runs the cache-clearing and logout
 * flows. Every row's click ends in onClick, which checks FastClickUtil and then opens a screen or
 * shows a PromptDialog. The logout path runs showExitLoginDialog, then logout, which may call the
 * server, then clearAllData, which dismisses the loading dialog, wipes cached data, posts
 * CLOSE_MAIN_PAGE, opens the login route and finishes this activity. The activity registers with
 * EventBus in initView and unregisters in onDestroy, and it closes itself when it receives
 * CLOSE_SETTING.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.DataCleanManager
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_setting.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.galridor.module_base.code.ErrorCode

/**
 * 设置页面
 */
@Route(path = "/module_mine/setting")
class SettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned at the start of logout, before any path can reach clearAllData, so clearAllData's
     * ?.dismiss() finds the dialog that is showing.
     */
    private var mLoadingDialog: LoadingDialog? = null

    companion object {
        fun launch() {
            ARouter.getInstance().build("/module_mine/setting").navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Paired with unregister in onDestroy; without it onMessageEvent would never receive
        // CLOSE_SETTING.
        EventBus.getDefault().register(this)
        titleView.setLeftClickListener {
            onBackPressed()
        }
        // Every row wraps this activity in DotOnclickListener, so all taps end in onClick and are
        // told apart there only by view id.
        llWechatSetting.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llModifyAndSetPassword.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llAboutUs.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llFeedback.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvExitLogin.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llBlacklist.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llCleanCache.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llMessageNotification.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llLogout.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llUserAgreement.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        llPrivacyStatement.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        // The cache size is shown once when the screen opens and read again after a clear in
        // clearCacheData.
        llCleanCache.setDescText(DataCleanManager.getTotalCacheSize(this))
    }

    override fun onClick(v: View?) {
        // A null view gives a null id that matches no branch, so the tap is ignored.
        when (v?.id) {

            R.id.llWechatSetting -> {  //微信设置
                // The tap is dropped whenever isFastClick() reports true, so quick repeated taps
                // do not open the same screen twice.
                if (!FastClickUtil.isFastClick()) {
                    WechatSettingActivity.launch()
                }
            }

            R.id.llModifyAndSetPassword -> {  //修改/设置密码
                if (!FastClickUtil.isFastClick()) {
                    ModifyPasswordActivity.launch()
                }
            }

            R.id.llAboutUs -> {  //关于我们
                if (!FastClickUtil.isFastClick()) {
                    AboutUsActivity.launch()
                }
            }

            R.id.llFeedback -> {  //反馈
                if (!FastClickUtil.isFastClick()) {
                    FeedbackActivity.launch()
                }
            }

            R.id.tvExitLogin -> {  //退出登录
                if (!FastClickUtil.isFastClick()) {
                    showExitLoginDialog()
                }
            }

            R.id.llBlacklist -> {  //黑名单
                if (!FastClickUtil.isFastClick()) {
                    BlacklistActivity.launch()
                }
            }

            R.id.llCleanCache -> {  //清除缓存
                if (!FastClickUtil.isFastClick()) {
                    clearCacheData()
                }
            }

            R.id.llMessageNotification -> {  //消息通知
                if (!FastClickUtil.isFastClick()) {
                    MessageNotificationActivity.launch()
                }
            }

            R.id.llLogout -> {  //注销
                if (!FastClickUtil.isFastClick()) {
                    LogoutActivity.launch()
                }
            }

            R.id.llUserAgreement -> {  //用户协议
                if (!FastClickUtil.isFastClick()) {
                    // Both documents use the same web view route and differ only in the url and
                    // title extras.
                    ARouter.getInstance().build("/app/activity_webview")
                        .withString("url", "file:///android_asset/user_agreement.html")
                        .withString("title", "用户协议").navigation()
                }
            }

            R.id.llPrivacyStatement -> {  //隐私声明
                if (!FastClickUtil.isFastClick()) {
                    ARouter.getInstance().build("/app/activity_webview")
                        .withString("url", "file:///android_asset/privacy_statement.html")
                        .withString("title", "隐私声明").navigation()
                }
            }

        }
    }

    //清除缓存数据
    private fun clearCacheData() {
        // With setCancelable(false), only the two buttons can close the dialog, so each listener
        // dismisses it explicitly.
        var promptDialog = PromptDialog()
        promptDialog.apply {
            setCancelable(false)
            setMessage("您确定要清除缓存？")
            setCancel("取消")
            setConfirm("确定")
            setCancelClickListener {
                promptDialog.dismiss()
            }
            setConfirmClickListener {
                // The cache is cleared before its size is read, so the row then shows the size
                // left after clearing.
                DataCleanManager.clearAllCache(this@SettingActivity)
                centerShowWithGreyBg(this@SettingActivity, "清除成功")
                this@SettingActivity.llCleanCache.setDescText(DataCleanManager.getTotalCacheSize(this@SettingActivity))

                promptDialog.dismiss()
            }
        }.show(supportFragmentManager, "clean")
    }

    private fun showExitLoginDialog() {
        var promptDialog = PromptDialog()
        promptDialog.apply {
            setCancelable(false)
            setCancel("取消")
            setConfirm("确认")
            setMessage("您确定要退出登录吗？")
            setCancelClickListener {
                promptDialog.dismiss()
            }
            setConfirmClickListener {
                // The confirmation dialog is dismissed first, so it is gone before logout() shows
                // the loading dialog.
                promptDialog.dismiss()
                logout()
            }
        }
            .show(supportFragmentManager, "exitLogin")
    }

    private fun logout() {
        // cancelOutside(false) keeps the loading dialog up until clearAllData dismisses it on
        // every logout path.
        mLoadingDialog = LoadingDialog.Builder(this@SettingActivity)
            .cancelOutside(false)
            .setMessage("帐号退出中...")
            .create()
        mLoadingDialog?.show()
        var currentUser = UserUtil.getCurrentUser(this)
        // If no user is stored, the request and IMUtil.logout() are both skipped and only local
        // cleanup runs.
        if (currentUser == null) {
            clearAllData()
            return
        }
        var authToken = UserUtil.getAuthToken(this)
        // If a user exists but the auth token is null, no request is made; the IM session and
        // local data are cleared directly.
        if (authToken != null) {
            // A new client is built on each logout call.
            val apiService = Request.Builder()
                .baseUrl("https://api.service.example/")
                .create(ApiService::class.java)
            val publicParams = ParamsUtil.getPublicParams(this)
            // The request runs on the IO scheduler and the callbacks run on the main thread,
            // because they show toasts and close the screen.
            apiService.logout(authToken, ParamsUtil.packageParams(publicParams))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(responseBody: ResponseBody) {
                        var jsonObject = JSON.parseObject(responseBody.string())
                        var code = jsonObject.getIntValue("code")
                        // Local logout runs whatever code the server returns. A non-OK code only
                        // adds a toast with the server's "message".
                        IMUtil.logout()
                        clearAllData()
                        if (code != ErrorCode.OK) {
                            var message = jsonObject.getString("message")
                            message.toast(this@SettingActivity)
                        }

                    }

                    // A failed request still logs the user out locally. An HttpException shows the
                    // raw error body text, and any other error shows a generic network message.
                    override fun onError(e: Throwable) {
                        IMUtil.logout()
                        clearAllData()
                        if (e is HttpException) {
                            var message = e.response().errorBody()?.string() ?: throw NullPointerException()
                            centerShowWithGreyBg(this@SettingActivity, message)
                        } else {
                            centerShowWithGreyBg(this@SettingActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }
                })
        } else {
            IMUtil.logout()
            clearAllData()
        }
    }

    //清除所有数据
    private fun clearAllData() {
        // Clears the loading dialog shown by logout before the screen is finished.
        mLoadingDialog?.dismiss()
        CacheUtil.clearAllData(this)
        // Subscribers to CLOSE_MAIN_PAGE receive this event before the login route opens and this
        // activity finishes, so the user lands on login with no settings page behind it.
        EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_MAIN_PAGE, null))
        ARouter.getInstance().build("/app/loginOrStrollAround").navigation()
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        // Every other event type is ignored.
        if (messageEvent.eventType == MessageEvent.CLOSE_SETTING) {
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
