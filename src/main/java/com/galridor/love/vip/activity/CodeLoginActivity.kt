/*
 * Runs SMS-code login: the user enters a phone number and ticks the clause box, then the phone
 * panel slides away for a code panel that starts a resend countdown and requests a code. A
 * complete code is sent with the stored cellphone, and a successful reply becomes a cached User
 * that drives IM login, analytics and the choice of next screen. The cellphone field links
 * checkPhone, getAuthCode and the login call. The loading dialog is shown when the code is
 * complete and dismissed when the request returns. A KeyboardHeightProvider is started once, its
 * observer is attached only while the activity is resumed, and it is closed in onDestroy.
 */
package com.galridor.love.vip.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.utils.CountDownTimerUtil
import com.hzy.views.loading.LoadingDialog
import com.netease.nimlib.sdk.auth.LoginInfo
import com.tendcloud.dot.DotOnclickListener
import com.tendcloud.tenddata.TCAgent
import com.tendcloud.tenddata.TDAccount
import com.wynsbin.vciv.VerificationCodeInputView
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.consts.ChannelNameConst
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.observer.KeyboardHeightObserver
import com.galridor.module_base.observer.KeyboardHeightProvider
import com.galridor.module_base.util.AnimationUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.centerShow

import kotlinx.android.synthetic.main.activity_code_login.*

import org.greenrobot.eventbus.EventBus

@Route(path = "/module_login/codeLogin")
class CodeLoginActivity : BaseActivity(), KeyboardHeightObserver {

    /**
     * Replaced by startTimer on every send; stopTimer and onDestroy close only the current
     * instance.
     */
    private var countDownTimerUtil: CountDownTimerUtil? = null
    private lateinit var mKeyboardHeightProvider: KeyboardHeightProvider
    /**
     * Written by checkPhone and read when requesting and verifying the code, so both requests use
     * the number from the last check.
     */
    var cellphone: String = ""
    var dialog: LoadingDialog? = null

    companion object {
        fun launch() {
            // The path string must match this class's @Route value for navigation to resolve.
            ARouter.getInstance().build("/module_login/codeLogin").navigation()
        }
    }

    override fun initLayout(): Int {
        // The provider is built here, before the layout id is returned, so that onResume can
        // attach the observer to an initialised lateinit.
        mKeyboardHeightProvider = KeyboardHeightProvider(this, R.layout.keyboard_popup_window)
        // Posting defers start() to a later main-thread message instead of running it inside
        // initLayout.
        Handler().post { mKeyboardHeightProvider.start() } //解决可以放上激发键盘事件
        return R.layout.activity_code_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleView(0)
        dialog = LoadingDialog.Builder(this@CodeLoginActivity).cancelOutside(false)
                .setMessage(getString(R.string.logining)).create()

        userAgreement()

        // A fast repeat tap is dropped. On a valid number the code panel slides in, focus and
        // title move to it, and only then are the countdown and the code request started.
        btn_get_code.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if(FastClickUtil.isFastClick()){
                return@getDotOnclickListener
            }
            if (checkPhone()) {
                rl_auth_login_code.visibility = View.VISIBLE
                ll_login_code.visibility = View.GONE
                rl_auth_login_code.animation = AnimationUtil.moveToViewLeft()
                ll_login_code.animation = AnimationUtil.moveToViewRight()
                et_code_view.requestFocus()
                setTitleView(1)
                startTimer()
                getAuthCode()
            }
        })
        // Resend restarts the countdown and requests again with the stored cellphone, without
        // calling checkPhone again.
        tv_recode_time_tip.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            startTimer()
            getAuthCode()
        })
        // Reverses the panel swap. It clears any partial code and stops the countdown, so a later
        // send starts from a full timer.
        tv_back_change_phone.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            rl_auth_login_code.visibility = View.GONE
            ll_login_code.visibility = View.VISIBLE
            rl_auth_login_code.animation = AnimationUtil.moveToRight()
            ll_login_code.animation = AnimationUtil.moveToLeft()
            et_login_phone.requestFocus()
            et_code_view.clearCode()
            stopTimer()
            setTitleView(0)
        })

        // onComplete alone acts; single keystrokes reported by onInput are ignored.
        et_code_view.setOnInputListener(object : VerificationCodeInputView.OnInputListener {
            override fun onInput() {
            }
            override fun onComplete(code: String?) {
                dialog?.show()
                LoginManage.loginOfVerificationCode(this@CodeLoginActivity, cellphone, code.toString(), object : RequestUtil.IRequestListener {
                    override fun onRequestSuccess(data: String) {
                        dialog?.dismiss()
                        loginSuccess(data)
                    }

                    // Clearing the boxes lets the user type a fresh code, which fires onComplete
                    // again.
                    override fun onRequestError(code: Int?) {
                        dialog?.dismiss()
                        et_code_view.clearCode()
                    }
                })
            }

        })
    }
    private fun getAuthCode(){
        // Both callbacks are empty, so the result of the send does not change the screen, and the
        // countdown that callers started keeps running either way.
        LoginManage.getAuthCode(this@CodeLoginActivity, 8, cellphone, object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
            }

            override fun onRequestError(code: Int?) {
            }
        })
    }

    fun loginSuccess(data: String) {
        // The user is cached before the sync event is posted, so receivers of SYNC_USER_INFO can
        // read the new "currentUser".
        val user = JSON.parseObject(data, User::class.java)
        CacheUtil.putObject(this@CodeLoginActivity, "currentUser", user)

        EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))

        //只有登陆成功之后，才调用imlogin
        val info = LoginInfo(user.userId,  user.imToken)
        IMUtil.login(this@CodeLoginActivity, info)

        //talkingdata 登录事件 用户唯一标识 类型  传入数据库ID(后台userid)
        TCAgent.onLogin(user.userId, TDAccount.AccountType.REGISTERED,  user.userId)

        // Navigation runs last, after caching, IM login and analytics.
        skipActivity(user)
    }
    private fun startTimer() {
        countDownTimerUtil = CountDownTimerUtil(this@CodeLoginActivity, 60000L, 1000L, tv_recode_time_tip).onSuffixFinishText(getString(R.string.login_code_time))
        if (countDownTimerUtil != null) {
            countDownTimerUtil!!.start()
        }
    }
    private fun stopTimer(){
        if (countDownTimerUtil != null) {
            countDownTimerUtil!!.close()
        }
    }
    private fun checkPhone(): Boolean {
        // Only spaces are removed before the length test, so "138 0000 0000" becomes 11 characters
        // and passes. Any 11 characters pass, digits or not.
        val text = et_login_phone.text.toString().trim().replace(" ", "")
        cellphone = text

        // The length is checked before the clause box, so a bad number reports that error even
        // when the box is also unticked.
        if (cellphone.length != 11) {
            centerShow(this@CodeLoginActivity, resources.getString(R.string.please_input_right_cellphone))
            return false
        }

        if(!cb_clause.isChecked){
            centerShow(this@CodeLoginActivity, resources.getString(R.string.login_check_clause))
            return false
        }
        return true
    }
    private fun setTitleView(currentItem: Int) {
        // 0 selects the phone-entry title, and any other value selects the code-entry title.
        val title = resources.getString(if (currentItem == 0) R.string.auth_code_login else  R.string.code_auth)
        tv_title_name.text = title
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Only the first positive height is stored. Once "inputMethodHeight" holds a value above
        // 0, later heights are ignored.
        if (height > 0) {
            val inputMethodHeight = CacheUtil.getInt(this@CodeLoginActivity, "inputMethodHeight")
            if (inputMethodHeight <= 0) {
                CacheUtil.putInt(this@CodeLoginActivity, "inputMethodHeight", height)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The observer is attached in onResume and detached in onPause, so height callbacks arrive
        // only while the screen is in front.
        mKeyboardHeightProvider.setKeyboardHeightObserver(this@CodeLoginActivity)
    }
    override fun onPause() {
        super.onPause()
        mKeyboardHeightProvider.setKeyboardHeightObserver(null)
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this@CodeLoginActivity)
        mKeyboardHeightProvider.close()
        stopTimer()
        countDownTimerUtil = null
        // The cached object is cleared as well as the timer, so the countdown cannot fire after
        // the activity is gone.
        et_code_view.clearCode()
    }
    /**
     * 用户协议
     */
    private fun userAgreement(){
        // The ranges 7–12 and 14–19 are character offsets into R.string.clause. Rewording that
        // string means moving all four setSpan ranges together.
        val spanBuilder = SpannableString(getString(R.string.clause))
        //第一部分
        spanBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@CodeLoginActivity, R.color.color_d0b587)), 7, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        //第二部分
        spanBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this@CodeLoginActivity, R.color.color_d0b587)), 14, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // This clickable span covers the same range as the first colour span and opens the bundled
        // user agreement in CustomWebView through its "url" and "title" extras.
        spanBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ARouter.getInstance().build("/app/activity_webview")
                        .withString("url", "file:///android_asset/user_agreement.html")
                        .withString("title", "用户协议").navigation()
            }

            // Overrides the default link styling so the text keeps the clause colour and has no
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@CodeLoginActivity, R.color.color_d0b587)
                ds.isUnderlineText = false
            }
        }, 7, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Covers the second range and opens the privacy statement page.
        spanBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                ARouter.getInstance().build("/app/activity_webview")
                        .withString("url", "file:///android_asset/privacy_statement.html")
                        .withString("title", "隐私声明").navigation()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@CodeLoginActivity, R.color.color_d0b587)
                ds.isUnderlineText = false
            }
        }, 14, 19, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        tv_clause.movementMethod = LinkMovementMethod.getInstance()
        tv_clause.highlightColor = Color.TRANSPARENT //设置点击后的颜色为透明，否则会一直出现高亮
        tv_clause.text = spanBuilder
        // The box starts unticked on every entry, so checkPhone refuses until the user ticks it.
        cb_clause.isChecked = false
    }
    /**
     *身份跳转
     */
    private fun skipActivity(user: User){
        // 0 sends the user to profile editing, 1 goes through the deposit and identity checks, and
        // any other value, null included, goes to LoginOrStrollAroundActivity without posting the
        // close event.
        val registeredLevel = user.baseInfoStatus
        when (registeredLevel) {
            0 -> {
                EditUserInfoActivity.launch()
                EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_LOGIN_OR_REGISTER_PAGE, null))
                dialog?.dismiss()
                finish()
            }
            1 -> {
                val isDepositStatus = user.depositStatus
                val isIdentityStatus = user.identityStatus
                //已存保证金
                when {
                    isDepositStatus != null && isDepositStatus == 1 -> {
                        MainActivity.launch()
                        EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_LOGIN_OR_REGISTER_PAGE, null))
                        finish()
                    }
                //没信息认证
                    isIdentityStatus != null && isIdentityStatus == 0 -> {
                        IdentityAuthActivity.launch()
                        EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_LOGIN_OR_REGISTER_PAGE, null))
                        finish()
                    }
                //未存保证金， 且渠道列表里并不是免保模式
                    isDepositStatus != null && isDepositStatus == 0 && !ChannelNameConst.NO_DEPOSIT_REQUIRED_CHANNEL_NAME.contains(AppsUtil.getChannelName(this)) -> {
                        CommitAuthApplicationActivity.launch()
                        EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_LOGIN_OR_REGISTER_PAGE, null))
                        finish()
                    }
                //入驻成功
                    else -> {
                        MainActivity.launch()
                        EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_LOGIN_OR_REGISTER_PAGE, null))
                        dialog?.dismiss()
                        finish()
                    }
                }
            }
            else -> {
                LoginOrStrollAroundActivity.launch()
                dialog?.dismiss()
                finish()
            }
        }
    }


}
