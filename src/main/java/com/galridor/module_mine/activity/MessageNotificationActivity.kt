/*
 * Shows eight notification switches, sets them from the switch config list that UserUtil returns,
 * and sends each toggle to the server. initView registers with EventBus, fills the switches
 * through refreshSwitchStatus, and then attaches one listener per switch. Each listener turns its
 * switch state into a one-element SwitchConfigInfo array and passes it to commitSwitchConfig,
 * which posts it with the auth token. A success code triggers a SYNC_SWITCH_CONFIG_INFO event; a
 * failure shows a message. The activity stays registered with EventBus from initView until
 * onDestroy.
 */
package com.galridor.module_mine.activity

import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.SwitchConfigInfo
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_message_notification.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.galridor.module_base.code.ErrorCode

class MessageNotificationActivity : BaseActivity() {

    companion object {
        /**
         * Navigates by route path only and passes no extras.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/messageNotification").navigation()
        }
    }

    override fun initLayout(): Int = R.layout.activity_message_notification


    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)

        // This runs before any listener is attached, so setting isChecked here does not send
        // anything to the server.
        refreshSwitchStatus()

        // Each switch has a fixed code from 1 to 8, and refreshSwitchStatus reads the same code
        // from type. For example, turning switchVoice on sends SwitchConfigInfo(1, 3), and turning
        // it off sends SwitchConfigInfo(0, 3).
        switchNight.setOnCheckedChangeListener { buttonView, isChecked ->
            commitSwitchConfig(arrayOf(SwitchConfigInfo(if (isChecked) 1 else 0, 1)))
        }

        switchShake.setOnCheckedChangeListener { buttonView, isChecked ->
            commitSwitchConfig(arrayOf(SwitchConfigInfo(if (isChecked) 1 else 0, 2)))
        }

        switchVoice.setOnCheckedChangeListener { buttonView, isChecked ->
            commitSwitchConfig(arrayOf(SwitchConfigInfo(if (isChecked) 1 else 0, 3)))
        }

        switchHeart.setOnCheckedChangeListener { buttonView, isChecked ->
            commitSwitchConfig(arrayOf(SwitchConfigInfo(if (isChecked) 1 else 0, 4)))
        }

        switchVisit.setOnCheckedChangeListener { buttonView, isChecked ->
            commitSwitchConfig(arrayOf(SwitchConfigInfo(if (isChecked) 1 else 0, 5)))
        }

        switchInvite.setOnCheckedChangeListener { buttonView, isChecked ->
            commitSwitchConfig(arrayOf(SwitchConfigInfo(if (isChecked) 1 else 0, 6)))
        }

        switchLeaveMessage.setOnCheckedChangeListener { buttonView, isChecked ->
            commitSwitchConfig(arrayOf(SwitchConfigInfo(if (isChecked) 1 else 0, 7)))
        }

        switchReceiveNewMessage.setOnCheckedChangeListener { buttonView, isChecked ->
            commitSwitchConfig(arrayOf(SwitchConfigInfo(if (isChecked) 1 else 0, 8)))
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        event.eventType
    }

    private fun refreshSwitchStatus() {
        // A null list leaves every switch in its layout state. Entries with a type outside 1 to 8
        // are ignored, and if a type appears twice, the later entry wins.
        UserUtil.getSwitchConfigList(this)?.let {
            for (config in it) {
                when(config.type) {
                    1 -> {
                        // Only a status of exactly 1 counts as on; any other value turns the
                        // switch off.
                        switchNight.isChecked = config.status == 1
                    }

                    2 -> {
                        switchShake.isChecked = config.status == 1
                    }

                    3 -> {
                        switchVoice.isChecked = config.status == 1
                    }

                    4 -> {
                        switchHeart.isChecked = config.status == 1
                    }

                    5 -> {
                        switchVisit.isChecked = config.status == 1
                    }

                    6 -> {
                        switchInvite.isChecked = config.status == 1
                    }

                    7 -> {
                        switchLeaveMessage.isChecked = config.status == 1
                    }

                    8 -> {
                        switchReceiveNewMessage.isChecked = config.status == 1
                    }
                }
            }
        }
    }

    private fun commitSwitchConfig(config:Array<SwitchConfigInfo>) {

        // Without a token, nothing is sent, no dialog appears, and the switch keeps its new
        // position.
        UserUtil.getAuthToken(this)?.let { token ->
            val api = Request.Builder()
                    .baseUrl("https://api.app.example/")
                    .create(ApiService::class.java)

            // The switch list is added to the shared public parameters before packageParams
            // produces the request body.
            val paramsMap = ParamsUtil.getPublicParams(this)
            paramsMap["configList"] = config
            val params = ParamsUtil.packageParams(paramsMap)

            // Touching outside cannot close the dialog. It closes in onNext or onError, whichever
            // callback runs.
            val loading = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("保存中...")
                    .create()

            loading.show()

            // The request runs on the io scheduler, and the callbacks run on the main thread,
            // where the dialog and messages can be shown.
            api.setMessageNotificationConfig(token, params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onNext(t: ResponseBody) {
                            loading.dismiss()

                            // The body is read once as a string, and only its code field decides
                            // the outcome.
                            val json = JSON.parseObject(t.string())
                            if (json.getIntValue("code") == ErrorCode.OK) { // 成功

                                // 发送EventBus告诉对方信息已变更
                                EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_SWITCH_CONFIG_INFO, null))

                            } else {
                                // On a non-OK code, the server's message text is shown, and the
                                // switch is not changed back.
                                val msg = json.getString("message")
                                toast(msg, this@MessageNotificationActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            loading.dismiss()

                            if (e is HttpException) {
                                // For HTTP errors, the raw error body text is what the user sees.
                                val errorContent = e.response().errorBody()?.string()
                                centerShowWithGreyBg(this@MessageNotificationActivity, errorContent!!)
                            } else {
                                // Every error that is not an HttpException gets the same
                                // no-network message.
                                centerShowWithGreyBg(this@MessageNotificationActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {
                        }

                        override fun onSubscribe(d: Disposable) {
                        }
                    })


        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register call in initView, so the activity stops receiving events
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
