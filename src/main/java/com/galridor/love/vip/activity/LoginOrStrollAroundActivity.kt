/*
 * Serves as the entry screen where a user either logs in or browses without an account. On start
 * it registers for EventBus and shows the agreement and permission dialogs as cached flags and
 * server config require. If a key is cached, it also prepares PhoneNumberAuthHelper for one-click
 * phone login. Tapping login shows a loading dialog, styles the auth page and requests a token.
 * tokenResultListener then either exchanges the token through the oauth API and routes the user by
 * registration status, or falls back to code login. Tapping browse opens sex selection, and a
 * CLOSE_LOGIN_OR_REGISTER_PAGE event finishes the activity.
 */
package com.galridor.love.vip.activity

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.DensityUtil
import com.hzy.views.loading.LoadingDialog
import com.jaeger.library.StatusBarUtil
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.AuthUIControlClickListener
import com.mobile.auth.gatewayauth.CustomInterface
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.netease.nimlib.sdk.auth.LoginInfo
import com.tendcloud.dot.DotOnclickListener
import com.tendcloud.tenddata.TCAgent
import com.tendcloud.tenddata.TDAccount
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.AllConfigUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.PhoneCacheUtil
import com.galridor.module_base.util.centerShow
import com.galridor.module_base.util.centerShowWithGreyBg
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_login_or_stroll_around.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.galridor.module_base.code.ErrorCode

/**
 * 功能描述：
 * 登录或随便看看
 */
@Route(path = "/app/loginOrStrollAround")
class LoginOrStrollAroundActivity : BaseActivity(), View.OnClickListener {

    private var switchTV : TextView? = null
    /**
     * Rebuilt on every configLoginTokenPort call and registered as a custom view on the auth page,
     * where tapping it closes that page.
     */
    private var backImage : ImageView? = null
    /**
     * Stays null when no "oneClickKey" is cached; every use is null-safe, and the login tap then
     * goes to code login because checkEnvAvailable() == true fails on null.
     */
    private var authHelper: PhoneNumberAuthHelper? = null
    /**
     * Mirrors the cached "is_hide_agreement" flag read in initPermission; the flag is stored true
     * once the user accepts the agreement dialog.
     */
    var isHideAgreement : Boolean = false
    /**
     * Mirrors the cached "is_hide_authority" flag; it is read only at start, so the agreement
     * dialog's accept callback sees the value from initPermission.
     */
    var isHideAuthority : Boolean = false
    /**
     * Loading dialog created by getLoginToken and dismissed by the token listener and
     * skipActivity; oneClickKeyLogin uses its own local dialog instead.
     */
    private var dialog: LoadingDialog? = null
    /**
     * Set from TokenRet.token just before oneClickKeyLogin, which sends it as the "accessToken"
     * request parameter.
     */
    private var accessToken : String? = null
    companion object{
        fun launch() {
            // The path must equal the @Route path on this class for ARouter to resolve it.
            ARouter.getInstance().build("/app/loginOrStrollAround").navigation()
        }
    }
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparent(this)
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        tv_register_or_login.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tv_stroll_around.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        initPermission()
        // Any throwable from auth SDK setup is only logged, so authHelper may stay null and the
        // login button falls back to code login.
        try {
            initOauth()
        } catch (e: Throwable) {
            Log.d("LoginOrStrollAround", e.message)
        }
    }

    /**
     * Shows at most one dialog directly. If the agreement is not hidden and isAgreement == 1, only
     * the agreement dialog opens, and the permission tip can follow from its accept callback.
     * Otherwise the permission tip opens when its flag is false and isAuthority == 1.
     */
    private fun initPermission() {
        isHideAgreement = PhoneCacheUtil.getBoolean(this,"is_hide_agreement")
        isHideAuthority = PhoneCacheUtil.getBoolean(this,"is_hide_authority")
        if (!isHideAgreement){ //判断是否隐藏了隐私协议
            if (AllConfigUtil.isAgreement == 1){ //判断后台是否展示隐私协议
                showAgreementDialog()
                return
            }
        }
        if (!isHideAuthority){ //判断是否隐藏了权限通知
            if (AllConfigUtil.isAuthority == 1){ //判断后台是否打开权限通知
                showPermissionTipDialog()
            }
        }
    }

    private fun showAgreementDialog() {
        // Posts the dialog 300 ms later on the main looper. The first listener (decline) finishes
        // the activity; the second stores the flag and then chains the permission tip under the
        // same config check.
        Handler().postDelayed({
            DialogUtil.showAgreementDialog(this, View.OnClickListener {
                finish()
            },
                View.OnClickListener {
                    PhoneCacheUtil.putBoolean(this@LoginOrStrollAroundActivity,"is_hide_agreement",true)
                    if (!isHideAuthority){
                        if (AllConfigUtil.isAuthority == 1){
                            showPermissionTipDialog()
                        }
                    }
                })
        },300)
    }

    fun showPermissionTipDialog() {
        Handler().postDelayed({
            // The listener only persists "is_hide_authority", so the tip is not shown again on
            // later starts.
            DialogUtil.showPermissionTipDialog(this,
                View.OnClickListener {
                    PhoneCacheUtil.putBoolean(this@LoginOrStrollAroundActivity,"is_hide_authority",true)
                })
        },300)
    }

    /**
     * Runs on the main thread so that other screens can close this page by posting
     * CLOSE_LOGIN_OR_REGISTER_PAGE.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        if (event.eventType == MessageEvent.CLOSE_LOGIN_OR_REGISTER_PAGE){
            finish()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_register_or_login ->   // 注册并登录
                if (!FastClickUtil.isFastClick()){
                    if (authHelper?.checkEnvAvailable() == true){
                        getLoginToken()
                    } else {
                        CodeLoginActivity.launch()
                    }
                }
            R.id.tv_stroll_around ->  //随便看看
                if (!FastClickUtil.isFastClick()){
                    SexSelectionActivity.launch()
                }
        }
    }

    /**
     * Sends the public params plus accessToken to the oauth endpoint on the io scheduler and
     * handles the reply on the main thread, behind a non-cancelable "登录中..." dialog.
     */
    fun oneClickKeyLogin(){
        val apiService = Request.Builder().baseUrl("https://api.service.example/").create<ApiService>(ApiService::class.java)
        val params = ParamsUtil.getPublicParams(this)
        params["accessToken"] = accessToken
        val requestBody = ParamsUtil.packageParams(params)
        val dialog = LoadingDialog.Builder(this)
            .cancelOutside(false)
            .setMessage("登录中...").create()
        dialog.show()

        apiService.oauth(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
            override fun onSubscribe(d: Disposable) {
            }
            override fun onNext(body: ResponseBody) {
                dialog.dismiss()
                // The body is read once as JSON; "code" is compared with ErrorCode.OK, and on
                // success "data" is parsed as User.
                val content = JSON.parseObject(body.string())
                val code = content.getIntValue("code")
                if (code == ErrorCode.OK){
                    val user = JSON.parseObject(content.getString("data"), User::class.java)
                    //缓存用户
                    CacheUtil.putObject(this@LoginOrStrollAroundActivity,"currentUser", user)
                    EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO,null))
                    //登录网易云IM
                    val info = LoginInfo(user.userId, user.imToken)
                    IMUtil.login(this@LoginOrStrollAroundActivity,info);
                    //向talkingData发送用户登录成功请求
                    TCAgent.onLogin(user.userId, TDAccount.AccountType.REGISTERED, user.userId)
                    //根据注册步骤判断跳转
                    this@LoginOrStrollAroundActivity.skipActivity(user)
                    //退出授权页
                    authHelper?.quitLoginPage()
                } else {
                    // A non-OK code hides the SDK loading, closes the auth page and shows the
                    // server's "message" text.
                    dialog.dismiss()
                    authHelper?.hideLoginLoading()
                    authHelper?.quitLoginPage()
                    centerShow(this@LoginOrStrollAroundActivity,content.getString("message"))
                }
            }
            override fun onError(e: Throwable) {
                dialog.dismiss()
                authHelper?.hideLoginLoading()
                authHelper?.quitLoginPage()
                // An HttpException shows the raw error body text; any other failure shows a
                // generic network message.
                if (e is HttpException){
                    val errorBody = e.response().errorBody()
                    val result = errorBody!!.string()
                    centerShowWithGreyBg(this@LoginOrStrollAroundActivity,result)
                }else{
                    centerShowWithGreyBg(this@LoginOrStrollAroundActivity,"似乎没网了，请检查您的网络设置")
                }
            }
            override fun onComplete() {
            }
        })
    }


    //判断登录用户跳转到那个页面
    private fun skipActivity(user: User) {
        // A baseInfoStatus of 0 opens profile editing and leaves this activity open. A value of 1
        // is checked in order: deposit paid, then identity missing, then deposit unpaid, otherwise
        // main. For example, depositStatus 1 with identityStatus 0 still opens MainActivity
        // because deposit is checked first. Any other baseInfoStatus navigates nowhere.
        when(user.baseInfoStatus){
            0 -> {
                EditUserInfoActivity.launch()
                dialog?.dismiss()
            }
            1 -> {
                when {
                    user.depositStatus == 1 -> {
                        MainActivity.launch()
                        finish()
                    }
                    user.identityStatus == 0 -> {
                        IdentityAuthActivity.launch()
                        finish()
                    }
                    user.depositStatus == 0 -> {
                        CommitAuthApplicationActivity.launch()
                        finish()
                    }
                    else -> {
                        MainActivity.launch()
                        dialog?.dismiss()
                        finish()
                    }
                }
            }
        }
    }

    private fun initOauth() {
        // The helper is created only when a non-empty key is cached; the same tokenResultListener
        // is passed both to getInstance and to setAuthListener.
        val oneClickKey = PhoneCacheUtil.getString(this,"oneClickKey")
        if (!TextUtils.isEmpty(oneClickKey)){
            authHelper = PhoneNumberAuthHelper.getInstance(this, tokenResultListener)
            authHelper?.setAuthSDKInfo(oneClickKey)
                //控制点击事件回调
            authHelper?.setUIClickListener(AuthUIControlClickListener { code, context, jsonObj ->
                    //code 为 700001 时跳转验证码登录
                    if (code == "700001") {
                        CodeLoginActivity.launch()
                    }
                })
            authHelper?.setAuthListener(tokenResultListener)
            // Pre-fetches the auth page with a 5000 ms timeout; both result callbacks ignore the
            // outcome, so failures surface only later through getLoginToken.
            authHelper?.accelerateLoginPage(5000, object : PreLoginResultListener {
                    override fun onTokenSuccess(vendor: String?) {
                    }
                    override fun onTokenFailed(vendor: String?, ret: String?) {
                    }
                })
        }
    }

    //监听一键登录获取token的结果
    private val tokenResultListener: TokenResultListener = object : TokenResultListener {
        // The SDK callback may arrive off the main thread, hence runOnUiThread. A null ret or a
        // parse failure leaves tokenRet null and nothing further happens. A result with code
        // "600001" is skipped, and any other code has its token used for oneClickKeyLogin.
        override fun onTokenSuccess(ret: String?) {
            this@LoginOrStrollAroundActivity.runOnUiThread {
                dialog?.dismiss()
                if (ret != null) {
                    var tokenRet: TokenRet? = null
                    try {
                        tokenRet = JSON.parseObject(ret, TokenRet::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (tokenRet != null && tokenRet.code != "600001") {
                        accessToken = tokenRet.token
                        oneClickKeyLogin()
                    }
                }
            }
        }
        // Failure logs the raw result, hides the SDK loading, dismisses the field dialog and opens
        // code login instead.
        override fun onTokenFailed(ret: String?) {
            Log.d("phoneOauthError", "message" + ret)
            this@LoginOrStrollAroundActivity.runOnUiThread {
                authHelper?.hideLoginLoading()
                dialog?.dismiss()
                CodeLoginActivity.launch()
            }
        }
    }

    /**
     * Shows the field loading dialog, applies the custom views and UI config, then asks for the
     * token with a 5000 ms timeout; the result arrives in tokenResultListener.
     */
    private fun getLoginToken() {
        dialog = LoadingDialog.Builder(this)
            .cancelOutside(false)
            .setMessage("加载中,请稍候...").create()
        dialog?.show()
        configLoginTokenPort()
        authHelper?.getLoginToken(this, 5000)
    }
    //放置自定义的界面
    private fun initDynamicView() {
        // switchTV is created here, but only backImage is given a click handler and layout.
        switchTV = TextView(applicationContext)
        backImage = ImageView(applicationContext)
        backImage?.setImageResource(R.drawable.ic_white_left_arrow)
        backImage?.setOnClickListener(DotOnclickListener.getDotOnclickListener{
            authHelper?.quitLoginPage()
        })
        // lpSwitchTV is applied to backImage, making it 20 dp square with a 3 dp left margin.
        val lpSwitchTV = RelativeLayout.LayoutParams(
            DensityUtil.dp2px(this@LoginOrStrollAroundActivity, 20), DensityUtil.dp2px(this@LoginOrStrollAroundActivity, 20))
        lpSwitchTV.setMargins(DensityUtil.dp2px(this@LoginOrStrollAroundActivity, 3), 0, 0, 0)
        backImage?.layoutParams = lpSwitchTV
    }

    /**
     * Clears earlier registered XML and view configs before adding backImage, so repeated login
     * taps do not stack duplicate views under "switch_acc_tv".
     */
    private fun configLoginTokenPort() {
        initDynamicView()
        authHelper?.removeAuthRegisterXmlConfig()
        authHelper?.removeAuthRegisterViewConfig()
        authHelper?.addAuthRegistViewConfig("switch_acc_tv",
                AuthRegisterViewConfig.Builder()
                    .setView(backImage)
                    .setRootViewId(0)
                    .setCustomInterface(object : CustomInterface{
                        override fun onClick(context: Context?) {
                            authHelper?.quitLoginPage()
                        }
                    })
                    .build())

        // SDK 26 gets SCREEN_ORIENTATION_BEHIND; every other version gets sensor portrait.
        val screenOrientation = if (Build.VERSION.SDK_INT == 26) {
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        } else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // The privacy links open bundled asset HTML, and the image settings name resources by
        // string. The Y offsets stack the page downward: logo 80, slogan 280, number 310, login
        // button 360, switch text 428.
        authHelper?.setAuthUIConfig(AuthUIConfig.Builder()
            .setAppPrivacyOne("《用户协议》", "file:///android_asset/user_agreement.html")
            .setAppPrivacyTwo("《隐私声明》", "file:///android_asset/privacy_statement.html")
            .setAppPrivacyColor(Color.WHITE, resources.getColor(R.color.color_dda658))
            .setPrivacyTextSize(12)
            .setPrivacyState(true)
            .setCheckboxHidden(false)
            .setCheckBoxWidth(14)
            .setCheckBoxHeight(14)
            .setCheckedImgPath("ic_checked_checkbox")
            .setUncheckedImgPath("ic_unchecked_checkbox")
            .setStatusBarColor(Color.TRANSPARENT)
            .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            .setLightColor(false)
            .setNavColor(Color.TRANSPARENT)
            .setNavHidden(true)
            .setLogoImgPath("ic_login_logo")
            .setNavReturnImgPath("ic_white_left_arrow")
            .setNavText("")
            .setAuthPageActIn("in_activity", "out_activity")
            .setAuthPageActOut("in_activity", "out_activity")
            .setVendorPrivacyPrefix("《")
            .setVendorPrivacySuffix("》")
            .setLogoWidth(-2)
            .setLogoHeight(-2)
            .setLogoOffsetY(80)
            .setLogBtnTextSize(20)
            .setLogBtnBackgroundPath("btn_login_shape_selector")
            .setLogBtnTextColor(resources.getColor(R.color.black))
            .setLogBtnOffsetY(360)
            .setSwitchAccText("其它方式登录 >>")
            .setSwitchAccTextSize(14)
            .setSwitchAccTextColor(resources.getColor(R.color.color_f0dbb8))
            .setSwitchOffsetY(428)
            .setNumberSize(20)
            .setNumberColor(resources.getColor(R.color.white))
            .setNumFieldOffsetY(310)
            .setSloganText("使用该手机号登录")
            .setSloganOffsetY(280)
            .setSloganTextColor(resources.getColor(R.color.white))
            .setSloganTextSize(16)
            .setWebViewStatusBarColor(Color.BLACK)
            .setWebNavColor(Color.BLACK)
            .setPageBackgroundPath("ic_one_click_login_bg")
            .setScreenOrientation(screenOrientation)
            .create())
    }

    override fun initLayout(): Int {
        return R.layout.activity_login_or_stroll_around
    }

    /**
     * Unregisters the subscriber registered in initView so EventBus does not keep the finished
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
