/*
 * Lets the user pick a gold-coin product from a locally stored list and pay for it through one of
 * three routes. On the "oppo" channel, a tap goes straight to the OPPO game-center SDK. On any
 * other channel, the tap first fetches a server order, which returns WeChat and Alipay parameters.
 * It then posts event 6 to this same activity over EventBus, and the handler dispatches by the pay
 * type to the WeChat or Alipay SDK. The Alipay result comes back as event 7 from a worker thread.
 * The pay info and the order parameters are kept in fields between these steps, so an order must
 * be fetched before either SDK call can run.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.galridor.module_base.bean.GoldCoin
import com.galridor.module_base.bean.PayInfo
import com.galridor.module_base.bean.WechatPayInfo
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.GoldCoinAdapter

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Random

import kotlinx.android.synthetic.main.activity_get_gold_coin.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Routed under the same path that launch() builds, so ARouter navigation reaches this screen.
 */
@Route(path = "/module_mine/getGoldCoin")
class GetGoldCoinActivity : BaseActivity() {

    /**
     * Created fresh in each getPayOrder call and dismissed in both onNext and onError.
     */
    private var mDialog: LoadingDialog? = null

    /**
     * Set on every item tap, before either pay route starts; event 6 carries this object.
     */
    private var mPayInfo: PayInfo? = null

    /**
     * Filled only when the order response has a non-null "wxpay" entry; it is never cleared, so a
     * later order without one keeps the older value.
     */
    private var mWechatPayInfo: WechatPayInfo? = null

    /**
     * Raw Alipay order string from the last successful order response; it is null when the
     * response lacks "alipay".
     */
    private var mAlipayInfo: String? = null

    companion object {

        /**
         * 跳转到获取金币页面
         */
        fun launch() {
            ARouter.getInstance()
                .build("/module_mine/getGoldCoin")
                .navigation()
        }

    }

    override fun initLayout(): Int {
        return R.layout.activity_get_gold_coin
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        // A null stored list becomes an empty one, so the screen shows no items instead of
        // failing.
        val data: MutableList<GoldCoin> = UserUtil.getGoldCoinList(this) ?: mutableListOf()

        val adapter = GoldCoinAdapter(this, R.layout.item_open_vip, data)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // 设置RecyclerView的item点击事件
        adapter.setOnItemClickListener(object : GoldCoinAdapter.OnItemClickListener {

            override fun onItemClick(
                v: View?,
                viewName: GoldCoinAdapter.ViewName,
                position: Int
            ) {
                // The tapped position indexes the adapter's own data, which is the list passed in
                // above.
                val goldCoin = adapter.data[position] as GoldCoin

                // A null promotion price becomes "0.00" in the first argument but stays null in
                // the fourth; the last argument 1 is what onMessageEvent later reads as the pay
                // type.
                mPayInfo = PayInfo(goldCoin.promotionPrice ?: "0.00",
                    goldCoin.productName,
                    goldCoin.productSn, goldCoin.promotionPrice, 1)
                // Only the exact channel name "oppo" bypasses the server order; every other
                // channel goes through getPayOrder.
                if (AppsUtil.getChannelName(this@GetGoldCoinActivity) == "oppo") {
                    oppoPay(goldCoin)
                } else {
                    getPayOrder(goldCoin.productSn)
                }
            }

            override fun onItemLongClick(v: View?) {}

        })
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {

            override fun onItemClick(position: Int) {
            }
        })
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * oppo支付
     */
    private fun oppoPay(goldCoin: GoldCoin?) {
        if (goldCoin != null) {
            // Only success finishes the screen; failure and carrier pay only show a message, so
            // the user stays on the list.
            GameCenterSDK.getInstance().doSinglePay(this, createOppoPayInfo(goldCoin),
                object : SinglePayCallback {

                    override fun onSuccess(s: String?) {
                        // Event 4 is posted before finishing, the same as on the Alipay success
                        // path below.
                        EventBus.getDefault().post(MessageEvent(4, null))
                        centerShowWithGreyBg(this@GetGoldCoinActivity, "支付成功")
                        finish()
                    }

                    override fun onFailure(s: String?, i: Int) {
                        // Failure code 1004 is shown as a cancellation; every other code is shown
                        // as a payment failure.
                        if (1004 != i) {
                            // 支付失败
                            centerShowWithGreyBg(this@GetGoldCoinActivity, "支付失败")
                        } else {
                            // 取消支付
                            centerShowWithGreyBg(this@GetGoldCoinActivity, "支付取消")
                        }
                    }

                    override fun onCallCarrierPay(info: com.nearme.game.sdk.common.model.biz.PayInfo?, b: Boolean) {
                        centerShowWithGreyBg(this@GetGoldCoinActivity, "运营商支付")
                    }
                })
        }
    }


    /**
     * oppo支付订单
     */
    private fun createOppoPayInfo(goldCoin: GoldCoin): com.nearme.game.sdk.common.model.biz.PayInfo {

        val loginUser = UserUtil.getCurrentUser(this)

        val extrasParams = JSONObject()
        // Both productSn and promotionPrice are forced with !!, so a product missing either throws
        // a NullPointerException here before the SDK is called.
        extrasParams["productSn"] = goldCoin.productSn!!
        // The user id is null when no current user is stored, and the extras JSON still carries
        // the key.
        extrasParams["userId"] = loginUser?.userId

        // 金额以分为单位
        val info = com.nearme.game.sdk.common.model.biz.PayInfo(
            "" + System.currentTimeMillis() + Random().nextInt(1000),
            extrasParams.toString(),
            Math.round(goldCoin.promotionPrice!!.toDouble() * 100).toInt())
        info.productDesc = goldCoin.productName
        info.productName = goldCoin.productName
        info.useCachedChannel = false
        info.callbackUrl = "https://api.app.example/notify/oppopay"
        return info
    }

    private fun getPayOrder(productSn: String?) {

        // 用户Token
        val token = UserUtil.getAuthToken(this)
        // Without a token nothing happens: no dialog is shown and no request is sent.
        if (token == null) {
            return
        }

        // 弹出加载中loading
        mDialog = LoadingDialog.Builder(this)
            .cancelOutside(false)
            .setMessage("获取订单中...")
            .create()
        mDialog?.show()

        val apiService: ApiService = Request.Builder()
            .baseUrl("https://api.app.example/")
            .create(ApiService::class.java)

        // The public parameters get productSn added, and packageParams turns the map into the
        // request body.
        val mapParam = ParamsUtil.getPublicParams(this)
        mapParam["productSn"] = productSn

        // Runs the network call on the IO scheduler and delivers results on the main thread, so
        // the dialog and toasts are touched only on the UI thread.
        apiService.getPayOrder(token, ParamsUtil.packageParams(mapParam))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Observer<ResponseBody> {
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: ResponseBody) {
                        mDialog?.dismiss()
                        // fastjson's getIntValue returns 0 when "code" is missing, which falls
                        // into the error-message branch.
                        val object1 = JSON.parseObject(t.string())
                        val itemCode = object1.getIntValue("code")
                        // 请求成功
                        if (itemCode == 200) {
                            val data = JSON.parseObject(object1.getString("data"))
                            val wxpay = data.getString("wxpay")
                            if (wxpay != null) {
                                mWechatPayInfo =
                                    JSON.parseObject(wxpay, WechatPayInfo::class.java)
                            }
                            mAlipayInfo = data.getString("alipay")
                            // mPayInfo was set by the item tap that led here; posting event 6
                            // hands it to onMessageEvent below.
                            mPayInfo?.let {
                                EventBus.getDefault().post(MessageEvent(6, it))
                            }
                        } else {
                            object1.getString("message")
                                .toast(this@GetGoldCoinActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        mDialog?.dismiss()
                        // For HTTP errors, the raw error body text is shown as the message; any
                        // other throwable is reported as a network problem.
                        if (e is HttpException) {
                            val body = (e as HttpException).response()
                                .errorBody()

                            val message = if (body != null) {
                                val data = body.string()
                                data
                            } else null

                            centerShowWithGreyBg(this@GetGoldCoinActivity, message!!)
                        } else {
                            centerShowWithGreyBg(
                                this@GetGoldCoinActivity,
                                "似乎没网了，请检查您的网络设置"
                            )
                        }
                    }

                }
            )

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventType) {
            6 -> {
                // The data is cast to a nullable PayInfo, so an event without data is ignored.
                val payInfo = event.data as PayInfo?
                payInfo?.let {
                    when (it.type) {
                        // 支付宝支付
                        1 -> {
                            mAlipayInfo?.let {
                                // payV2 blocks until the Alipay flow ends, so it runs on a new
                                // thread. Its result map is posted as event 7, which this
                                // subscriber receives back on the main thread.
                                Thread {
                                    val alipay = PayTask(this)
                                    val result = alipay.payV2(mAlipayInfo, true)
                                    EventBus.getDefault()
                                        .post(MessageEvent(7, result))
                                }.start()
                            }
                        }
                        // 微信支付
                        2 -> {
                            // Wechat pay runs only when the last order response included "wxpay";
                            // the request fields are copied one to one from that response.
                            mWechatPayInfo?.let {
                                // 第二个参数是APPID
                                val msgApi = WXAPIFactory.createWXAPI(this, null)

                                val request = PayReq()
                                // 应用ID
                                request.appId = "YOUR_WECHAT_APP_ID"
                                // 商户号
                                request.partnerId = mWechatPayInfo?.partnerid
                                // 预支付交易会话ID
                                request.prepayId = mWechatPayInfo?.prepayid
                                // 扩展字段
                                request.packageValue = mWechatPayInfo?.packageValue
                                // 随机字符串
                                request.nonceStr = mWechatPayInfo?.noncestr
                                // 时间戳
                                request.timeStamp = mWechatPayInfo?.timestamp
                                // 签名
                                request.sign = mWechatPayInfo?.sign
                                // sendReq only opens WeChat; this activity does not receive the
                                // WeChat result through this method.
                                msgApi.sendReq(request)
                            }
                        }
                        else -> {}
                    }
                }
            }
            7 -> {
                // The map is the one payV2 returned and was posted as event 7 above.
                val resultMap = event.data as Map<String, String>
                val resultStatus = resultMap["resultStatus"]

                // 判断resultStatus 为"9000"则代表支付成功
                if (resultStatus == "9000") {
                    EventBus.getDefault().post(MessageEvent(4, null))
                    centerShowWithGreyBg(this@GetGoldCoinActivity, "支付成功")
                    finish()
                } else {
                    // Any status other than success shows the memo text, if there is one, and
                    // keeps the screen open.
                    resultMap["memo"]?.toast(this)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so the destroyed activity no longer receives
        // events 6 and 7.
        EventBus.getDefault().unregister(this)
    }
}
