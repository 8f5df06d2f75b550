/*
 * Runs the VIP purchase screen. It lists the stored VIP products, and a tap on one records a
 * PayInfo for that product. On the "oppo" channel, payment goes straight through the OPPO
 * game-center SDK. On every other channel, the screen first requests an order from the server and
 * keeps the WeChat and Alipay payloads it returns. It then posts event 6 to itself, and the
 * handler for that event starts the chosen payment; the Alipay result comes back as event 7. The
 * EventBus registration in initView and the unregistration in onDestroy bracket all of this,
 * because the activity both posts and receives these events.
 */
package com.galridor.module_mine.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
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
import com.galridor.module_base.bean.PayInfo
import com.galridor.module_base.bean.Vip
import com.galridor.module_base.bean.WechatPayInfo
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.OpenVipAdapter

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Random

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OpenVIPActivity : BaseActivity() {


    /**
     * Created when an order request starts and dismissed in both onNext and onError, so the dialog
     * never outlives the request.
     */
    private var mDialog: LoadingDialog? = null
    override fun initLayout(): Int {

        return R.layout.activity_open_vip
    }

    /**
     * Set on every item click before either payment path runs, and re-posted as event 6 once the
     * order arrives; while it is still null, no event 6 is posted.
     */
    private var mPayInfo: PayInfo? = null

    override fun initView(savedInstanceState: Bundle?) {

        // Must happen before any payment starts, or the events 6 and 7 this activity posts to
        // itself would have no receiver.
        EventBus.getDefault().register(this)
        // A missing stored list becomes an empty one, so the list simply shows no rows.
        var dataList: MutableList<Vip> = UserUtil.getVipList(this)
            ?: mutableListOf()
        var user = UserUtil.getCurrentUser(this)
        // Shown only for vipStatus 1 or 2; a null user hides it.
        findViewById<TextView>(R.id.tv_vip_status).visibility =
            if (user?.vipStatus == 1 || user?.vipStatus == 2) View.VISIBLE else View.GONE
        var adapter = OpenVipAdapter(this, R.layout.item_open_vip, dataList).apply {
            setOnItemClickListener(object : OpenVipAdapter.OnItemClickListener{
                override fun onItemClick(v: View?, viewName: OpenVipAdapter.ViewName, position: Int) {
                    when (viewName) {
                        OpenVipAdapter.ViewName.PRACTISE -> {
                            var vip = data[position] as Vip
                            // A null price falls back to "0.00". The trailing 1 is the payment
                            // type, which later sends event 6 into the Alipay branch of
                            // onMessageEvent.
                            mPayInfo = PayInfo(
                                vip.price ?: "0.00",
                                vip.productName,
                                vip.productSn,
                                vip.promotionPrice,
                                1
                            )
                            // The channel name alone picks the payment route: the OPPO SDK pays
                            // directly, while any other channel needs a server order first.
                            if (AppsUtil.getChannelName(this@OpenVIPActivity) == "oppo") {
                                oppoPay(vip)
                            } else {
                                this@OpenVIPActivity.getPayOrder(vip.productSn)
                            }

                        }
                    }
                }

                override fun onItemLongClick(v: View?) {
                }
            })
        }
        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {

            }
        })
        // The divider, layout manager and adapter all go on the same RecyclerView looked up by id.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(
                this, DividerItemDecoration.VERTICAL)
        )
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

    }



    /**
     * oppo支付
     */
    private fun oppoPay(vip: Vip?) {
        // With no product, nothing is charged and no message is shown.
        if (vip == null) return

        GameCenterSDK.getInstance().doSinglePay(this,
            createOppoPayInfo(vip),
            object : SinglePayCallback {
                override fun onSuccess(s: String) {
                    // Event 4 is posted before finishing, exactly as on the Alipay success path,
                    // so both routes signal success the same way.
                    EventBus.getDefault().post(MessageEvent(4, null))

                    centerShowWithGreyBg(this@OpenVIPActivity, "支付成功")
                    finish()
                }

                override fun onFailure(s: String, i: Int) {
                    // Failure code 1004 is treated as a user cancel; every other code counts as a
                    // failed payment.
                    if (1004 != i) { //其他是支付失败
                        centerShowWithGreyBg(this@OpenVIPActivity, "支付失败")
                    } else {//用户取消
                        centerShowWithGreyBg(this@OpenVIPActivity, "支付取消")
                    }
                }

                override fun onCallCarrierPay(
                    payInfo: com.nearme.game.sdk.common.model.biz.PayInfo?,
                    b: Boolean,
                ) {
                    centerShowWithGreyBg(this@OpenVIPActivity, "运营商支付")
                }
            })


    }

    /**
     * oppo支付信息封装
     */
    private fun createOppoPayInfo(vip: Vip): com.nearme.game.sdk.common.model.biz.PayInfo {
        // Attaches the product serial and the user id as JSON extra data. A null user puts a null
        // userId into the JSON, while a null productSn throws.
        var user = UserUtil.getCurrentUser(this@OpenVIPActivity)
        var extra = JSONObject()
            .also {
                it["productSn"] = vip.productSn!!
                it["userId"] = user?.userId
            }
        // The order id joins the current milliseconds and a random 0–999 as text, not as a sum.
        // The amount is the promotion price times 100, turned into an Int: "12.00" becomes 1200. A
        // null promotion price throws.
        var info2P = com.nearme.game.sdk.common.model.biz.PayInfo(
            "" + System.currentTimeMillis() + Random().nextInt(1000),
            extra.toString(),
            (vip.promotionPrice!!.toDouble() * 100).toInt()
        )
        info2P.productDesc = vip.productName
        info2P.productName = vip.productName
        info2P.isUseCachedChannel = false
        info2P.callbackUrl = "https://api.app-host.example/notify/oppopay"
        return info2P
    }


    /**
     * Filled by getPayOrder and read by the event-6 handler. It is replaced only when the response
     * contains "wxpay", so an earlier value can remain.
     */
    private var mWechatPayInfo: WechatPayInfo? = null
    /**
     * Overwritten with the "alipay" field on every successful order, null included.
     */
    private var mAlipayInfo: String? = null
    private fun getPayOrder(productSn: String?) {
        var authToken =
            UserUtil.getAuthToken(this)
        // Without an auth token, the method returns before the dialog is shown.
        if (authToken == null) return

        // Touching outside cannot cancel the dialog, so the user waits for the request to finish.
        mDialog = LoadingDialog.Builder(this).cancelOutside(false)
            .setMessage("获取订单中...").create().apply { show() }
        var apiService = Request.Builder()
            .baseUrl("https://api.app-host.example/")
            .create(ApiService::class.java)
        // The shared public parameters gain productSn, and the whole set is packaged before it is
        // sent.
        var params = ParamsUtil.getPublicParams(this@OpenVIPActivity)
        params["productSn"] = productSn
        apiService.getPayOrder(
            authToken,
            ParamsUtil.packageParams(params)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: ResponseBody) {
                    mDialog?.dismiss()
                    // Success means the JSON field "code" equals 200. The "data" field is read as
                    // a string and parsed a second time.
                    var obj = JSONObject.parseObject(t.string())
                    if (obj.getIntValue("code") == 200) {
                        var data = JSONObject.parseObject(obj.getString("data"))
                        var wx = data.getString("wxpay")
                        if (wx != null) {
                            mWechatPayInfo =
                                JSONObject.parseObject(wx, WechatPayInfo::class.java)
                        }
                        var ali = data.getString("alipay")
                        mAlipayInfo = ali
                        mPayInfo?.let {
                            // The payment starts through the event bus rather than by a direct
                            // call, and onMessageEvent receives it on the main thread.
                            EventBus.getDefault().post(MessageEvent(6, it))
                        }
                    } else {
                        // For any other code, the server's "message" is shown as a toast.
                        obj.getString("message")
                            .toast(this@OpenVIPActivity)
                    }
                }

                override fun onError(e: Throwable) {
                    mDialog?.dismiss()
                    // For an HTTP error, the raw error body is shown; every other failure is
                    // reported as a network problem.
                    if (e is HttpException) {
                        var string =
                            e.response().errorBody()?.string()
                        centerShowWithGreyBg(this@OpenVIPActivity, string!!)
                    } else {
                        centerShowWithGreyBg(
                            this@OpenVIPActivity,
                            "似乎没网了，请检查您的网络设置"
                        )
                    }
                }

                override fun onComplete() {
                }

            })


    }


    /**
     * Receives events on the main thread. Only types 6 (start payment) and 7 (Alipay result) are
     * handled; all other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent.eventType) {

            6 -> {
                val payInfo = messageEvent.data as PayInfo?
                if (payInfo != null) {
                    when (payInfo.type) {
                        1 -> {  //支付宝支付
                            if (mAlipayInfo != null) {
                                // payV2 is called on a new thread. Its result travels back as
                                // event 7, and ThreadMode.MAIN delivers that event on the UI
                                // thread.
                                Thread {
                                    var result = PayTask(this@OpenVIPActivity)
                                        .payV2(mAlipayInfo, true)
                                    EventBus.getDefault().post(
                                        MessageEvent(
                                            7,
                                            result
                                        )
                                    )
                                }.start()
                            }
                        }
                        2 -> {//微信支付
                            if (mWechatPayInfo != null) {
                                // The payment request is built from the server's WeChat payload
                                // and handed to the WeChat API; this screen receives no result
                                // from it.
                                var api = WXAPIFactory.createWXAPI(
                                    this@OpenVIPActivity,
                                    null
                                )

                                var req: PayReq = PayReq().apply {
                                    appId = "YOUR_WECHAT_APP_ID"
                                    partnerId = mWechatPayInfo?.partnerid
                                    prepayId = mWechatPayInfo?.prepayid
                                    packageValue = mWechatPayInfo?.packageValue
                                    nonceStr = mWechatPayInfo?.noncestr
                                    timeStamp = mWechatPayInfo?.timestamp
                                    sign = mWechatPayInfo?.sign
                                }
                                api.sendReq(req)

                            }
                        }
                    }
                }
            }


            7 -> {
                var resultMap =
                    messageEvent.data as Map<String, String>
                // Only resultStatus "9000" counts as success, which posts event 4 and closes the
                // screen; otherwise the "memo" text is toasted if present.
                if (resultMap["resultStatus"] == "9000") {
                    EventBus.getDefault().post(MessageEvent(4, null))
                    centerShowWithGreyBg(this@OpenVIPActivity, "支付成功")
                    finish()
                } else {
                    resultMap["memo"]?.toast(this@OpenVIPActivity)
                }
            }


        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // 取消eventbus注册
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Opens this screen through its ARouter path, with no extras.
         */
        fun launch(
        ) {
            ARouter.getInstance().build("/module_mine/openVip").navigation()
        }
    }
}
