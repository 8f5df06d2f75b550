/*
 * Shows a paid add-on service offer and takes payment for it. `initView` reads the cached product,
 * fills the price labels and builds `mPayInfo`. On the "oppo" channel it keeps the product for a
 * `GameCenterSDK` single pay; on other channels it asks the server for a pay order and stores the
 * `wxpay` and `alipay` payloads. On other channels, tapping `tvOpenSoon` posts event 6 carrying
 * `mPayInfo`, and this activity, registered on EventBus, handles it in `onMessageEvent` by
 * starting a `PayTask` or sending a `PayReq`. The `PayTask` result comes back to the same handler
 * as event 7.
 */
package com.galridor.module_mine.activity

import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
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
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.PayInfo
import com.galridor.module_base.bean.Product
import com.galridor.module_base.bean.WechatPayInfo
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.AppsUtil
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

import kotlinx.android.synthetic.main.activity_increment_service.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/module_mine/incrementService")
class IncrementServiceActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set only on the "oppo" channel; while it is null, `oppoPay` does nothing.
     */
    private var mProduct: Product? = null
    /**
     * Filled by a successful `getPayOrder` response; while it is null, type 1 of event 6 does
     * nothing.
     */
    private var mAlipayInfo: String? = null
    /**
     * Filled only when the order response contains `wxpay`; while it is null, type 2 of event 6
     * does nothing.
     */
    private var mWechatPayInfo: WechatPayInfo? = null
    /**
     * Shown while the order request runs and dismissed in both `onNext` and `onError`.
     */
    private var mDialog: LoadingDialog? = null
    /**
     * Built only when the product has a promotion price; otherwise a tap on a non-oppo channel
     * posts no event.
     */
    private var mPayInfo: PayInfo? = null

    companion object{
        fun launch() {
            ARouter.getInstance()
                    .build("/module_mine/incrementService")
                    .navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_increment_service
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registration must come before any event is posted from a click or the pay thread, or
        // `onMessageEvent` would miss it; `onDestroy` undoes it.
        EventBus.getDefault().register(this)
        // With no cached product, the price labels stay unset and no order is requested.
        UserUtil.getProduct(this)?.let { product ->
            val str = "${product.memberBuyNum}的单身真橙人士已支付加入"
            val spannableString = SpannableString(str)
            val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_d0b587))
            // The span covers only the digits of `memberBuyNum`; for 1234 it colors characters 0
            // to 4 of the text.
            spannableString.setSpan(foregroundColorSpan, 0, product.memberBuyNum.toString().length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvMemberCount.text = spannableString
            tvOriginalPrice.text = "原价：¥${product.andridPrice}"
            // Assigning `flags` replaces any flags already on the paint with strike-through alone.
            tvOriginalPrice.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tvDiscountPrice.text = "限时特价优惠：¥${product.andridPromotionPrice}"
            product.andridPromotionPrice?.let { price ->
                mPayInfo = PayInfo(product.andridPrice!!, null, product.productSn, product.andridPromotionPrice, 1)
            }
            //如果是oppo渠道，则走欧珀的支付
            if (AppsUtil.getChannelName(this) == "oppo") {
                mProduct = product
            } else {
                // The order is fetched at startup so the pay payloads are ready before the user
                // taps.
                getPayOrder(product.productSn)
            }
        }

        UserUtil.getAccountInfo(this)?.let {
            // An `addedStatus` of 0 picks the first word; any other value picks the second.
            tvAuthStatus.text = "您${
            if (it.addedStatus == 0) {
                "未"
            } else {
                "已"
            }
            }完成增值服务"
        }

        // Taps go through `DotOnclickListener`, which receives this activity as the listener, so
        // they end up in `onClick` below.
        tvOpenSoon.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tvOpenSoon -> {
                //如果是oppo渠道，则走欧珀的支付
                if (!FastClickUtil.isFastClick()) {
                    if (AppsUtil.getChannelName(this) == "oppo") {
                        oppoPay()
                    } else {
                        if (mPayInfo != null) {
                            // The event reaches every registered subscriber, including this
                            // activity's `onMessageEvent`, which runs on the main thread.
                            EventBus.getDefault().post(MessageEvent(6, mPayInfo))
                        }
                    }
                }
            }
        }
    }

    /**
     * oppo支付
     */
    private fun oppoPay() {
        mProduct?.let { product ->
            val payInfo = createOppoPayInfo(product)
            // The SDK reports the outcome through these callbacks. Only `onSuccess` closes the
            // activity.
            GameCenterSDK.getInstance().doSinglePay(this, payInfo, object : SinglePayCallback {
                override fun onCallCarrierPay(
                    carrierPayInfo: com.nearme.game.sdk.common.model.biz.PayInfo?,
                    isCarrier: Boolean
                ) {
                    centerShowWithGreyBg(this@IncrementServiceActivity, "运营商支付")
                }

                override fun onSuccess(resultMsg: String?) {
                    centerShowWithGreyBg(this@IncrementServiceActivity, "支付成功")
                    finish()
                }

                override fun onFailure(resultMsg: String, resultCode: Int) {
                    // A result code of 1004 is shown as a cancellation; any other failure code is
                    // shown as a failure, and the activity stays open.
                    if (1004 != resultCode) {
                        centerShowWithGreyBg(this@IncrementServiceActivity, "支付失败")
                    } else {
                        centerShowWithGreyBg(this@IncrementServiceActivity, "支付取消")
                    }
                }
            })
        }
    }

    private fun createOppoPayInfo(product: Product): com.nearme.game.sdk.common.model.biz.PayInfo {
        val user = UserUtil.getCurrentUser(this)
        //CP设置并检索订单全局 ID，具备唯一性，且不能包含特殊字符。
        val currentTimeMillis = System.currentTimeMillis()
        val random: Random = Random()
        // The order id is the current millis followed by a random number from 0 to 999 with no
        // padding. For example, 1234567890123 and 42 give "123456789012342", so ids can differ in
        // length.
        val partnerOrder = "" + currentTimeMillis + random.nextInt(1000)
        /**
         * 透传字段（用于存放 cp 相关参数信息）
         */
        val attach = JSONObject()
        // The `!!` throws if the product has no `productSn`.
        attach["productSn"] = product.productSn!!
        attach["userId"] = user?.userId
        // Converts the price to the smallest unit. For "9.9", the product is 990.0000000000001,
        // which `Math.round` turns into 990.
        val moneyAmount = product.andridPromotionPrice!!.toDouble() * 100
        val payInfo = com.nearme.game.sdk.common.model.biz.PayInfo(partnerOrder, attach.toString(), Math.round(moneyAmount).toInt())
        payInfo.productDesc = product.productDesc
        payInfo.productName = product.productDesc
        payInfo.isUseCachedChannel = false
        payInfo.callbackUrl = "https://api.sample-host.example/notify/oppopay"
        return payInfo
    }

    private fun getPayOrder(productSn: String?) {
        val token = UserUtil.getAuthToken(this)
        // With no token, no dialog is shown and no request is sent.
        token?.let {
            mDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("获取订单中...")
                    .create()
            mDialog?.show()
            val apiService = Request.Builder()
                    .baseUrl("https://api.sample-host.example/")
                    .create(ApiService::class.java)
            // The common parameters are cast to a mutable map so `productSn` can be added before
            // the map is packaged.
            val params = ParamsUtil.getPublicParams(this) as MutableMap<String, Any?>
            params["productSn"] = productSn
            // The request runs on the IO scheduler, and the callbacks run on the main thread,
            // where they may touch the dialog and the fields.
            apiService.getPayOrder(token, ParamsUtil.packageParams(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(response: ResponseBody) {
                            mDialog?.dismiss()
                            // `string()` consumes the response body, so it is read only once here.
                            val responseObj = JSON.parseObject(response.string())
                            val code = responseObj.getIntValue("code")
                            // Only code 200 fills the payload fields. If `alipay` is absent,
                            // `mAlipayInfo` becomes null.
                            if (code == 200) {
                                val data = responseObj.getString("data")
                                val payData = JSON.parseObject(data)
                                val wechatPayOrder = payData.getString("wxpay")
                                if (wechatPayOrder != null) {
                                    mWechatPayInfo = JSON.parseObject(wechatPayOrder, WechatPayInfo::class.java)
                                }
                                mAlipayInfo = payData.getString("alipay")
                            } else {
                                // Any other code shows the server's `message` as a toast.
                                val msg = responseObj.getString("message")
                                msg.toast(this@IncrementServiceActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            mDialog?.dismiss()
                            // For HTTP errors the raw error body is shown, and the `!!` throws if
                            // the body is null. Every other error shows the network message.
                            if (e is HttpException) {
                                val body = e.response().errorBody()
                                centerShowWithGreyBg(this@IncrementServiceActivity, body?.string()!!)
                            } else {
                                centerShowWithGreyBg(this@IncrementServiceActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }
                    })
        }
    }

    /**
     * `MAIN` makes event 7, which is posted from the worker thread, arrive on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: MessageEvent) {
        when(message.eventType) {
            6 -> {
                (message.data as PayInfo?)?.let {
                    when(it.type) {
                        1 -> {
                            mAlipayInfo?.let {
                                // `payV2` is run on a new thread and its result map is posted back
                                // as event 7.
                                Thread {
                                    val alipay = PayTask(this)
                                    val result = alipay.payV2(mAlipayInfo, true)
                                    EventBus.getDefault().post(MessageEvent(7, result))
                                }.start()
                            }
                        }
                        2 -> {
                            mWechatPayInfo?.let {
                                // The request fields are copied one by one from the stored `wxpay`
                                // order.
                                val wxApi = WXAPIFactory.createWXAPI(this, null)
                                val request = PayReq().apply {
                                    appId = "YOUR_WECHAT_APP_ID"
                                    partnerId = mWechatPayInfo?.partnerid
                                    prepayId = mWechatPayInfo?.prepayid
                                    packageValue = mWechatPayInfo?.packageValue
                                    nonceStr = mWechatPayInfo?.noncestr
                                    timeStamp = mWechatPayInfo?.timestamp
                                    sign = mWechatPayInfo?.sign
                                }
                                wxApi.sendReq(request)
                            }
                        }
                        else -> {}
                    }
                }
            }
            // Carries the result map from `payV2`. Status "9000" counts as success and closes the
            // activity; any other status shows `memo` if it is present.
            7 -> {
                (message.data as Map<String, String>).let { result ->
                    if (result["resultStatus"] == "9000") {

                        centerShowWithGreyBg(this@IncrementServiceActivity, "支付成功")
                        finish()
                    } else {
                        result["memo"]?.toast(this@IncrementServiceActivity)
                    }
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops events posted later, such as a late event 7, from reaching this
        // destroyed activity.
        EventBus.getDefault().unregister(this)
    }
}
