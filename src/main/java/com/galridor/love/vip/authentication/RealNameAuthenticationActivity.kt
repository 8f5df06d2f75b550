/*
 * Runs real-name verification. The button checks the name and card-number input, shows a loading
 * dialog that cannot be dismissed and sends both values in an idAuthentication request. On
 * success, the returned certifyUrl is encoded, appended to a cached URL prefix and opened in an
 * external viewer with request code 0. When that viewer returns, onActivityResult asks the server
 * for the outcome through getAuthResult. A "T" reply routes to MainActivity or
 * CommitAuthApplicationActivity depending on the channel, broadcasts FINISH_IDENTITY_AUTH and
 * closes this screen.
 */
package com.galridor.love.vip.authentication

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.tendcloud.dot.DotOnclickListener
import com.galridor.love.vip.R
import com.galridor.love.vip.activity.CommitAuthApplicationActivity
import com.galridor.love.vip.activity.MainActivity
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.consts.ChannelNameConst
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.RequestUtil
import kotlinx.android.synthetic.main.activity_real_name_authentication.*
import org.greenrobot.eventbus.EventBus

class RealNameAuthenticationActivity : BaseActivity() {
    companion object {
        /**
         * Opens this screen through its ARouter path rather than an explicit Intent.
         */
        fun launch() {
            ARouter.getInstance().build("/app/realNameAuth").navigation()
        }
    }

    /**
     * A new dialog is created on each accepted click; it is dismissed either when the first
     * request fails or just before the external viewer opens.
     */
    private var loadingDialog: LoadingDialog? = null

    override fun initLayout() = R.layout.activity_real_name_authentication

    override fun initView(savedInstanceState: Bundle?) {
        // The click handler is wrapped by DotOnclickListener; the early returns below leave the
        // dialog unshown and send no request.
        btn_next_step.setOnClickListener(
            DotOnclickListener.getDotOnclickListener(
                View.OnClickListener {
                    val realName = et_real_name.text.toString()
                    val realCardNumber = et_real_card_number.text.toString()

                    // Names shorter than two characters are rejected, so "A" shows the hint while
                    // "AB" passes.
                    if (realName.isEmpty() || realName.length < 2) {
                        val tips = resources.getString(R.string.edit_real_name_name)
                        toast(tips, this, Toast.LENGTH_SHORT)

                        return@OnClickListener
                    }

                    // Only a minimum length of 15 is checked: both 15- and 18-character values
                    // pass, with no format or maximum-length check.
                    if (realCardNumber.isEmpty() || realCardNumber.length < 15) {
                        val tips = resources.getString(R.string.edit_real_card_number)
                        toast(tips, this, Toast.LENGTH_SHORT)

                        return@OnClickListener
                    }

                    loadingDialog = LoadingDialog.Builder(this@RealNameAuthenticationActivity)
                        .cancelOutside(false)
                        .setMessage("加载中...")
                        .create()

                    loadingDialog?.show()
                    authenticationName(realName, realCardNumber)
                }
            )
        )
    }

    /**
     * 姓名身份认证
     */
    private fun authenticationName(realName: String, realCardNumber: String) {
        RequestUtil(
            this, RequestParamsUtil(this).idAuthentication(
                realName, realCardNumber
            )
        ).sendRequest(
            "idAuthentication",
            object : RequestUtil.IRequestListener {
                // The dialog stays visible until sendAliPayAuth dismisses it.
                override fun onRequestSuccess(data: String) {
                    sendAliPayAuth(data)
                }

                override fun onRequestError(code: Int?) {
                    loadingDialog?.dismiss()
                }
            }
        )
    }

    @Suppress("DEPRECATION")
    private fun sendAliPayAuth(data: String) {
        loadingDialog?.dismiss()
        val dataJson = JSONObject.parseObject(data)
        // If the key is absent, the lookup yields null and toString turns it into the text "null".
        val certifyUrl = dataJson["certifyUrl"].toString()

        // The certify URL is percent-encoded so it can travel as a single parameter appended to
        // the cached prefix.
        val realNameUrl =
            CacheUtil.getString(this, "id_certification_url") + EncodingUtil.encodeURIComponent(certifyUrl)

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(realNameUrl))
        // Request code 0 is the value onActivityResult matches to trigger the result query.
        startActivityForResult(intent, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so the server is queried however the external viewer was
        // left.
        if (requestCode == 0) {
            getAliPayAuthResult()
        }
    }

    /**
     * Ali pay 实名认证结果
     */
    private fun getAliPayAuthResult() {
        RequestUtil(this, RequestParamsUtil(this).getAuthResult())
            .sendRequest(
                "getAuthResult",
                object : RequestUtil.IRequestListener {
                    override fun onRequestSuccess(data: String) {
                        // Only the exact reply "T" counts as success; any other reply shows a
                        // failure toast and keeps the screen open.
                        if ("T" == data) {
                            // 非保证金采集渠道不需要跳转到提交审核页面
                            if (ChannelNameConst.NO_DEPOSIT_REQUIRED_CHANNEL_NAME.contains(AppsUtil.getChannelName(this@RealNameAuthenticationActivity))) {
                                MainActivity.launch()
                            } else {
                                CommitAuthApplicationActivity.launch()
                            }

                            // Broadcast to EventBus subscribers before this screen finishes.
                            EventBus.getDefault().post(MessageEvent(MessageEvent.FINISH_IDENTITY_AUTH, ""))
                            finish()
                        } else {
                            toast("认证失败", this@RealNameAuthenticationActivity, Toast.LENGTH_SHORT)
                        }
                    }

                    // A failed result query leaves the screen as it is, with no message.
                    override fun onRequestError(code: Int?) {}
                })
    }
}
