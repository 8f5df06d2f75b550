/*
 * Lets the user pick one of five daily download counts and list or delist their WeChat entry on
 * the server. The selection lives in mSelectIndex, which the radio group listener, the row clicks
 * and the stored user's wxRate all write. On a shelf button tap, getDownloadTimes turns that index
 * into a count and updateWechatStatus checks it and posts it. On success, the status text is
 * updated and a user-sync event is posted. getSelectedIndex and getSelectedId run the mapping the
 * other way, so a saved rate can be shown on screen.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.selector.util.StatusBarUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.widget.MultiLineRadioGroup
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

@Route(path = "/module_mine/wechatSetting")
class WechatSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * 0 means no count chosen yet, and 1 to 5 match rows rb1 to rb5. getDownloadTimes reads it
     * when a shelf button is tapped.
     */
    private var mSelectIndex = 0
    
    companion object {
        fun launch() {
            ARouter.getInstance().build("/module_mine/wechatSetting").navigation()
        }
    }

    override fun initLayout(): Int = R.layout.activity_wechat_setting

    override fun initView(bundle: Bundle?) {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))
        // Maps the checked button id to an index. Any id other than rb1 to rb5 leaves the index
        // unchanged.
        findViewById<MultiLineRadioGroup>(R.id.multiply).setOnCheckedChangeListener(object : MultiLineRadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: MultiLineRadioGroup?, checkedId: Int) {
                if (checkedId == R.id.rb1) {
                    mSelectIndex = 1
                } else if (checkedId == R.id.rb2) {
                    mSelectIndex = 2
                } else if (checkedId == R.id.rb3) {
                    mSelectIndex = 3
                } else if (checkedId == R.id.rb4) {
                    mSelectIndex = 4
                } else if (checkedId == R.id.rb5) {
                    mSelectIndex = 5
                }
            }
        })
        // Both shelf buttons and the five rows are routed through DotOnclickListener to this
        // activity's onClick.
        findViewById<TextView>(R.id.tvWechatLowerShelf).setOnClickListener(DotOnclickListener.getDotOnclickListener(this@WechatSettingActivity))
        findViewById<TextView>(R.id.tvWechatUpperShelf).setOnClickListener(DotOnclickListener.getDotOnclickListener(this@WechatSettingActivity))
        findViewById<LinearLayout>(R.id.ll1).setOnClickListener(DotOnclickListener.getDotOnclickListener(this@WechatSettingActivity))
        findViewById<LinearLayout>(R.id.ll2).setOnClickListener(DotOnclickListener.getDotOnclickListener(this@WechatSettingActivity))
        findViewById<LinearLayout>(R.id.ll3).setOnClickListener(DotOnclickListener.getDotOnclickListener(this@WechatSettingActivity))
        findViewById<LinearLayout>(R.id.ll4).setOnClickListener(DotOnclickListener.getDotOnclickListener(this@WechatSettingActivity))
        findViewById<LinearLayout>(R.id.ll5).setOnClickListener(DotOnclickListener.getDotOnclickListener(this@WechatSettingActivity))
        val user = UserUtil.getCurrentUser(this@WechatSettingActivity)
        if (user != null) {
            // A null or 0 rate leaves the index at 0 with nothing checked, so listing is refused
            // until a count is picked. For example, wxRate 6 gives index 3 and checks rb3.
            user.wxRate?.let { rate ->
                if (rate != 0) {
                    mSelectIndex = getSelectedIndex(rate)
                    // Checking without notify skips the group listener, which is why the index is
                    // set by hand on the line above.
                    findViewById<MultiLineRadioGroup>(R.id.multiply).setCheckWithoutNotify(getSelectedId(rate))
                }
            }
            findViewById<TextView>(R.id.tvStatus).text = "状态：${setWechatStatus(user)}"
        }
    }

    /**
     * wxUpLowerStatus is only read when wxStatus is 1: 1 gives the listed text, 0 the delisted
     * text, and anything else an empty string. wxStatus 2 means verification failed and 5 means
     * under review. Every other value, null included, means not verified.
     */
    private fun setWechatStatus(user: User): String {
        return when (user.wxStatus) {
            1 -> {
                if (user.wxUpLowerStatus == 1) {
                    "已上架"
                } else if (user.wxUpLowerStatus == 0) {
                    "已下架"
                } else {
                    ""
                }
            }
            2 -> "认证失败"
            5 -> "审核中"
            else -> "未认证"
        }
    }

    override fun onClick(v: View?) {
        // Tapping a whole row sets the index and checks its radio button, so the row acts like its
        // button.
        when (v?.id) {
            R.id.ll1 -> {
                mSelectIndex = 1
                findViewById<RadioButton>(R.id.rb1).isChecked = true
            }
            R.id.ll2 -> {
                mSelectIndex = 2
                findViewById<RadioButton>(R.id.rb2).isChecked = true
            }
            R.id.ll3 -> {
                mSelectIndex = 3
                findViewById<RadioButton>(R.id.rb3).isChecked = true
            }
            R.id.ll4 -> {
                mSelectIndex = 4
                findViewById<RadioButton>(R.id.rb4).isChecked = true
            }
            R.id.ll5 -> {
                mSelectIndex = 5
                findViewById<RadioButton>(R.id.rb5).isChecked = true
            }
            R.id.tvWechatUpperShelf -> {
                // FastClickUtil drops rapid repeat taps so one tap sends one request.
                if (!FastClickUtil.isFastClick()) {
                    updateWechatStatus(getDownloadTimes(), 1)
                }
            }
            R.id.tvWechatLowerShelf -> {
                if (!FastClickUtil.isFastClick()) {
                    updateWechatStatus(getDownloadTimes(), 0)
                }
            }
        }
    }

    /**
     * Turns the row index into a daily download count: 0→0, 1→1, 2→3, 3→6, 4→9, 5→20. For example,
     * the third row sends 6. Indexes outside 0 to 5 also give 0.
     */
    private fun getDownloadTimes(): Int {
        return when (mSelectIndex) {
            0 -> {
                0
            }
            1 -> {
                1
            }
            2 -> {
                3
            }
            3 -> {
                6
            }
            4 -> {
                9
            }
            5 -> {
                20
            }
            else -> {
                0
            }
        }
    }

    private fun updateWechatStatus(rate: Int, status: Int) {//rate 下载次数 status 上架状态：1上架0下架
        val user = UserUtil.getCurrentUser(this@WechatSettingActivity)
        // A null user passes this check. A user whose wxStatus is anything but 1 is stopped here
        // with a prompt.
        if (user != null && user.wxStatus != 1) {
            centerShowWithGreyBg(this, "微信认证通过之后才能上架/下架")
            return
        }
        // Only listing needs a count. Delisting may send rate 0.
        if (status == 1 && rate == 0) {
            centerShowWithGreyBg(this, "请先选择每天能下载的次数")
            return
        }
        // Without an auth token the method does nothing: no dialog and no request.
        UserUtil.getAuthToken(this@WechatSettingActivity)?.let { token ->
            val apiService = Request.Builder()
                    .baseUrl("https://api.app.example/")
                    .create(ApiService::class.java)
            val paramsMap = ParamsUtil.getPublicParams(this@WechatSettingActivity)
            // rate and status are added to the shared request parameters before the map is
            // packaged into the body.
            paramsMap["rate"] = rate
            paramsMap["status"] = status
            val body = ParamsUtil.packageParams(paramsMap)
            // The dialog can't be dismissed by touching outside it. It is closed in onNext or
            // onError.
            val dialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("提交中...")
                    .create()
            dialog.show()
            // The request runs on the io scheduler and results come back on the main thread, so
            // the handlers can touch views.
            apiService.updateWechatConfig(token, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<ResponseBody> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: ResponseBody) {
                    dialog.dismiss()
                    // The body is parsed as JSON, and the request counts as successful when "code"
                    // equals ErrorCode.OK.
                    val result = JSON.parseObject(t.string())
                    if (result.getIntValue("code") == ErrorCode.OK) {
                        // The label is set from the requested status, not re-read from the user.
                        findViewById<TextView>(R.id.tvStatus).text = "状态：${if (status == 1) "已上架" else "已下架"}"
                        centerShowWithGreyBg(this@WechatSettingActivity, if (status == 1) "微信上架成功" else "微信下架成功")
                        // SYNC_USER_INFO is posted so subscribers can refresh the stored user,
                        // which initView reads next time.
                        EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                    } else {
                        // On a non-OK code, the server's "message" field is shown as a toast.
                        result.getString("message").toast(this@WechatSettingActivity)
                    }
                }

                override fun onError(e: Throwable) {
                    dialog.dismiss()
                    // An HttpException shows the raw error body text. Any other error shows the
                    // no-network message.
                    if (e is HttpException) {
                        centerShowWithGreyBg(this@WechatSettingActivity, e.response().errorBody()?.string()!!)
                    } else {
                        centerShowWithGreyBg(this@WechatSettingActivity, "似乎没网了，请检查您的网络设置")
                    }
                }

            })
        }
    }

    /**
     * Maps a saved rate to its radio button id. Unlisted rates fall back to rb1; for example, rate
     * 5 gives rb1.
     */
    private fun getSelectedId(rate: Int): Int {
        return when (rate) {
            1 -> R.id.rb1
            3 -> R.id.rb2
            6 -> R.id.rb3
            9 -> R.id.rb4
            20 -> R.id.rb5
            else -> R.id.rb1
        }
    }

    /**
     * Maps a saved rate to its row index with the same fallback to 1. For example, rate 9 gives 4,
     * and getDownloadTimes turns 4 back into 9.
     */
    private fun getSelectedIndex(rate: Int): Int {
        return when (rate) {
            1 -> 1
            3 -> 2
            6 -> 3
            9 -> 4
            20 -> 5
            else -> 1
        }
    }
}
