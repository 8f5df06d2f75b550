/*
 * Shows the paid-certification screen, loads the deposit product through the all-config request,
 * and takes payment by one of three routes. On start it subscribes to EventBus and to IM custom
 * notifications, and onDestroy removes both. The cached deposit becomes mPayInfo. Outside the
 * "oppo" channel, getPayOrder then fills mWechatPayInfo and mAlipayInfo, which the type-6 event
 * uses to start WeChat or Alipay. Every success route (event 7, event 10, the GameCenter callback
 * or a server notification) opens "/app/main" with the same marker extra.
 */
package com.galridor.love.vip.activity

import android.os.Bundle
import android.os.Handler
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jaeger.library.StatusBarUtil
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.SinglePayCallback
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.Deposit
import com.galridor.module_base.bean.PayInfo
import com.galridor.module_base.bean.WechatPayInfo
import com.galridor.module_base.dialog.ConfirmDialog
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.AllConfigUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShow
import com.galridor.module_base.util.centerShowWithGreyBg

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Random

import kotlinx.android.synthetic.main.activity_commit_auth_application.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CommitAuthApplicationActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mDialog: LoadingDialog
    /**
     * Order string handed to PayTask.payV2. It is null until getPayOrder succeeds, and while it is
     * null the Alipay branch does nothing.
     */
    private var mAlipayInfo: String? = null
    /**
     * Filled only when the order response has a "wxpay" entry. While it is null the WeChat branch
     * sends no request.
     */
    private var mWechatPayInfo: WechatPayInfo? = null
    /**
     * Built in allConfig from the cached deposit and posted as event 6 on commit. If no deposit
     * was cached it stays null, and event 6 then matches no payment branch.
     */
    private var mPayInfo: PayInfo? = null
    /**
     * Set only on the "oppo" channel. oppoPay does nothing while it is null.
     */
    private var mDeposit: Deposit? = null
    // injected from the "flag" extra; any value other than 2 returns to the login screen on leaving
    @JvmField
    var flag: Int = 1

    companion object {
        /**
         * Navigates by route with no extras, so flag keeps its default of 1.
         */
        fun launch() {
            ARouter.getInstance().build("/app/commitAuthApplication").navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_commit_auth_application
    }

    /**
     * Both registrations hold this activity and are removed in onDestroy, so they must stay paired
     * with that method.
     */
    override fun initView(inState: Bundle?) {
        EventBus.getDefault().register(this)
        IMUtil.observeCustomNotification(messageObserver, true)
        StatusBarUtil.setTranslucentForImageView(this, 0, titleView)
        // The title back arrow and the system back key both open the same confirmation, so the
        // screen is never left without it.
        titleView.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showFinishDialog()
            }
        })
        tvCommit.setOnClickListener(this)
        tvWhyCharge.setOnClickListener(this)
        tvPromotion.setOnClickListener(this)
        allConfig()
    }

    override fun onBackPressed() {
        showFinishDialog()
    }

    /**
     * The cancel button is the one that leaves and the confirm button stays. Because the dialog is
     * not cancelable, the user has to press one of them.
     */
    private fun showFinishDialog() {
        val dialog = PromptDialog()
        dialog.setCancelable(false)
        dialog.setCancel("狠心放弃")
        dialog.setConfirm("再考虑一下")
        dialog.setMessage("离真实的幸福只有一步之遥了，你确定现在要放弃？")
        dialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!FastClickUtil.isFastClick()) {
                    if (flag != 2) {
                        LoginOrStrollAroundActivity.launch()
                    }
                    dialog.dismiss()
                    // Calls the superclass directly, because this class's onBackPressed would only
                    // open the dialog again.
                    super@CommitAuthApplicationActivity.onBackPressed()
                }
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!FastClickUtil.isFastClick()) {
                    dialog.dismiss()
                }
            }
        })
        dialog.show(supportFragmentManager, "commitAuth")
    }

    private fun allConfig() {
        // Kept in a field because allConfig, the success callback and getPayOrder's callbacks all
        // dismiss it.
        mDialog = LoadingDialog.Builder(this)
            .cancelOutside(false)
            .setMessage("加载中...")
            .create()
        mDialog.show()
        val params = RequestParamsUtil(this).allConfig
        val request = RequestUtil(this, params)
        request.sendRequest("AllConfig", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // Runs before the cache read below, because the deposit is taken from CacheUtil
                // under the "deposit" key rather than parsed from data.
                AllConfigUtil.saveAllConfig(this@CommitAuthApplicationActivity, data)
                val deposit = CacheUtil.getObject(
                    this@CommitAuthApplicationActivity,
                    "deposit",
                    Deposit::class.java
                )
                // With no cached deposit nothing is set, and the commit button later posts a null
                // PayInfo.
                if (deposit != null) {
                    if (deposit.albumPic != null) {
                        iv_deposit_albumPic.visibility = View.VISIBLE
                        Glide.with(this@CommitAuthApplicationActivity).asBitmap()
                            .load(deposit.albumPic)
                            .into(iv_deposit_albumPic)
                    }
                    // promotionPrice fills two arguments, and the non-null assertion throws if it
                    // is missing.
                    mPayInfo = PayInfo(deposit.promotionPrice!!, null, deposit.productSn, deposit.promotionPrice!!, 1)
                    val result = AppsUtil.getChannelName(this@CommitAuthApplicationActivity)
                    // the OPPO channel pays through the GameCenter SDK, so no server order is fetched
                    if (result == "oppo") {
                        mDialog.dismiss()
                        mDeposit = deposit
                    } else {
                        getPayOrder(deposit.productSn)
                    }
                }
                // Runs on every branch, including the null-deposit case. getPayOrder dismisses the
                // loader again when it answers.
                mDialog.dismiss()
            }

            override fun onRequestError(code: Int?) {
                mDialog.dismiss()
            }
        })
    }

    private fun oppoPay() {
        mDeposit?.let {
            GameCenterSDK.getInstance().doSinglePay(
                this, createOppoPayInfo(it), object : SinglePayCallback {
                    override fun onSuccess(p0: String?) {
                        // Waits 500 ms before opening the main route.
                        Handler().postDelayed({
                            //认证保证金页面支付成功后复原
                            ARouter.getInstance().build( "/app/main")
                                .withString("/app/commitAuthApplication", "/app/commitAuthApplication")
                                .navigation()
                        }, 500)
                    }

                    override fun onFailure(p0: String?, p1: Int) {
                        // Code 1004 shows a different message from every other failure code.
                        if (1004 != p1) {
                            centerShowWithGreyBg(this@CommitAuthApplicationActivity, "支付失败")
                        } else {
                            centerShowWithGreyBg(this@CommitAuthApplicationActivity, "支付取消")
                        }
                    }

                    override fun onCallCarrierPay(p0: com.nearme.game.sdk.common.model.biz.PayInfo?, p1: Boolean) {
                        // Only shows a message. Nothing navigates on this path.
                        centerShowWithGreyBg(this@CommitAuthApplicationActivity, "运营商支付")
                    }
                }
            )
        }
    }

    /**
     * Builds the GameCenter order. Its id is the current millisecond time followed by a random
     * number from 0 to 999. It carries productSn and userId as JSON and gives the amount in cents.
     */
    private fun createOppoPayInfo(deposit: Deposit): com.nearme.game.sdk.common.model.biz.PayInfo {
        val user = UserUtil.getCurrentUser(this)
        var obj = JSONObject()
        obj["productSn"] = deposit.productSn!!
        obj["userId"] = user?.userId
        // Worked example: promotionPrice "30.5" becomes 30.5 * 100 = 3050. toInt truncates any
        // fraction that remains.
        val info = com.nearme.game.sdk.common.model.biz.PayInfo(
            System.currentTimeMillis().toString() + Random().nextInt(1000),
            obj.toString(),
            (deposit.promotionPrice!!.toDouble() * 100).toInt()
        )
        info.productDesc = deposit.productDesc
        info.productName = deposit.productDesc
        info.setUseCachedChannel(false)
        info.callbackUrl = "https://api.lovedating.example/notify/oppopay"
        return info
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvCommit -> {
                if (!FastClickUtil.isFastClick()) {
                    // Chooses the same route as event 24: GameCenter on "oppo", otherwise event 6
                    // delivered to onMessageEvent.
                    val result = AppsUtil.getChannelName(this)
                    if (result == "oppo") {
                        oppoPay()
                    } else {
                        EventBus.getDefault().post(MessageEvent(6, mPayInfo))
                    }
                }
            }
            R.id.tvWhyCharge -> {
                if (!FastClickUtil.isFastClick()) {
                    val dialog = ConfirmDialog()
                    dialog.setCancelable(false)
                    dialog.setConfirm("我知道了")
                    dialog.setMessage(
                        "1.\t本平台致力于打造100%真实安心的婚恋交友环境，" +
                                "通过收取基本的认证费用可以过滤掉大部分的酒托、饭托、微商等虚假用户。" +
                                "\n\n" +
                                "2.\t由于严格的审核机制需要耗费我们大量的人力成本，" +
                                "故收取一定的认证费用以确保我们平台的正常运营。"
                    )
                    dialog.setConfirmClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog.dismiss()
                        }
                    })
                    dialog.show(supportFragmentManager, "identityAuth")
                }
            }
            R.id.tvPromotion -> {
                if (!FastClickUtil.isFastClick()) {
                    // DialogUtil builds the promotion dialog from this activity.
                    DialogUtil.showPayOrCompleteMaterial(this)
                }
            }
        }
    }

    /*
    * 获取支付订单
    * */
    private fun getPayOrder(productSn: String?) {
        // With no auth token no request is sent, so both payment payloads stay null and only the
        // GameCenter route can pay.
        if (UserUtil.getAuthToken(this) != null) {
            val apiService = Request.Builder()
                .baseUrl("https://api.lovedating.example/")
                .create(ApiService::class.java)
            // The cast assumes getPublicParams returns a mutable map, so productSn can be added
            // before packaging.
            val params = ParamsUtil.getPublicParams(this) as MutableMap<String, Any?>
            params["productSn"] = productSn
            val body = ParamsUtil.packageParams(params)
            apiService.getPayOrder(UserUtil.getAuthToken(this)!!, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : io.reactivex.Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseBody) {
                        mDialog.dismiss()
                        // The response body is read once here. Reading it a second time would find
                        // it consumed.
                        val obj = JSON.parseObject(t?.string())
                        // Any code other than 200 only shows the server's message and leaves the
                        // earlier payloads unchanged.
                        if (200 == obj.getIntValue("code")) {
                            val data = JSON.parseObject(obj.getString("data"))
                            if (data.getString("wxpay") != null) {
                                mWechatPayInfo = JSON.parseObject(
                                    data.getString("wxpay"),
                                    WechatPayInfo::class.java
                                )
                            }
                            // Assigned even when absent, so a response without "alipay" clears a
                            // previous value.
                            mAlipayInfo = data.getString("alipay")
                        } else {
                            centerShow(this@CommitAuthApplicationActivity, obj.getString("message"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        mDialog.dismiss()
                        // For an HTTP error the raw error body is shown as the message. A null
                        // body throws at the assertion.
                        if (e is HttpException) {
                            val code = e.response().errorBody()?.string()
                            centerShowWithGreyBg(
                                this@CommitAuthApplicationActivity,
                                code!!
                            )
                        } else {
                            centerShowWithGreyBg(
                                this@CommitAuthApplicationActivity,
                                "似乎没网了，请检查您的网络设置"
                            )
                        }
                    }

                    override fun onComplete() {

                    }
                })
        }
    }


    /**
     * Runs on the main thread, so posts from the Alipay worker thread arrive here safely for UI
     * work.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventType) {
            1 -> {
                // Type 1 only closes this screen.
                finish()
            }
            7 -> {
                // Type 7 carries the result map posted from the Alipay thread below. Only
                // resultStatus "9000" leads to the main route, and any other value shows memo if
                // present.
                val info = event.data as Map<String, String>
                if (info["resultStatus"] == "9000") {
                    //认证保证金页面支付成功后复原
                    Handler().postDelayed({
                        ARouter.getInstance().build("/app/main")
                            .withString("/app/commitAuthApplication", "/app/commitAuthApplication")
                            .navigation()
                    }, 500)
                } else {
                    info["memo"]?.let { it.toast(this) }
                }
            }
            10 -> {
                // Type 10 opens the main route with no result check.
                Handler().postDelayed({
                    ARouter.getInstance().build( "/app/main")
                        .withString("/app/commitAuthApplication", "/app/commitAuthApplication").navigation()
                }, 500)
            }
            6 -> {
                // Type 6 switches on PayInfo.type: 2 means WeChat and 1 means Alipay. A null
                // payInfo or any other type does nothing.
                val payInfo = event.data as PayInfo?
                //支付
                when (payInfo?.type) {
                    2 -> {
                        if (null != mWechatPayInfo) {
                            // The request is built from the stored server order, and sendReq hands
                            // it to the WeChat client.
                            val msgApi = WXAPIFactory.createWXAPI(this, null)
                            val request = PayReq()
                            request.appId = "YOUR_WECHAT_APP_ID"
                            request.partnerId = mWechatPayInfo?.partnerid
                            request.prepayId = mWechatPayInfo?.prepayid
                            request.packageValue = mWechatPayInfo?.packageValue
                            request.nonceStr = mWechatPayInfo?.noncestr
                            request.timeStamp = mWechatPayInfo?.timestamp
                            request.sign = mWechatPayInfo?.sign
                            msgApi.sendReq(request)
                        }
                    }
                    1 -> {
                        if (null != mAlipayInfo) {
                            // payV2 blocks while the Alipay flow runs, so it runs on a new thread
                            // and reports back by posting event 7.
                            val runnable = Runnable {
                                // 构造PayTask 对象
                                val alipay = PayTask(this)
                                // 调用支付接口，获取支付结果
                                val result = alipay.payV2(mAlipayInfo, true)
                                EventBus.getDefault()
                                    .post(MessageEvent(7, result))
                            }
                            Thread(runnable).start()
                        }
                    }
                }
            }
            24 -> {
                // Type 24 starts payment the same way the commit button does, but without the
                // fast-click check.
                val result = AppsUtil.getChannelName(this)
                if (result == "oppo") {
                    oppoPay()
                } else {
                    EventBus.getDefault().post(MessageEvent(6, mPayInfo))
                }
            }
        }
    }

    // returns to the main page once the server reports a deposit status change
    private val messageObserver: Observer<CustomNotification> =
        Observer<CustomNotification> { message ->
            val data: JSONObject = JSON.parseObject(message.content)
            // Any other notification type is ignored.
            when (data.getString("type")) {
                "updateDepositStatus" -> {
                    // The new status is stored before navigating, so the main screen can read the
                    // updated value.
                    UserUtil.updateDepositStatus(
                        this,
                        data.getIntValue("depositStatus")
                    )
                    ARouter.getInstance().build("/app/main")
                        .withString("/app/commitAuthApplication", "/app/commitAuthApplication")
                        .navigation()
                }
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // Passing false removes the observer that initView registered with true.
        IMUtil.observeCustomNotification(messageObserver, false)
        EventBus.getDefault().unregister(this)
    }
}
