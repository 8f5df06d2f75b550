/*
 * Presents a full-screen letter composer that posts the typed text to a remote API for the routed
 * userId and closes the screen once the API reports success. initLayout prepares the window and
 * returns the layout. initView injects the route extras and wires the checkbox, the length counter
 * and the two buttons, all through Dot wrapper listeners that call back into this activity. The
 * checkbox asks for an SMS notice, and it is reverted with a VIP prompt when the current user's
 * vipStatus is 0. Sending runs the request on an IO thread and handles the reply on the main
 * thread, where the loading dialog is dismissed before any result is shown.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.views.loading.LoadingDialog
import com.jaeger.library.StatusBarUtil
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnCheckedChangeListener
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import com.hzy.utils.toast

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_pass_letter.*

import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

/**
 * Describe:传书信
 */
@Route(path = "/module_mine/passLetter")
class PassLetterActivity : BaseActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Filled by ARouter.inject in initView and sent as params["userId"]; it stays null when the
     * route carries no such extra.
     */
    @Autowired
    @JvmField
    var userId: String? = null
    /**
     * A new dialog is built for each send, and both onNext and onError dismiss it.
     */
    private var mLoadingDialog: LoadingDialog? = null

    override fun initLayout(): Int {
        // Hides the status bar for this window; the StatusBarUtil call then sets its color to
        // black with a status bar alpha of 0.
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        StatusBarUtil.setColor(this@PassLetterActivity, ContextCompat.getColor(
                this@PassLetterActivity,
                R.color.black), 0)
        return R.layout.activity_pass_letter
    }

    override fun initView(savedInstanceState: Bundle?) {

        // Must run before any send, or userId keeps its null default.
        ARouter.getInstance().inject(this)

        cb.setOnCheckedChangeListener(
                DotOnCheckedChangeListener.getOnCheckChangeListener(this@PassLetterActivity))

        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Counts characters of the current text, so "hello" shows "5/500"; the counter
                // only displays the length and does not trim the text.
                val textLength = s.toString().length
                tvLetterCount.text = "$textLength/500"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        ivBack.setOnClickListener(DotOnclickListener.getDotOnclickListener(this@PassLetterActivity))
        ivSendLetter.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView?.id) {
            R.id.cb -> {
                //不是vip
                val currentUser = UserUtil.getCurrentUser(this@PassLetterActivity)
                // Only a vipStatus of exactly 0 reverts the change; when there is no current user
                // the value is null, so the change stands.
                if (currentUser?.vipStatus == 0) {
                    // Revert the change without re-triggering this listener, then offer VIP
                    cb.setOnCheckedChangeListener(DotOnCheckedChangeListener.getOnCheckChangeListener(null))
                    // Sets the box back to its previous state, so a box the user just checked
                    // becomes unchecked again.
                    cb.isChecked = !isChecked
                    DialogUtil.showOpenVIP(this@PassLetterActivity)
                    cb.setOnCheckedChangeListener(
                            DotOnCheckedChangeListener.getOnCheckChangeListener(
                                    this@PassLetterActivity))
                }
            }
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.ivBack -> {
                onBackPressed()
            }

            R.id.ivSendLetter -> {
                // Drops taps that FastClickUtil reports as too quick, so one tap burst does not
                // send the letter twice.
                if (!FastClickUtil.isFastClick()) {
                    sendLetter()
                }
            }
        }
    }

    private fun sendLetter() {
        val content = etContent.text.toString()
        // Only an empty string is rejected; text made of spaces alone is still sent.
        if (TextUtils.isEmpty(content)) {
            centerShowWithGreyBg(this@PassLetterActivity, "书信内容不能为空")
            return
        }

        val authToken = UserUtil.getAuthToken(this)
        // Without an auth token the method ends here silently, with no dialog and no message.
        if (authToken != null) {
            mLoadingDialog =
                    LoadingDialog.Builder(this@PassLetterActivity)
                            .cancelOutside(false).setMessage("发送中...").create()

            mLoadingDialog!!.show()

            val apiService =
                    Request.Builder().baseUrl("https://api.letters.example/").create(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this@PassLetterActivity)
            params["userId"] = userId
            // The checkbox state is sent as 1 when checked and 0 when unchecked.
            params["isSendsms"] = if (cb.isChecked) 1 else 0
            params["content"] = content
            val requestBody = ParamsUtil.packageParams(params)
            apiService.sendLetter(authToken, requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(responseBody: ResponseBody) {
                            mLoadingDialog?.dismiss()

                            // A body that cannot be read or parsed as JSON becomes null and falls
                            // through to the generic failure message below.
                            val response = try {
                                var responseString = responseBody.string()
                                JSON.parseObject(responseString)
                            } catch (e: Exception) {
                                null
                            }
                            if (response == null) {
                                centerShowWithGreyBg(this@PassLetterActivity, "发送失败")
                                return
                            }

                            // fastjson's getIntValue yields 0 when "code" is absent, and that
                            // value is then compared against ErrorCode.OK.
                            var status = response.getIntValue("code")

                            if (status == ErrorCode.OK) {
                                centerShowWithGreyBg(this@PassLetterActivity, "发送成功")

                                finish()
                            } else {
                                var message = response.getString("message")

                                // When the response has no "message" field, no toast appears, but
                                // the dialog is already closed.
                                message?.toast(this@PassLetterActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            mLoadingDialog?.dismiss()

                            // An HTTP error status shows the raw error body text. Any other
                            // failure is reported as a network problem.
                            if (e is HttpException) {
                                var errorResponseBody = e.response().errorBody()
                                var errorResponse = errorResponseBody?.string()

                                centerShowWithGreyBg(this@PassLetterActivity, errorResponse!!)
                            } else {
                                centerShowWithGreyBg(this@PassLetterActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }
                    })
        }
    }

    companion object {

        /**
         * Navigates with no extras, so on the opened screen userId stays null after injection.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/passLetter").navigation()
        }
    }
}
