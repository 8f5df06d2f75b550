/*
 * Lets a user set a new password by first requesting a verification code for a phone number and
 * then submitting that code with the new password. Taps on the two buttons pass through a
 * fast-click guard into getAuthCode or setPassword. Each of these checks the typed fields locally,
 * starts from the shared public parameter map, adds its own fields and sends the request through
 * ApiService on an IO thread. Results come back on the main thread, where the JSON "code" field
 * decides between the success path and showing the server's "message". The code request also runs
 * a 60-second countdown on the code button, which is closed whenever that request fails.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.CountDownTimerUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.centerShow
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.MD5Util
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.widget.TitleView
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_set_password.*

import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class SetPasswordActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Navigates by ARouter path rather than an Intent, so this path string must match the
         * route under which the activity is registered.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/setPassword").navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_set_password
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The title bar's right-hand action only opens ModifyPasswordActivity and does nothing on
        // this screen.
        titleView.setRightClickListener(View.OnClickListener {
            ModifyPasswordActivity.launch()
        })
        // Both buttons wrap this activity in DotOnclickListener, so their handling ends up in
        // onClick below.
        tvGetAuthCode.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvCommit.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each button is gated by FastClickUtil.isFastClick, so rapid repeat taps don't send
            // duplicate requests or restart the countdown.
            R.id.tvGetAuthCode ->
                if (!FastClickUtil.isFastClick()) {
                    getAuthCode()
                }
            R.id.tvCommit ->
                if (!FastClickUtil.isFastClick()) {
                    setPassword()
                }
        }
    }

    private fun setPassword() {
        // Fields are trimmed and have every inner space removed, so "138 0000 0000" is counted as
        // 11 characters.
        val authCode = etAuthCode.text.toString().trim().replace(" ", "")
        val newPassword = etNewPassword.text.toString().trim().replace(" ", "")
        val cellphone = etCellphone.text.toString().trim().replace(" ", "")
        // Checks run in the order code, phone, password, and only the first failure is shown
        // before returning. For example, a 5-character code stops here even if the phone is also
        // wrong. The code and password checks enforce only a minimum of 6 characters.
        if (TextUtils.isEmpty(authCode) || authCode.length < 6) {
            centerShowWithGreyBg(this, "请输入正确的验证码")
            return
        }
        if (TextUtils.isEmpty(cellphone) || cellphone.length != 11) {
            centerShowWithGreyBg(this, "请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(newPassword) || newPassword.length < 6) {
            centerShowWithGreyBg(this, "请输入6-20位的密码")
            return
        }
        // If there is no auth token, the let block is skipped and the method ends without any
        // message.
        val authToken = UserUtil.getAuthToken(this)
        authToken?.let {
            // The dialog can't be closed by touching outside it, so it stays up until onNext or
            // onError dismisses it.
            val loadingDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("提交中...")
                    .create()
            loadingDialog.show()
            val apiService = Request.Builder().baseUrl("https://api.app.example/").create<ApiService>(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this)
            params["authCode"] = authCode
            // The password is sent as its MD5 hash, and the same hash fills both password fields.
            params["password"] = MD5Util.md5(newPassword)
            params["passwordAgin"] = MD5Util.md5(newPassword)
            val currentUser = UserUtil.getCurrentUser(this)
            // This value comes from the stored current user rather than from the typed field, and
            // it is null when no user is stored.
            params["phoneNumber"] = currentUser?.phoneNumber
            params["type"] = 0
            // The auth token goes as its own argument, while the parameter map is wrapped by
            // ParamsUtil.packageParams.
            apiService.updatePassword(it, ParamsUtil.packageParams(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(responseBody: ResponseBody) {
                            loadingDialog.dismiss()
                            // The body is read once as a string. Success depends only on the
                            // integer "code" matching ErrorCode.OK, and fastjson's getIntValue
                            // gives 0 when that key is absent.
                            val jsonObject = JSON.parseObject(responseBody.string())
                            if (jsonObject.getIntValue("code") == ErrorCode.OK) {
                                centerShowWithGreyBg(this@SetPasswordActivity, "修改成功")
                                // On success the message is shown and the activity closes itself.
                                finish()
                            } else {
                                val message = jsonObject.getString("message")
                                centerShowWithGreyBg(this@SetPasswordActivity, message)
                            }
                        }

                        override fun onError(e: Throwable) {
                            loadingDialog.dismiss()
                            // For an HttpException the raw error body text is shown. Any other
                            // throwable, such as a failed connection, gets a fixed no-network
                            // message.
                            if (e is HttpException) {
                                centerShowWithGreyBg(this@SetPasswordActivity, e.response().errorBody()?.string()!!)
                            } else {
                                centerShowWithGreyBg(this@SetPasswordActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }

                    })
        }
    }

    private fun getAuthCode() {
        val cellphone = etCellphone.text.toString().trim().replace(" ", "")
        // Only the length is checked here, so an empty field fails the same test as a short one.
        if (cellphone.length != 11) {
            centerShow(this, getString(R.string.please_input_right_cellphone))
            return
        } else {
            // A 60000 ms countdown with 1000 ms ticks updates tvGetAuthCode once a second for 60
            // ticks. It starts before the request, so the button shows the countdown at once.
            val countDownTimerUtil = CountDownTimerUtil(this, 60000, 1000, tvGetAuthCode)
                    .onSuffixFinishText("s")
            countDownTimerUtil.start()
            val apiService = Request.Builder().baseUrl("https://api.app.example/").create<ApiService>(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this)
            params["codeType"] = 4
            params["phoneNumber"] = cellphone
            apiService.getAuthCode(ParamsUtil.packageParams(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(responseBody: ResponseBody) {
                            val jsonObject = JSON.parseObject(responseBody.string())
                            // On success the server's message is toasted and the countdown keeps
                            // running. Any other code closes the countdown so the user can request
                            // a code again.
                            if (jsonObject.getIntValue("code") == ErrorCode.OK) {
                                val msg = jsonObject.getString("message")
                                msg.toast(this@SetPasswordActivity)
                            } else {
                                countDownTimerUtil.close()
                                val msg = jsonObject.getString("message")
                                msg.toast(this@SetPasswordActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // A failed request also closes the countdown before the error is
                            // shown.
                            countDownTimerUtil.close()
                            if (e is HttpException) {
                                centerShowWithGreyBg(this@SetPasswordActivity, e.response().errorBody()?.string()!!)
                            } else {
                                centerShowWithGreyBg(this@SetPasswordActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }

                    })
        }
    }

}
