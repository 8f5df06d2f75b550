package com.galridor.love.vip.activity

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.Gson
import com.hzy.selector.resolver.Const
import com.hzy.utils.AppUtil as HzyAppUtil
import com.jaeger.library.StatusBarUtil
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.GameExitCallback
import com.nearme.game.sdk.common.util.AppUtil
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.auth.OnlineClient
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.galridor.love.vip.R
import com.galridor.love.vip.been.SendLettersBeen
import com.galridor.module_base.IPermissionState
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.UpdateInfo
import com.galridor.module_base.bean.User
import com.galridor.module_base.dialog.ConfirmDialog
import com.galridor.module_base.dialog.DownloadDialog
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.dialog.QuicklySendMessageDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.navigation.BottomNavigationBar
import com.galridor.module_base.navigation.badge.Badge
import com.galridor.module_base.navigation.badge.BadgeView
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.ActivityUtil
import com.galridor.module_base.util.AllConfigUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.DownloadWorkerTask
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.util.NetUtil
import com.galridor.module_base.util.NotificationUtil
import com.galridor.module_base.util.PermissionsUtil
import com.galridor.module_base.util.PullDataToLocalUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_chat.fragment.NewsFragment
import com.galridor.module_home.fragment.FindFragment
import com.galridor.module_home.fragment.NewHomeFragment
import com.galridor.module_mine.activity.SetLettersSampleActivity
import com.galridor.module_mine.fragment.MineFragment
import java.io.File
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.galridor.module_media_select.camera.CameraActivity
import com.galridor.module_base.consts.NumConstant

class MainActivity : BaseActivity() {
    @JvmField
    var checkedMenuPosition: Int = 0
    @JvmField
    var fromCommitAuthApplicationPage: String? = null
    private lateinit var messageBadge: Badge
    private var mExitTime: Long = 0
    lateinit var mineFragment: MineFragment
    var mCurrentFragmentPosition = 0

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        checkedMenuPosition = intent?.getIntExtra("checkedMenuPosition", 0)!!
        if (checkedMenuPosition == 3) {
            val navigation: BottomNavigationView = findViewById(R.id.bottom_navigation)
            navigation.selectedItemId = R.id.mine_id
        }
    }

    override fun initLayout(): Int {
        StatusBarUtil.setTranslucentForImageViewInFragment(this, null)
        return R.layout.activity_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        ARouter.getInstance().inject(this)
        NetUtil.registerNetConnChangedReceiver(this)
        // 监听网络连接变化
        NetUtil.addNetConnChangedListener(object : NetUtil.Companion.NetConnChangedListener {
            override fun onNetConnChanged(connectStatus: NetUtil.Companion.ConnectStatus) {
                EventBus.getDefault()
                    .post(MessageEvent(MessageEvent.NETWORK_CHANGED, connectStatus))
            }
        })
        IMUtil.observeCustomNotification(messageObserver, true)
        if (!TextUtils.isEmpty(fromCommitAuthApplicationPage)) {
            if (fromCommitAuthApplicationPage == "/app/commitAuthApplication") {
                EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_LOGIN_OR_REGISTER_PAGE, null))
            }
        }

        mineFragment = MineFragment()
        BottomNavigationBar.Companion.Builder().with(this@MainActivity)
            .bottomNavigationView(findViewById(R.id.bottom_navigation))
            .viewpager(findViewById(R.id.viewpager))
            .addMenuItem(
                R.id.home_id,
                getString(R.string.blind_date),
                R.drawable.ic_blind_data_check,
                R.drawable.ic_blind_data_uncheck
            )
            .addMenuItem(
                R.id.special_column_id,
                getString(R.string.find),
                R.drawable.ic_find_check,
                R.drawable.ic_find_uncheck
            )
            .addMenuItem(
                R.id.news_id,
                getString(R.string.news),
                R.drawable.ic_news_checked,
                R.drawable.ic_news_unchecked
            )
            .addMenuItem(
                R.id.mine_id,
                getString(R.string.mine),
                R.drawable.ic_mine_checked,
                R.drawable.ic_mine_unchecked
            )
            .notCanScroll(true)
            .setMenuItemTextColor(
                ContextCompat.getColor(this@MainActivity, R.color.color_FFEFAD),
                ContextCompat.getColor(this@MainActivity, R.color.color_A0A1A5)
            )
            .addFragment(NewHomeFragment())
            .addFragment(FindFragment())
            .addFragment(NewsFragment())
            .addFragment(mineFragment)
            .offScreenPageLimit(3)
            .checkedMenuPosition(checkedMenuPosition)
            .build()
        adjustNavigationIcoSize(findViewById<BottomNavigationView>(R.id.bottom_navigation))

        val bottomNavigationView =
            findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val bottomNavigationView1 = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        val notificationsItemView =
            bottomNavigationView1.getChildAt(2) as BottomNavigationItemView
        messageBadge = BadgeView(this).bindTargetView(notificationsItemView)
            .setBadgeCount(IMUtil.getTotalUnreadCount()).setGravityOffset(15f, 0f, true)

        if (!UserUtil.isVisitorLogin()) {
            getUserInfo()
            getQiNiuToken()
            allConfig()
            PullDataToLocalUtil.getMessageNotificationConfig(this)
            PullDataToLocalUtil.getAccountInfo(this)
            showNotificationDialog()
        }

        checkAppVersion()
    }

    private fun checkAppVersion() {
        RequestUtil(
            this,
            RequestParamsUtil(this).checkVersion()
        ).sendRequest("checkVersion", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(response: String) {
                if (!TextUtils.isEmpty(response)) {
                    val info = JSON.parseObject(response, UpdateInfo::class.java)
                    if (info != null && info.status==1) {
                        showNewVersionDialog(info)
                    }
                }
            }

            override fun onRequestError(code: Int?) {

            }

        })
    }

    private fun showNewVersionDialog(updateInfo: UpdateInfo) {
        if (updateInfo.updateType == 1) {
            //强制更新
            val dialog = ConfirmDialog()
            dialog.setCancelable(false)
            dialog.setConfirm("更新")
            dialog.setMessage(updateInfo.updateContent ?: "")

            dialog.setConfirmClickListener {
                PermissionsUtil.getWritePermission(this@MainActivity, object : IPermissionState {
                    override fun onSuccess() {
                        downloadApk(
                            this@MainActivity,
                            updateInfo.downloadUrl ?: "",
                            "下载中..."
                        )
                    }

                    override fun onError(errorType: Int) {

                    }

                })
            }
            dialog.show(supportFragmentManager, "versionDialog")

        } else {
            //不强制
            val dialog = PromptDialog()
            dialog.setMessageCharSequence(updateInfo.updateContent ?: "")
            dialog.setCancel("取消")
            dialog.setConfirm("更新")
            dialog.setCancelable(false)
            dialog.setCancelClickListener {
                dialog.dismiss()
            }
            dialog.setConfirmClickListener {
                PermissionsUtil.getWritePermission(this@MainActivity, object : IPermissionState {
                    override fun onSuccess() {
                        downloadApk(
                            this@MainActivity,
                            updateInfo.downloadUrl ?: "",
                            "下载中..."
                        )
                    }

                    override fun onError(errorType: Int) {
                        if (errorType == 0) {
                            finish()
                        }
                    }
                })
            }
            dialog.show(supportFragmentManager, "versionDialog")
        }
    }

    fun downloadApk(context: Context, apkUrl: String, msg: String?) {
        val dialog: DownloadDialog.Builder = DownloadDialog.Builder(context).cancelable(false)
            .cancelOutside(false)
            .setMessage(msg)
        val progressDialog = dialog.create()
        val builder: DownloadWorkerTask.Builder = DownloadWorkerTask.Builder(context)
            .callback(object : DownloadWorkerTask.DownloadCallback {
                override fun onPreExecute() {
                    progressDialog.show()
                }

                override fun onSuccess(paths: List<String>?, extras: String?) {
                    progressDialog.dismiss()
                    if (paths != null && paths.isNotEmpty()) {
                        HzyAppUtil.installApp(
                            context, File(paths[0]),
                            "com.galridor.love.vip.provider"
                        )
                    }
                }

                override fun onProgress(vararg values: Int?) {
                    progressDialog.setProgress(values[0] ?: 0)
                }

            })
        builder.build().download(apkUrl)
    }

    private fun showNotificationDialog() {
        if (Build.VERSION.SDK_INT >= 19) {
            if (!NotificationUtil.isNotificationEnabled(this) && !CacheUtil.getBoolean(
                    this,
                    "notShowNotificationDialog"
                )
            ) {
                NotificationUtil.showSettingDialog(this)
            }
        }
    }

    private fun getUserInfo() {
        if (UserUtil.getCurrentUser(this) == null) {
            LoginOrStrollAroundActivity.launch()
            finish()
        }
        RequestUtil(
            this,
            RequestParamsUtil(this).getUserInfo("")
        ).sendRequest("getUserInfo", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(response: String) {
                if (response.isEmpty()) {
                    return
                }
                val user = JSON.parseObject(response, User::class.java)
                if (user != null) {
                    CacheUtil.putObject(AppsUtil.getAppContext(), "currentUser", user)
                }
                EventBus.getDefault().post(MessageEvent(MessageEvent.UPDATE_USER_INFO, null))
            }

            override fun onRequestError(code: Int?) {

            }
        })
    }

    private fun allConfig() {
        RequestUtil(this, RequestParamsUtil(this).getAllConfig()).sendRequest(
            "getUserInfo",
            object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(response: String) {
                    if (response.isEmpty()) {
                        return
                    }
                    AllConfigUtil.saveAllConfig(this@MainActivity, response)
                }

                override fun onRequestError(code: Int?) {

                }
            })
    }

    //接收IM自定义通知
    private val messageObserver = object : Observer<CustomNotification> {
        override fun onEvent(message: CustomNotification) {
            val jsStr: String = message.content
            val jsonObject = JSON.parseObject(jsStr)
            if (!TextUtils.isEmpty(jsonObject.getString("type"))) {
                val type = jsonObject.getString("type")
                when (type) {
                    "updateActiveMsg" -> {
                        EventBus.getDefault().post(
                            MessageEvent(
                                28,
                                jsonObject.getString("text")
                            )
                        )
                    }
                    "updateUserInfo" -> {
                        EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                    }
                    "updateCertApply" -> {
                        val certJson = JSON.parseObject(jsonObject.getString("text"))
                        val status = certJson.getString("msg")
                        DialogUtil.showCompletedMaterial(this@MainActivity, status)
                    }
                }
            }
        }

    }

    private val client: OnlineClient = object : OnlineClient {
        override fun getClientType(): Int {
            return getClientType()
        }

        override fun getOs(): String {
            return getOs()
        }

        override fun getLoginTime(): Long {
            return getLoginTime()
        }

        override fun getClientIp(): String {
            return getClientIp()
        }

        override fun getCustomTag(): String {
            return getCustomTag()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent.eventType) {
            MessageEvent.CLOSE_MAIN_PAGE -> {
                finish()
            }
            MessageEvent.SYNC_USER_INFO -> {
                getUserInfo()
            }
            MessageEvent.SYNC_SWITCH_CONFIG_INFO -> {
                PullDataToLocalUtil.getMessageNotificationConfig(this)
            }
            MessageEvent.UPDATE_ACCOUNT_INFO -> {
                PullDataToLocalUtil.getMessageNotificationConfig(this)
            }
            MessageEvent.UPDATE_UNREAD_COUNT -> {
                if (messageEvent.data is Int) {
                    val message = messageEvent.data as Int
                    messageBadge.setBadgeCount(message)
                }
            }
            MessageEvent.GO_TO_REGISTER -> {
                showGoToRegister()
            }
            MessageEvent.GET_CURRENT_FRAGMENT -> {
                mCurrentFragmentPosition = messageEvent.data as Int
                if (messageEvent.data == 2) {
                    getLetterUsers()
                }
            }
        }
    }

    // 获取发信用户
    private fun getLetterUsers() {
        RequestUtil(
            this,
            RequestParamsUtil(this).getLetterUsers()
        ).sendRequest("getLetterUsers", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(response: String) {
                val sendLettersBean = Gson().fromJson(
                    response,
                    SendLettersBeen::class.java
                ) ?: return
                if (sendLettersBean.popStatus != 1) {
                    showMessageDialog(sendLettersBean)
                }
            }
            override fun onRequestError(code: Int?) {

            }
        })
    }

    private var quicklySendMessageDialog: QuicklySendMessageDialog? = null

    fun getQuicklySendMessageDialog() = quicklySendMessageDialog

    fun setQuicklySendMessageDialog(quicklySendMessageDialog: QuicklySendMessageDialog?) {
        this.quicklySendMessageDialog = quicklySendMessageDialog
    }

    private fun showMessageDialog(sendLetterBean: SendLettersBeen) {
        val quicklySendMessageDialog =
            QuicklySendMessageDialog(
                UserUtil.getCurrentUser(
                    this
                )?.gender == 1,
                sendLetterBean.list ?: run {
                    this.quicklySendMessageDialog = null
                    return
                }
            )
        this.quicklySendMessageDialog = quicklySendMessageDialog
        quicklySendMessageDialog.isCancelable = false
        quicklySendMessageDialog.setOnBtnClickListener(object :
            QuicklySendMessageDialog.OnBtnClickListener {
            override fun onSendMessageClick(userIds: List<String>) {
                oneClickSendPaper(userIds)
            }

            override fun onSetLettersSampleClick() {
                SetLettersSampleActivity.launch()
            }
        })
        quicklySendMessageDialog.show(supportFragmentManager, "MainActivity")
    }

    // 一键发信
    private fun oneClickSendPaper(useIds: List<String>) {
        RequestUtil(
            this,
            RequestParamsUtil(this).oneClickSendPaper(useIds)
        ).sendRequest("oneClickSendPaper", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(response: String) {
                getQuicklySendMessageDialog()?.dismiss()
            }
            override fun onRequestError(code: Int?) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Const.CODE_RESULT_MEDIA) {
            if (mCurrentFragmentPosition == NumConstant.MAIN_MINE_PAGE) {
                mineFragment.onActivityResult(requestCode, resultCode, data)
            }
        } else if (resultCode == CameraActivity.REQUEST_CAPTURE_IMAGE_RESULT_CODE) {
            if (mCurrentFragmentPosition == NumConstant.MAIN_MINE_PAGE) {
                mineFragment.onActivityResult(requestCode, resultCode, data)
            }
        } else if (resultCode == CameraActivity.REQUEST_CAPTURE_VIDEO_RESULT_CODE) {
            if (mCurrentFragmentPosition == NumConstant.MAIN_MINE_PAGE) {
                mineFragment.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun showGoToRegister() {
        val dialog = PromptDialog()
        dialog.setCancelable(false)
        dialog.setMessage("一段美好的缘分需要一颗真诚的心，现在1秒的注册也许就会遇见一生真诚的Ta。（注册后才能更好的匹配同城异性）")
        dialog.setCancel("取消")
        dialog.setConfirm("去注册")
        dialog.setCancelClickListener {
            dialog.dismiss()
        }
        dialog.setConfirmClickListener {
            ARouter.getInstance().build("/app/loginOrStrollAround")
                .navigation()
            dialog.dismiss()
            finish()
        }
        dialog.show(supportFragmentManager, "goToRegister")
    }

    override fun onDestroy() {
        IMUtil.observeCustomNotification(messageObserver, false)
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        NetUtil.unregisterNetConnChangedReceiver(this)
        quicklySendMessageDialog?.let {
            if (it.dialog != null && it.dialog!!.isShowing) {
                it.dismiss()
                quicklySendMessageDialog = null
            }
        }
    }

    private fun getQiNiuToken() {
        RequestUtil(
            this,
            RequestParamsUtil(this).getQiNiuToken()
        ).sendRequest("getQiNiuToken", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(response: String) {
                CacheUtil.putString(this@MainActivity, "qiniuToken", response)
            }

            override fun onRequestError(code: Int?) {

            }
        })
    }
    override fun onBackPressed() {
        if (System.currentTimeMillis() - mExitTime > 2000) {
            centerShowWithGreyBg(this, "再按一次退出程序哦~")
            mExitTime = System.currentTimeMillis()
        } else {

            if (AppsUtil.getChannelName(this) == "oppo") {
                GameCenterSDK.getInstance().onExit(this, object : GameExitCallback {
                    override fun exitGame() {
                        AppUtil.exitGameProcess(this@MainActivity)
                    }
                })
            } else {
                ActivityUtil.exitApp(this)
            }
        }
    }

    private fun adjustNavigationIcoSize(navigation: BottomNavigationView) {
        val menuView = navigation.getChildAt(0) as BottomNavigationMenuView
        for (i in 0 until menuView.childCount) {
            val iconView = menuView.getChildAt(i).findViewById<View>(R.id.icon)
            val layoutParams = iconView.layoutParams
            val displayMetrics = resources.displayMetrics
            layoutParams.height = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                displayMetrics
            ).roundToInt()
            layoutParams.width = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                20f,
                displayMetrics
            ).roundToInt()
            iconView.layoutParams = layoutParams
        }
    }

    companion object {
        fun launch() {
            ARouter.getInstance().build("/app/main").navigation()
        }
    }
}
