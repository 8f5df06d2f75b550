/*
 * Shows the signed-in user's self-introduction for editing and submits the edited text to the
 * server. On start it fills the text box from the locally stored user and shows the audit-failure
 * reason when the stored status calls for it. Submitting trims the text, rejects empty input,
 * shows a blocking loading dialog and sends the request with the auth token. A success reply posts
 * SYNC_USER_INFO and closes the screen. While the screen is open it listens for UPDATE_USER_INFO
 * on the main thread and refreshes the form from the stored user. Registration in initView is
 * paired with unregistration in onDestroy.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import kotlinx.android.synthetic.main.activity_self_introduction.*

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.galridor.module_base.code.ErrorCode

@Route(path = "/module_mine/selfIntroduction")
class SelfIntroductionActivity : BaseActivity() , View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_self_introduction
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registration must come before any UPDATE_USER_INFO event can be handled. onDestroy
        // removes it again.
        EventBus.getDefault().register(this)
        tv_commit.setOnClickListener(this)

        updateAuditStatus()
    }

    /**
     * Reads only the locally stored user and makes no network call. If there is no user, the text
     * box is set from a null introduction and the reason label is hidden.
     */
    private fun updateAuditStatus(){
        val user = UserUtil.getCurrentUser(this)
        etIntroduction.setText(user?.introduce)
        // The reason label is shown only when introduceStatus equals 2. The label text is set
        // inside the same branch, before the branch yields VISIBLE.
        tvAuditFailedReason.visibility = if ( user?.introduceStatus == 2){
            tvAuditFailedReason.text = "失败原因：${user?.introduceAuditReason}"
            View.VISIBLE
        }else{
            View.GONE
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_commit ->{
                if (FastClickUtil.isFastClick()) return
                commitSelfIntroduction()
            }
        }
    }

    private fun commitSelfIntroduction(){
        // Surrounding whitespace is dropped before the empty check and before sending. For
        // example, "  hi  " is sent as "hi", and input made only of spaces trims to empty and is
        // rejected.
        val introduction = etIntroduction.text.toString().trim()

        if (TextUtils.isEmpty(introduction)){
            centerShowWithGreyBg(this,"请先填写自我介绍")
            return
        }

        val context = this@SelfIntroductionActivity
        // With no auth token the method returns silently, without a message and without showing
        // the dialog.
        val token = UserUtil.getAuthToken(context) ?: return

        val service =
            Request.Builder().baseUrl("https://api.app.example/").create(ApiService::class.java)
        // The shared public parameters are extended with "introduce" and then packed into the
        // request body by ParamsUtil.
        val params = ParamsUtil.getPublicParams(context)
        params["introduce"] = introduction
        val requestBody= ParamsUtil.packageParams(params)

        // Because cancelOutside is false, touches outside the dialog do not close it. It is
        // dismissed first thing in both onNext and onError.
        val dialog = LoadingDialog.Builder(context)
            .cancelOutside(false)
            .setMessage("提交中...")
            .create()

        dialog.show()

        // The request runs on the IO scheduler, and its callbacks are delivered on the main thread
        // so they can touch views and the dialog.
        service.updateIntroduce(token,requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<ResponseBody>{
                override fun onNext(ts: ResponseBody) {
                    dialog.dismiss()

                    // The body is read as a string once and parsed as JSON. Only the "code" field
                    // decides between success and failure.
                    val result = JSON.parseObject(ts.string())
                    if (result.getIntValue("code") == ErrorCode.OK){
                        // Notify other screens that the introduction was submitted
                        EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                        finish()
                    }else{
                        // On a non-OK code, the server's "message" field is shown as a toast and
                        // the screen stays open for editing.
                        val message = result.getString("message")
                        message.toast(this@SelfIntroductionActivity)
                    }
                }

                override fun onError(e: Throwable) {
                    dialog.dismiss()

                    // For HTTP errors, the raw error body text is shown as the message. Any other
                    // failure gets a generic connectivity prompt.
                    if (e is HttpException){
                        val errorMsg = e.response().errorBody()?.string()
                        centerShowWithGreyBg(this@SelfIntroductionActivity,errorMsg!!)
                    }else{
                        centerShowWithGreyBg(this@SelfIntroductionActivity,"似乎没网了，请检查您的网络设置")
                    }

                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

            })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Only UPDATE_USER_INFO reloads the form, which overwrites whatever the user has typed so
        // far. All other event types are ignored here.
        when (event.eventType) {
            MessageEvent.UPDATE_USER_INFO -> {
               updateAuditStatus()
            }
        }
    }

    /**
     * Unregistering here stops EventBus from delivering events to a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Opens this screen through the router by its route path.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/selfIntroduction").navigation()
        }
    }
}
