/*
 * Lets the user ask for account deletion after picking one of seven reasons. Tapping a row ll1–ll7
 * or a radio button rb1–rb7 stores the reason as mType, a value from 0 to 6. The title's right
 * button calls logout. logout sends the logoff request with that type and shows a loading dialog
 * while the request runs. On a success code it clears cached data, opens the login route, posts
 * close events for the main and settings pages, and finishes. Otherwise it shows the server's
 * message or an error text.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_logout.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

/**
 * 注销账号
 */
@Route(path = "/module_mine/logout")
class LogoutActivity : BaseActivity(), View.OnClickListener {

    companion object {

        fun launch() {
            ARouter.getInstance().build("/module_mine/logout").navigation()
        }
    }

    /**
     * 注销账号类型
     */
    private var mType: Int = -1

    override fun initLayout(): Int = R.layout.activity_logout

    override fun initView(savedInstanceState: Bundle?) {
        // This right-side title click is the only way a logoff request is started.
        titleView.setRightClickListener {
            logout()
        }

        // Each row forwards its click to onClick below through the wrapping listener.
        ll1.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ll2.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ll3.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ll4.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ll5.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ll6.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ll7.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))

        // Maps rb1–rb7 to 0–6; these values must match the ones onClick assigns for ll1–ll7.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb1 -> {
                    mType = 0
                }

                R.id.rb2 -> {
                    mType = 1
                }

                R.id.rb3 -> {
                    mType = 2
                }

                R.id.rb4 -> {
                    mType = 3
                }

                R.id.rb5 -> {
                    mType = 4
                }

                R.id.rb6 -> {
                    mType = 5
                }

                R.id.rb7 -> {
                    mType = 6
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Checking a radio button here also fires the radio group listener, which assigns the same
        // number again.
        when (v?.id) {
            R.id.ll1 -> {
                mType = 0
                rb1.isChecked = true
            }

            R.id.ll2 -> {
                mType = 1
                rb2.isChecked = true
            }

            R.id.ll3 -> {
                mType = 2
                rb3.isChecked = true
            }

            R.id.ll4 -> {
                mType = 3
                rb4.isChecked = true
            }

            R.id.ll5 -> {
                mType = 4
                rb5.isChecked = true
            }

            R.id.ll6 -> {
                mType = 5
                rb6.isChecked = true
            }

            R.id.ll7 -> {
                mType = 6
                rb7.isChecked = true
            }
        }
    }

    private fun logout() {
        // -1 means no reason has been chosen yet, so a prompt is shown and no request is made.
        if (mType == -1) {
            centerShowWithGreyBg(this, "请选择注销账户的原因")
            return
        }
        val userToken = UserUtil.getAuthToken(this)
        // Without a stored auth token the method ends and shows nothing.
        if (userToken != null) {

            val request = Request.Builder().baseUrl("https://api.service.example/").create(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this)

            // For example, tapping ll3 or rb3 gives mType 2, so "type" = 2 is added to the public
            // params before they are packaged.
            params["type"] = mType
            val logoutRequest = ParamsUtil.packageParams(params)

            // cancelOutside(false) keeps an outside touch from closing the dialog mid-request;
            // only onNext or onError dismiss it.
            val loadingDialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("注销中...")
                .create()
            loadingDialog.show()

            // The request runs on the io scheduler, and its callbacks run on the main thread,
            // where the dialog and messages are shown.
            request.logoff(userToken, logoutRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        loadingDialog.dismiss()
                        //然后根据code判断
                        val jsonObject = JSON.parseObject(t.string())
                        // Success is decided only by the JSON "code" field matching ErrorCode.OK,
                        // not by the HTTP status.
                        if (jsonObject.getIntValue("code") == ErrorCode.OK) {
                            centerShowWithGreyBg(this@LogoutActivity, "您已提交注销，请尽快发送邮件申请。")

                            // Cached data is cleared before the login route opens, and the close
                            // events are posted before this activity finishes itself.
                            CacheUtil.clearAllData(this@LogoutActivity)
                            //路由到全新页面
                            ARouter.getInstance().build("/app/loginOrStrollAround").navigation()
                            EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_MAIN_PAGE, null))

                            EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_SETTING, null))

                            this@LogoutActivity.finish()
                        } else {
                            val message = jsonObject.getString("message")
                            message.toast(this@LogoutActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        // For any HTTP error status the error body is read and discarded, and the
                        // same no-network message is shown.
                        if (e is HttpException) {
                            val body = e.response().errorBody()
                            body?.string()

                            centerShowWithGreyBg(this@LogoutActivity,"似乎没网了，请检查您的网络设置")

                        } else {
                            // Any other failure shows the throwable's message, or "error" when
                            // that message is null.
                            centerShowWithGreyBg(this@LogoutActivity,e.message ?: "error")
                        }


                    }
                })
        }


    }
}
