/*
 * Lets a signed-in user change their password. A tap on the commit button passes through
 * FastClickUtil, and modifyPassword checks the three fields in a fixed order. Only then does it
 * build the parameters and call ApiService.updatePassword with the stored auth token. The RxJava
 * chain runs the call on the io scheduler and handles the reply on the main thread, where the
 * loading dialog is closed and either the screen finishes or the server's message is shown.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.MD5Util
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_modify_password.*

import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class ModifyPasswordActivity: BaseActivity(), View.OnClickListener {
    override fun initLayout(): Int {
        return R.layout.activity_modify_password
    }

    override fun initView(bundle: Bundle?) {
        // The right-hand title action opens SetPasswordActivity through its own launch method,
        // outside this screen's submit flow.
        titleView.setRightClickListener {
            SetPasswordActivity.launch()
        }
        tv_commit.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_commit -> {
                // modifyPassword runs only when FastClickUtil.isFastClick() returns false, so taps
                // that the util flags as rapid repeats are ignored.
                if (!FastClickUtil.isFastClick()) modifyPassword()
            }
        }
    }

    private fun modifyPassword() {
        // Each field is trimmed and then stripped of every inner space, so " 12 34 56 " becomes
        // "123456", which is six characters and passes the length check below.
        val oldPassword = et_old_password.text.toString().trim().replace(" ", "")
        val newPassword = et_new_password.text.toString().trim().replace(" ", "")
        val newAgainPassword = et_new_again_password.text.toString().trim().replace(" ", "")
        // The checks run in this order: any empty field, then a mismatch between the new and
        // repeated password, then a minimum length of six for all three. Only the first failing
        // rule's message is shown, so "abc" and "abd" report the mismatch, not the length.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(newAgainPassword)) {
            centerShowWithGreyBg(this, "密码不能为空")
        } else if (newPassword != newAgainPassword) {
            centerShowWithGreyBg(this, "新密码不一致")
        } else if (oldPassword.length < 6 || newPassword.length < 6 || newAgainPassword.length < 6) {
            centerShowWithGreyBg(this, "请输入6-20位的密码")
        } else {
            val authToken = UserUtil.getAuthToken(this)
            // Without a stored auth token the whole branch is skipped: no dialog, no request and
            // no message.
            if (authToken != null) {
                // cancelOutside(false) keeps the dialog up on outside touches, and it is closed
                // only in onNext or onError below.
                val loadingDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("提交中...").create()
                loadingDialog.show()
                val apiService = Request.Builder()
                    .baseUrl("https://api.service.example/")
                    .create(ApiService::class.java)
                // The common parameters are extended with the MD5Util.md5 results of the three
                // fields, not the raw text. The current user's phone number, null when no user is
                // stored, and type 1 are added too. packageParams then converts the map for the
                // call.
                val params = ParamsUtil.getPublicParams<Any?>(this)
                params["authCode"] = MD5Util.md5(oldPassword)
                params["password"] = MD5Util.md5(newPassword)
                params["passwordAgin"] = MD5Util.md5(newAgainPassword)
                val user = UserUtil.getCurrentUser(this)
                params["phoneNumber"] = user?.phoneNumber
                params["type"] = 1
                val observable =
                    apiService.updatePassword(authToken, ParamsUtil.packageParams(params))
                // subscribeOn(io) keeps the network call off the main thread, and
                // observeOn(mainThread) is needed because the callbacks close the dialog and show
                // messages.
                observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(response: ResponseBody) {
                            loadingDialog.dismiss()
                            // The body is read once as a string and parsed as JSON. Success
                            // depends only on the integer code field equalling ErrorCode.OK;
                            // otherwise the message field is displayed.
                            val jsonObject = JSON.parseObject(response.string())
                            val code = jsonObject.getIntValue("code")
                            if (code == ErrorCode.OK) {
                                centerShowWithGreyBg(this@ModifyPasswordActivity, "修改成功")
                                finish()
                            } else {
                                centerShowWithGreyBg(
                                    this@ModifyPasswordActivity,
                                    jsonObject.getString("message")
                                )
                            }
                        }

                        override fun onError(e: Throwable) {
                            loadingDialog.dismiss()
                            // An HttpException shows the error body text as returned, and any
                            // other failure gets the fixed no-network message.
                            if (e is HttpException) {
                                val responseBody = e.response().errorBody()
                                centerShowWithGreyBg(
                                    this@ModifyPasswordActivity,
                                    responseBody?.string()!!
                                )
                            } else {
                                centerShowWithGreyBg(
                                    this@ModifyPasswordActivity,
                                    "似乎没网了，请检查您的网络设置"
                                )
                            }
                        }
                    })
            }
        }
    }

    companion object {
        fun launch() {
            // Navigates to the ARouter path /module_mine/modifyPassword, so callers pass no
            // Context.
            ARouter.getInstance().build("/module_mine/modifyPassword").navigation()
        }
    }
}
