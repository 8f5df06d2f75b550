/*
 * Receives WeChat Pay callbacks and shows their outcome. initView creates the IWXAPI and hands the
 * launching intent to handleIntent, which calls back onReq or onResp; onNewIntent repeats this for
 * a reused instance. onResp reacts only to pay responses with codes 0, -1 or -2. For those it
 * shows a message and starts a countdown that ends in onBackPressed.
 */
package com.galridor.love.vip.wxapi

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import androidx.core.content.ContextCompat
import com.jaeger.library.StatusBarUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.util.centerShowWithGreyBg
import kotlinx.android.synthetic.main.wechat_pay_result.*
import org.greenrobot.eventbus.EventBus

class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null
    /**
     * apply returns the layout id unchanged; its block only sets a white status bar at the moment
     * the layout is requested.
     */
    override fun initLayout() = R.layout.wechat_pay_result.apply {
        StatusBarUtil.setColor(this@WXPayEntryActivity, ContextCompat.getColor(this@WXPayEntryActivity, R.color.white))
    }

    override fun initView(savedInstanceState: Bundle?) {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")

        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the callback being handled.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null) {
            if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                // Any other error code is ignored, leaving the page without result text or a
                // countdown.
                when (resp.errCode) {
                    0 -> {
                        // Only a successful payment posts an event to subscribers.
                        EventBus.getDefault().post(MessageEvent(10, null))
                        tvPayResult.text = "支付成功"
                        centerShowWithGreyBg(this, "支付成功")
                        countDownAndClosePage()
                    }
                    -1 -> {
                        tvPayResult.text = "支付错误"
                        centerShowWithGreyBg(this, "支付错误")
                        countDownAndClosePage()
                    }
                    -2 -> {
                        tvPayResult.text = "用户取消"
                        centerShowWithGreyBg(this, "用户取消")
                        countDownAndClosePage()
                    }
                    else -> {
                    }
                }
            }
        }
    }

    private fun countDownAndClosePage() {
        // Runs four seconds in one-second ticks; each call starts its own timer, and none is
        // cancelled.
        object : CountDownTimer(4 * 1000, 1000) {
            override fun onFinish() {
                tvMessage.text = "0s后自动返回等我的账户页面"
                onBackPressed()
            }

            override fun onTick(p0: Long) {
                // Integer division truncates the remaining milliseconds, so 2999 shows as 2s.
                val showMessageStr = "${p0 / 1000}s后自动返回等我的账户页面"
                tvMessage.text = showMessageStr
            }
        }.start()
    }
}
