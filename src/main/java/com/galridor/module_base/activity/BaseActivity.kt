/*
 * Base activity that each screen extends so they share the same lifecycle wiring. onCreate injects
 * route arguments, runs the beforeOnCreate hook, registers the page in ActivityUtil, then inflates
 * initLayout and calls initView. Every lifecycle callback is forwarded to
 * DotActivityLifeCycleManager. While the page is resumed, it observes the IM online status. If the
 * status says auto-login will not happen, the foreground page with a logged-in user clears cached
 * data and shows one blocking dialog, which leads back to the login route. getResources pins the
 * font scale to 1.
 */
package com.galridor.module_base.activity

import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.tendcloud.dot.DotActivityLifeCycleManager
import com.galridor.module_base.R
import com.galridor.module_base.dialog.ConfirmDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.util.ActivityUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.IMUtil
import com.galridor.module_base.util.UserUtil
import org.greenrobot.eventbus.EventBus

abstract class BaseActivity : AppCompatActivity() {
    private var mDialog: ConfirmDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        // Runs before super.onCreate, so subclass setup here comes before fragment restoration and
        // layout inflation.
        beforeOnCreate()
        super.onCreate(savedInstanceState)
        DotActivityLifeCycleManager.getInstance().dispatchActivityCreated(this, savedInstanceState)
        ActivityUtil.addActivity(this)
        val initLayout = initLayout()
        // A layout id of 0 skips setContentView, the black status bar and the initView call
        // entirely.
        if (0 != initLayout) {
            setContentView(initLayout)
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black))
            initView(savedInstanceState)
        }
    }

    override fun onResume() {
        super.onResume()
        DotActivityLifeCycleManager.getInstance().dispatchActivityResumed(this)
        // The observer is registered only between onResume and onPause, so only the foreground
        // page receives status events.
        IMUtil.observeOnlineStatus(onlineStatusObserver, true)
    }

    override fun onPause() {
        super.onPause()
        DotActivityLifeCycleManager.getInstance().dispatchActivityPaused(this)
        // Unregistering here keeps a paused page from also clearing data and stacking its own
        // dialog.
        IMUtil.observeOnlineStatus(onlineStatusObserver, false)
    }

    //账号在其他设备登录时，由当前页面清除数据并提示退出
    private val onlineStatusObserver = object : Observer<StatusCode> {
        override fun onEvent(code: StatusCode) {
            if (code.wontAutoLogin()) {
                // Compares classes, not instances, against the activity ActivityUtil reports as
                // current.
                if (ActivityUtil.currentActivity()::class == this@BaseActivity::class) {
                    if (UserUtil.getCurrentUser(this@BaseActivity) != null) {
                        CacheUtil.clearAllData(this@BaseActivity)
                        // The observer unregisters itself, so later status events cannot
                        // re-trigger clearing while the dialog is up.
                        IMUtil.observeOnlineStatus(this, false)
                        showExitNimDialog("您的账号在其他设备登录，请注意账号信息安全")
                    }
                }
            }
        }
    }

    private fun showExitNimDialog(msg: String) {
        // The null check allows at most one dialog, and mDialog is reset to null only in the
        // confirm handler.
        if (mDialog == null) {
            mDialog = ConfirmDialog()
            mDialog?.setMessage(msg)
            mDialog?.setConfirm("确定")
            // Not cancelable, so confirm is the only way out of the dialog.
            mDialog?.isCancelable = false
            mDialog?.setConfirmClickListener {
                CacheUtil.clearAllData(this)
                IMUtil.observeOnlineStatus(onlineStatusObserver, false)
                // The order matters: other pages are finished before navigating to login, and this
                // page finishes last, after the dialog is dismissed.
                ActivityUtil.finishExcludeCurrentPage()
                ARouter.getInstance().build("/app/loginOrStrollAround").navigation()
                EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_MAIN_PAGE, null))

                mDialog?.dismiss()
                mDialog = null

                finish()
            }
            mDialog?.show(supportFragmentManager, "showExitNimDialog")
        }
    }

    override fun onStart() {
        super.onStart()
        DotActivityLifeCycleManager.getInstance().dispatchActivityStarted(this)
    }

    override fun onStop() {
        super.onStop()
        DotActivityLifeCycleManager.getInstance().dispatchActivityStopped(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        DotActivityLifeCycleManager.getInstance().dispatchActivityDestroyed(this)
        ActivityUtil.removeActivity(this)
    }

    /**
     * Any system font size other than the default is overwritten with 1, so text ignores the
     * user's font scaling.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        //非默认值
        if (null != resources && resources.configuration.fontScale != 1f) {
            //设置默认字体大小
            val configuration = resources.configuration
            configuration.fontScale = 1f
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    protected abstract fun initLayout(): Int
    protected abstract fun initView(savedInstanceState: Bundle?)
    protected open fun beforeOnCreate() {}
}
