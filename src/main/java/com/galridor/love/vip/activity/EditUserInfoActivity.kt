/*
 * Collects nickname, gender and birthday on the first-run profile screen and saves them in two
 * requests. First, updateUserInfo sends the edited current user. On success, getUserInfo fetches
 * the server's copy, which is cached as "currentUser" and decides the next screen. The loading
 * dialog stays up across both requests and is dismissed when either one fails or the second one
 * answers.
 */
package com.galridor.love.vip.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.views.loading.LoadingDialog
import com.tendcloud.dot.DotOnclickListener
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.consts.ChannelNameConst
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShow
import kotlinx.android.synthetic.main.activity_edit_user_info.*
import org.greenrobot.eventbus.EventBus

/**
 * 填写基础信息（昵称、性别、生日），首次注册后进入；保存后按认证状态跳转
 */
@Route(path = "/app/editUserInfo")
class EditUserInfoActivity : BaseActivity() {

    /**
     * Built in initView with outside touches ignored; null before that.
     */
    private var dialog: LoadingDialog? = null

    companion object {
        fun launch() {
            ARouter.getInstance().build("/app/editUserInfo").navigation()
        }
    }

    override fun initLayout(): Int = R.layout.activity_edit_user_info

    override fun initView(savedInstanceState: Bundle?) {
        dialog = LoadingDialog.Builder(this).cancelOutside(false).setMessage("保存中...").create()
        tv_save.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            // FastClickUtil drops repeated taps in quick succession, so one tap sends one save.
            if (!FastClickUtil.isFastClick()) saveUserInfo()
        })
    }

    private fun saveUserInfo() {
        // Edits the cached user object in place; with no current user the tap does nothing.
        val user = UserUtil.getCurrentUser(this) ?: return
        user.nickname = et_nickname.text.toString().trim()
        // Gender codes: 1 for the boy button, 2 for the girl button, null when neither is checked.
        user.gender = when (rg_gender.checkedRadioButtonId) {
            R.id.rb_boy -> 1
            R.id.rb_girl -> 2
            else -> null
        }
        user.birthday = et_birthday.text.toString().trim()
        // matches needs the whole text to fit the pattern, so "1990-05-12" passes and "1990-5-12"
        // or "1990-05-12x" fail; only the shape is checked, not whether the date exists.
        if (user.nickname!!.isEmpty() || user.gender == null || !user.birthday!!.matches(Regex("\\d{4}-\\d{2}-\\d{2}"))) {
            centerShow(this, getString(R.string.edit_user_info_incomplete))
            return
        }
        dialog?.show()
        RequestUtil(this, RequestParamsUtil(this).updateUserInfo(user))
            .sendRequest("updateUserInfo", object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(data: String) {
                    // The reply body is not used; the fresh profile comes from getUserInfo.
                    getUserInfo(user.userId)
                }

                override fun onRequestError(code: Int?) {
                    dialog?.dismiss()
                }
            })
    }

    private fun getUserInfo(userId: String?) {
        RequestUtil(this, RequestParamsUtil(this).getUserInfo(userId))
            .sendRequest("getUserInfo", object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(data: String) {
                    dialog?.dismiss()
                    // A null or unparsable reply stops here, with the dialog already closed and
                    // this screen left open.
                    val user = JSON.parseObject(data, User::class.java) ?: return
                    CacheUtil.putObject(this@EditUserInfoActivity, "currentUser", user)
                    skipActivity(user)
                }

                override fun onRequestError(code: Int?) {
                    dialog?.dismiss()
                }
            })
    }

    /**
     * 与登录后相同的跳转：已存保证金 → 首页；未做身份认证 → 身份认证；未存保证金且非免保渠道 → 提交认证
     */
    private fun skipActivity(user: User) {
        // Unless base info is approved (1), the screen stays open and nothing is posted.
        if (user.baseInfoStatus != 1) return
        // The first matching branch wins. depositStatus 1 goes home even if identityStatus is 0.
        // With depositStatus 0 and identityStatus 1, a channel on the no-deposit list goes home
        // and any other channel goes to CommitAuthApplicationActivity.
        when {
            user.depositStatus == 1 -> MainActivity.launch()
            user.identityStatus == 0 -> IdentityAuthActivity.launch()
            user.depositStatus == 0 && !ChannelNameConst.NO_DEPOSIT_REQUIRED_CHANNEL_NAME.contains(AppsUtil.getChannelName(this)) ->
                CommitAuthApplicationActivity.launch()
            else -> MainActivity.launch()
        }
        // Closes the login and register screens still on the stack, then this one.
        EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_LOGIN_OR_REGISTER_PAGE, null))
        finish()
    }
}
