/*
 * Runs the paid authentication-application screen. On start it fetches the app config, reads the
 * deposit product from it, shows the original and promotion prices, and prepares payment. Outside
 * the oppo channel it then requests a server pay order, and keeps that order's Alipay string and
 * WeChat parameters in fields until the user taps pay. On the oppo channel it keeps the deposit
 * and pays through the game center SDK instead. Taps, payment starts and payment results travel as
 * EventBus events to this activity's own subscriber, so initView must register before any event is
 * posted, and onDestroy unregisters it.
 */
package com.galridor.module_mine.activity

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.SinglePayCallback
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.Deposit
import com.galridor.module_base.bean.MemberRecharge
import com.galridor.module_base.bean.PayInfo
import com.galridor.module_base.bean.WechatPayInfo
import com.galridor.module_base.dialog.ConfirmDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Random

import kotlinx.android.synthetic.main.activity_auth_apply.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The route path here matches the string that launch builds, and other code opens this screen
 * through it.
 */
@Route(path = "/module_mine/authApply")
class AuthApplyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created and shown only inside allConfig's token branch. allConfig dismisses it on error, on
     * a non-200 code or on the oppo channel; otherwise getPayOrder dismisses it, so the dialog
     * stays up across both requests.
     */
    private lateinit var mDialog: LoadingDialog
    /**
     * Filled from the wxpay object of the pay-order response and null until then, in which case a
     * WeChat pay event does nothing.
     */
    private var mWechatPayInfo: WechatPayInfo? = null
    /**
     * Raw Alipay order string from the pay-order response, passed unchanged to PayTask.payV2;
     * while it is null an Alipay event is ignored.
     */
    private var mAlipayInfo: String? = null
    /**
     * Built from the deposit when the config loads and sent as the payload of event 6 on tap; a
     * tap before then posts null and no payment starts.
     */
    private var mPayInfo: PayInfo? = null
    /**
     * Set only on the oppo channel; oppoPay does nothing while it is null.
     */
    private var mDeposit: Deposit? = null

    override fun initLayout(): Int = R.layout.activity_auth_apply

    override fun initView(savedInstanceState: Bundle?) {

        EventBus.getDefault().register(this)
        // Replaces the paint flags with the strike-through flag so the original price is drawn
        // crossed out.
        tv_original_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        tvOpenSoon.setOnClickListener(this)
        tvWhyFeeCharge.setOnClickListener(this)

        allConfig()
    }

    @SuppressLint("CheckResult")
    private fun allConfig() {

        // Nothing is requested without an auth token, and in that case the loading dialog is never
        // created.
        UserUtil.getAuthToken(this)?.let {
            mDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("加载中...")
                    .create()
            mDialog.show()

            val apiService = Request.Builder()
                    .baseUrl("https://api.dating-app.example/")
                    .create(ApiService::class.java)
            val map = ParamsUtil.getPublicParams(this)
            // Public params are gathered first and then packaged into the form the API call takes.
            val params = ParamsUtil.packageParams(map)

            apiService.allConfig(it, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(responseBody: ResponseBody) {

                            // The body is read as text and parsed with fastjson; only code 200
                            // counts as success, and any other code shows the server's message.
                            val json = JSON.parseObject(responseBody.string())
                            if (json.getIntValue("code") == 200) {
                                val data = json.getString("data")
                                if (!TextUtils.isEmpty(data)) {
                                    val jsonData = JSON.parseObject(data)
                                    val memberRechargeStr = jsonData.getString("memberRecharge")
                                    val memberRecharge = JSON.parseObject(memberRechargeStr, MemberRecharge::class.java)
                                    // The parsed recharge config is cached under the key
                                    // memberRecharge before the screen uses it.
                                    CacheUtil.putObject(this@AuthApplyActivity, "memberRecharge", memberRecharge)
                                    memberRecharge?.let {
                                        val deposit = it.deposit
                                        deposit?.let {
                                            tv_original_price.text = "原价：¥${it.price}"
                                            tv_promotion_price.text = "限时特价优惠：¥${it.promotionPrice}"
                                        }
                                        // The promotion price, not the original price, goes into
                                        // the pay info that is sent when the user taps to pay.
                                        mPayInfo = PayInfo(deposit?.promotionPrice!!, null, deposit.productSn, deposit.promotionPrice!!, 1)
                                        // The oppo channel pays through the game center SDK, so no server order is needed
                                        if (AppsUtil.getChannelName(this@AuthApplyActivity) == "oppo") {
                                            mDeposit = deposit
                                            mDialog.dismiss()
                                        } else {
                                            // Other channels need a server order, and the loading
                                            // dialog stays open until getPayOrder gets a response
                                            // or an error.
                                            getPayOrder(deposit.productSn)
                                        }
                                        val tipStr = "已有99%的单身优质人士已支付加入"
                                        val ss = SpannableString(tipStr)
                                        val color = ContextCompat.getColor(this@AuthApplyActivity, R.color.color_dda658)
                                        // Span indices 2 to 5 cover characters 2, 3 and 4 of the
                                        // tip, the "99%" part, which are drawn in the accent
                                        // colour.
                                        ss.setSpan(ForegroundColorSpan(color), 2, 5, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                                        tv_tips.text = ss
                                    }
                                }
                            } else {
                                mDialog.dismiss()
                                val msg = json.getString("message")
                                toast(msg, this@AuthApplyActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            mDialog.dismiss()
                            // An HTTP error shows the raw error body from the server, and any
                            // other throwable is reported as a network failure.
                            if (e is HttpException) {
                                val errorMsg = e.response().errorBody()?.string()
                                centerShowWithGreyBg(this@AuthApplyActivity, errorMsg!!)
                            } else {
                                centerShowWithGreyBg(this@AuthApplyActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.tvOpenSoon -> {
                // Taps that FastClickUtil flags as too quick are ignored.
                if (!FastClickUtil.isFastClick()) {
                    if (AppsUtil.getChannelName(this) == "oppo") {
                        oppoPay()
                    } else {
                        // The pay info goes out as event 6 and comes back to onMessageEvent on the
                        // main thread, which picks Alipay or WeChat by its type.
                        EventBus.getDefault().post(MessageEvent(6, mPayInfo))
                    }
                }
            }

            R.id.tvWhyFeeCharge -> {

                if (!FastClickUtil.isFastClick()) {
                    showAuthDialog()
                }
            }

        }
    }

    private fun showAuthDialog() {
        val dialog = ConfirmDialog()

        var message = "1.\t本平台致力于打造100%真实安心的婚恋交友环境，通过收取基本的认证费用可以过滤掉大部分的酒托、饭托、微商等虚假用户。\n"
        message += "2.\t由于严格的审核机制需要耗费我们大量的人力成本，故收取一定的认证费用以确保我们平台的正常运营。\n"

        dialog.setMessage(message)
        dialog.setConfirm("我知道了")
        // Not cancelable, so back presses and outside taps leave it open, and only the confirm
        // button dismisses it.
        dialog.isCancelable = false
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "auth")
    }

    private fun oppoPay() {

        mDeposit?.let {
            // The SDK gets the pay info built from the stored deposit and reports the outcome
            // through the callback below.
            GameCenterSDK.getInstance().doSinglePay(this, createOppoPayInfo(it), object : SinglePayCallback {
                override fun onSuccess(p0: String?) {
                    // A Handler made without a looper binds to the looper of the thread running
                    // this callback. After 500 ms it opens the main route with an extra whose key
                    // and value are both the commit-application path.
                    Handler().postDelayed({
                        ARouter.getInstance().build("/app/main")
                                .withString("/app/commitAuthApplication", "/app/commitAuthApplication").navigation()
                    }, 500)
                }

                override fun onFailure(p0: String?, p1: Int) {
                    // Any failure code other than 1004 shows the failure message, and 1004 shows
                    // the cancel message.
                    if (1004 != p1) {
                        centerShowWithGreyBg(this@AuthApplyActivity, "支付失败")
                    } else {
                        centerShowWithGreyBg(this@AuthApplyActivity, "支付取消")
                    }
                }

                override fun onCallCarrierPay(p0: com.nearme.game.sdk.common.model.biz.PayInfo?, p1: Boolean) {
                    centerShowWithGreyBg(this@AuthApplyActivity, "运营商支付")
                }
            })
        }
    }

    /**
     * Converts the deposit into the game center SDK's own PayInfo type, which is distinct from the
     * app's PayInfo imported above.
     */
    private fun createOppoPayInfo(deposit: Deposit): com.nearme.game.sdk.common.model.biz.PayInfo {
        val currentUser = UserUtil.getCurrentUser(this)
        val realCallBackInfo = JSONObject()
        // Product serial and user id are packed into a JSON object whose string form becomes the
        // second PayInfo argument.
        realCallBackInfo["productSn"] = deposit.productSn!!
        realCallBackInfo["userId"] = currentUser?.userId
        // The order id is the current millisecond time followed by a random number from 0 to 999,
        // so 1234567890123 and 42 give 123456789012342. The amount is the promotion price in
        // cents, truncated by toInt, so 12.5 becomes 1250.
        val payInfo = com.nearme.game.sdk.common.model.biz.PayInfo(System.currentTimeMillis().toString() + Random().nextInt(1000), realCallBackInfo.toString(), (deposit.promotionPrice!!.toDouble() * 100).toInt())
        payInfo.productDesc = deposit.productDesc
        payInfo.productName = deposit.productDesc
        payInfo.setUseCachedChannel(false)
        // The SDK is given this server endpoint as the payment's callback URL.
        payInfo.callbackUrl = "https://api.dating-app.example/notify/oppopay"
        return payInfo
    }

    @SuppressLint("CheckResult")
    private fun getPayOrder(productSn: String?) {

        UserUtil.getAuthToken(this)?.let { authToken ->

            val apiService = Request.Builder()
                    .baseUrl("https://api.dating-app.example/")
                    .create(ApiService::class.java)
            val map = ParamsUtil.getPublicParams(this@AuthApplyActivity)
            // productSn is added to the public params before packaging, so the order request
            // carries the deposit's product serial.
            map["productSn"] = productSn
            val params = ParamsUtil.packageParams(map)

            val token = UserUtil.getAuthToken(this)

            apiService.getPayOrder(token!!, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(t: ResponseBody) {

                            // This response ends the startup load on non-oppo channels, so the
                            // dialog opened in allConfig is closed first, whatever the code.
                            mDialog.dismiss()
                            val json = JSON.parseObject(t.string())
                            if (json.getIntValue("code") == 200) {
                                val data = JSON.parseObject(json.getString("data"))
                                val wxpay = data.getString("wxpay")
                                // When wxpay is absent the WeChat info keeps its earlier value,
                                // while the Alipay string is always overwritten and may become
                                // null.
                                if (wxpay != null) {
                                    mWechatPayInfo = JSON.parseObject(wxpay, WechatPayInfo::class.java)
                                }
                                mAlipayInfo = data.getString("alipay")
                            } else {
                                val msg = json.getString("message")
                                toast(msg, this@AuthApplyActivity)
                            }

                        }

                        override fun onError(e: Throwable) {
                            mDialog.dismiss()
                            if (e is HttpException) {
                                val errorMsg = e.response().errorBody()?.string()
                                centerShowWithGreyBg(this@AuthApplyActivity, errorMsg!!)
                            } else {
                                centerShowWithGreyBg(this@AuthApplyActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    /**
     * EventBus delivers here on the main thread whatever thread posted the event, which lets the
     * Alipay worker's event 7 update the UI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventType) {

            6 -> {

                // A null payload, as posted before the config has loaded, skips payment.
                val payInfo = event.data as PayInfo?

                payInfo?.let {

                    when (payInfo.type) {

                        1 -> {
                            mAlipayInfo?.let {
                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread, and its result map is posted as event 7 instead of being
                                // handled here.
                                Thread(Runnable {
                                    val payTask = PayTask(this@AuthApplyActivity)
                                    val result = payTask.payV2(mAlipayInfo, true)
                                    EventBus.getDefault().post(MessageEvent(7, result))
                                }).start()
                            }
                        }

                        2 -> {
                            mWechatPayInfo?.let {
                                // Each request field is copied from the stored WeChat order, and
                                // sendReq hands the request to the WeChat app; this method does
                                // not handle the result.
                                val iwxapi = WXAPIFactory.createWXAPI(this@AuthApplyActivity, null)
                                val req = PayReq()
                                req.appId = "YOUR_WECHAT_APP_ID"
                                req.partnerId = mWechatPayInfo?.partnerid
                                req.prepayId = mWechatPayInfo?.prepayid
                                req.packageValue = mWechatPayInfo?.packageValue
                                req.nonceStr = mWechatPayInfo?.noncestr
                                req.timeStamp = mWechatPayInfo?.timestamp
                                req.sign = mWechatPayInfo?.sign
                                iwxapi.sendReq(req)
                            }
                        }

                        else -> {}
                    }
                }

            }

            7 -> {

                // Event 7 carries the result map from payV2.
                val result = event.data as Map<String, String>

                result?.let {
                    // Only resultStatus 9000 closes the screen, after 500 ms; any other status
                    // shows the memo text when the map has one.
                    if (it["resultStatus"] == "9000") {
                        Handler().postDelayed({
                            finish()
                        }, 500)
                    } else {

                        it["memo"]?.let {
                            toast(it, this@AuthApplyActivity)
                        }
                    }
                }
            }

            // Event 10 closes the screen after the same 500 ms delay; nothing in this class posts
            // it.
            10 -> {

                Handler().postDelayed({
                    finish()
                }, 500)
            }

        }
    }

    companion object {
        /**
         * Opens this screen through the router path declared on the class.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/authApply").navigation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in initView, so EventBus stops delivering events to this
        // destroyed activity and stops holding it.
        EventBus.getDefault().unregister(this)
    }

}
