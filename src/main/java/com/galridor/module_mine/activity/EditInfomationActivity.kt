/*
 * Shows the profile-editing hub: four list rows, each showing a progress label and opening its own
 * editing screen. On start it subscribes to EventBus, may show a content-rules prompt, and fills
 * the labels from the current user. When a SYNC_USER_INFO event arrives, it fetches the user
 * again, stores the result under the "currentUser" cache key and refreshes the labels.
 * Registration in initView and unregistration in onDestroy must stay paired.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.selector.util.StatusBarUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.widget.ListItemView
import com.galridor.module_mine.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/module_mine/editInfomation")
class EditInfomationActivity : BaseActivity() {

    companion object {

        fun launch() {
            ARouter.getInstance().build("/module_mine/editInfomation").navigation()
        }
    }

    override fun initLayout(): Int {

        return R.layout.activity_edit_infomation
    }

    /**
     * Registering here lets onMessageEvent receive sync events while the screen is alive;
     * onDestroy undoes it.
     */
    override fun initView(bundle: Bundle?) {
        // 注册事件
        EventBus.getDefault().register(this)

        // 设置沉浸状态栏样式
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))

        showTipsDialog()
        showEditView()

        findViewById<ListItemView>(R.id.liv_user_head_edit).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            // A tap that isFastClick reports as too quick is ignored, so rapid taps do not open
            // the screen twice.
            if (!FastClickUtil.isFastClick()) {
                EditHeadInfoActivity.launch()
            }
        }))

        findViewById<ListItemView>(R.id.liv_user_basic_info_edit).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (!FastClickUtil.isFastClick()) {
                EditDetailInfomationActivity.launch()
            }
        }))

        findViewById<ListItemView>(R.id.liv_user_introduce_edit).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (!FastClickUtil.isFastClick()) {
                SelfIntroductionActivity.launch()
            }
        }))

        findViewById<ListItemView>(R.id.liv_user_spouse_selection_edit).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (!FastClickUtil.isFastClick()) {
                EditSpouseSelectionStandardActivity.launch()
            }
        }))
    }

    /**
     * If there is no current user, every label keeps its layout default.
     */
    private fun showEditView() {
        val currentUser = UserUtil.getCurrentUser(this)
        if (null != currentUser) {

            //用户自我介绍编辑状态
            val introduceStatus: String = when(currentUser.introduceStatus){
                // Code 0 asks the user to complete the section, 2 asks for a new review, 5 shows
                // it is under review, and any other code, including unknown ones, shows it as
                // completed.
                0 -> "去完善"
                2 -> "重新审核"
                5 -> "审核中"
                else -> {
                    "已完成"
                }
            }
            findViewById<ListItemView>(R.id.liv_user_introduce_edit).setDescText(introduceStatus)

            // A non-zero percentage is appended to the completed text; for example, 60 becomes
            // 已完成60%. Zero shows the prompt to complete instead.
            findViewById<ListItemView>(R.id.liv_user_basic_info_edit).setDescText(if (0 != currentUser.detailsProp) "已完成" + currentUser.detailsProp + "%" else "去完善")
            findViewById<ListItemView>(R.id.liv_user_spouse_selection_edit).setDescText(if (0 != currentUser.choiceProp) "已完成" + currentUser.choiceProp + "%" else "去完善")
        }
    }

    private fun showTipsDialog() {
        // Only the "不再提醒" button sets this flag. "我知道了" closes the dialog for this visit only, so
        // the dialog appears again next time.
        val isNotPrompt = CacheUtil.getBoolean(this, "notTipsEditInfomationDialog")
        if (!isNotPrompt) {
            val promptDialog = PromptDialog()
            promptDialog.setMessage("为营造绿色健康的社区氛围，严禁发布色情，暴力，广告等不良消息，一经发现将会警告或直接封号。")
            promptDialog.setCancel("不再提醒")
            promptDialog.setConfirm("我知道了")
            // Because the dialog cannot be cancelled, the user has to press one of its two
            // buttons.
            promptDialog.setCancelable(false)
            promptDialog.setCancelClickListener(View.OnClickListener {
                CacheUtil.putBoolean(this, "notTipsEditInfomationDialog", true)
                promptDialog.dismiss()
            })
            promptDialog.setConfirmClickListener(View.OnClickListener { promptDialog.dismiss() })
            promptDialog.show(supportFragmentManager, "tips")
        }
    }

    // 接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Other event types are ignored.
        if (event.eventType == MessageEvent.SYNC_USER_INFO) {//需要重新获取用户信息，并且修改缓存
            getUserInfo()
        }
    }

    private fun getUserInfo() {
        RequestUtil(this, RequestParamsUtil(this).getUserInfo("")).sendRequest("getUserInfo", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // An empty body leaves both the cache and the labels unchanged.
                if (data.isNotEmpty()) {
                    val user = JSON.parseObject(data, User::class.java)
                    if (null != user) {
                        // If parsing gives null, the cached user stays as it was, but the labels
                        // are still redrawn from it.
                        CacheUtil.putObject(AppsUtil.getAppContext(), "currentUser", user)
                    }

                    showEditView()
                }
            }

            // Errors are ignored, so the labels keep showing their previous values.
            override fun onRequestError(code: Int?) {

            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // 反注册
        EventBus.getDefault().unregister(this)
    }
}
