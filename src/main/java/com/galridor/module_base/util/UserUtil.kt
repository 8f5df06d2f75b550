/*
 * Wraps the CacheUtil key-value cache for the signed-in user and for cached configuration, and
 * gates features on the cached user's status fields. Every user check starts from getCurrentUser,
 * which reads the "currentUser" entry again on each call, so a result follows whatever was last
 * written under that key, for example by updateDepositStatus or clearUserInfo. The gate methods
 * return true to let the caller go on; when a check fails, most of them open a DialogUtil prompt
 * before returning false. The list getters return null for an empty cached string and otherwise
 * parse it as a JSON array with fastjson.
 */
package com.galridor.module_base.util

import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.netease.nimlib.sdk.auth.LoginInfo
import com.galridor.module_base.bean.AccountInfo
import com.galridor.module_base.bean.Deposit
import com.galridor.module_base.bean.DictDate
import com.galridor.module_base.bean.GoldCoin
import com.galridor.module_base.bean.Greet
import com.galridor.module_base.bean.Product
import com.galridor.module_base.bean.SwitchConfigInfo
import com.galridor.module_base.bean.User
import com.galridor.module_base.bean.Vip
import com.galridor.module_base.consts.ChannelNameConst
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus

object UserUtil {

    /**
     * 游客登录
     */
    var isVisitorLogin = false
        /**
         * The JvmName on the accessor and mutator is required because the explicit
         * isVisitorLogin() and setVisitorLogin(Boolean) functions below would otherwise have the
         * same JVM signatures as the generated ones.
         */
        @JvmName("visitorLogin") get
        @JvmName("assignVisitorLogin") set

    fun isVisitorLogin() = isVisitorLogin

    fun setVisitorLogin(visitorLogin: Boolean) {
        isVisitorLogin = visitorLogin
    }

    /**
     * 获取当前用户
     *
     * @param context
     * @return
     */
    fun getCurrentUser(context: Context): User? {
        // The same "currentUser" key is written by updateDepositStatus and clearUserInfo, so those
        // calls change what every check in this object sees.
        return CacheUtil.getObject(context, "currentUser", User::class.java)
    }


    /**
     * 更新当前用户的押金状态
     *
     * @param context
     */
    fun updateDepositStatus(context: Context, depositStatus: Int) {
        val currentUser = getCurrentUser(context)
        // Read, modify and write back is the only way to change one field here, because the cached
        // user is stored as a whole object.
        currentUser?.depositStatus = depositStatus
        // A cached user must already exist: with none, the !! throws a NullPointerException and
        // nothing is written.
        CacheUtil.putObject(context, "currentUser", currentUser!!)
    }


    /**
     * 获取用户信息，提供给云信IM
     *
     * @param context
     * @return
     */
    fun getIMLoginInfo(context: Context): LoginInfo? {
        val currentUser = getCurrentUser(context)
        return if (currentUser != null) {
            // The IM login uses the user's id as the account and the imToken as its credential.
            LoginInfo(currentUser.userId, currentUser.imToken)
        } else {
            null
        }
    }

    /**
     * 获取Authorization
     *
     * @param context
     * @return
     */
    fun getAuthToken(context: Context): String? {
        val currentUser = CacheUtil.getObject(context, "currentUser", User::class.java)
        return if (currentUser != null) {
            // The header value joins the two parts with one space, so a tokenHead of "X" and a
            // token of "abc" give "X abc".
            currentUser.tokenHead + " " + currentUser.token
        } else null
    }

    fun getQiNiuToken(context: Context): String? {
        return CacheUtil.getString(context, "qiniuToken")
    }

    fun getDictMarryDate(context: Context): DictDate? {
        return CacheUtil.getObject(context, "dictMarryDate", DictDate::class.java)
    }


    /**
     * 获取vip信息
     *
     * @param context
     * @return
     */
    fun getVipList(context: Context): MutableList<Vip>? {
        val vipString = CacheUtil.getString(context, "vipListString")
        if (TextUtils.isEmpty(vipString)) {
            return null
        } else {
            // Both an absent and an empty entry count as empty here, so the caller gets null
            // rather than an empty list.
            return JSON.parseArray(vipString, Vip::class.java)
        }
    }


    /**
     * 获取打招呼列表
     *
     * @param context
     * @return
     */
    fun getGreetList(context: Context): List<Greet>? {
        // The "greetListString" entry that AllConfigUtil caches from the dictionary's greet list.
        val greetString = CacheUtil.getString(context, "greetListString")
        if (TextUtils.isEmpty(greetString)) {
            return null
        } else {
            return JSON.parseArray(greetString, Greet::class.java)
        }
    }


    fun getProduct(context: Context): Product? {
        return CacheUtil.getObject(context, "product", Product::class.java)
    }

    fun getGoldCoinList(context: Context): MutableList<GoldCoin>? {
        val coinString = CacheUtil.getString(context, "goldCoinListString")
        if (TextUtils.isEmpty(coinString)) {
            return null
        } else {
            return JSON.parseArray(coinString, GoldCoin::class.java)
        }
    }

    fun getDeposit(context: Context): Deposit? {
        return CacheUtil.getObject(context, "deposit", Deposit::class.java)
    }

    fun getSwitchConfigList(context: Context): List<SwitchConfigInfo>? {
        val switchConfig = CacheUtil.getString(context, "switchConfig")
        if (TextUtils.isEmpty(switchConfig)) {
            return null
        } else {
            return JSON.parseArray(switchConfig, SwitchConfigInfo::class.java)
        }
    }

    /**
     *
     * 获取用户的账户信息
     * @param context
     * @return
     */
    fun getAccountInfo(context: Context): AccountInfo? {
        return CacheUtil.getObject(context, "accountInfo", AccountInfo::class.java)
    }

    /**
     * 是否支付押金
     *
     * @param context
     * @return
     */
    private fun isDepositPayment(context: Context): Boolean {
        // Only channels listed in NO_DEPOSIT_REQUIRED_CHANNEL_NAME go through the uinfoFlag check;
        // every other channel passes straight to true.
        if (ChannelNameConst.NO_DEPOSIT_REQUIRED_CHANNEL_NAME
                .contains(AppsUtil.getChannelName(context))
        ) {
            val user: User?
            user = getCurrentUser(context)
            val uinfoFlag: Boolean?
            uinfoFlag = user?.uinfoFlag
            // When no user is cached, uinfoFlag is null and the !! throws instead of returning
            // false.
            if (!uinfoFlag!!) {
                DialogUtil.showDepositDialog(context)
                return false
            }
        }
        return true
    }


    /**
     * 是否实名认证
     *
     * @param
     * @return
     */
    private fun isIdentityAuthentication(activity: Context): Boolean {
        val user: User?
        user = getCurrentUser(activity)
        val identityStatus: Int?
        identityStatus = user?.identityStatus
        // The nesting comes down to one rule: an identityStatus of 0, 2, 3 or 5 shows the dialog
        // and returns false, while any other value, null included, returns true. For example, 2
        // fails and 1 passes.
        if (identityStatus == null || identityStatus != 0) {
            if (identityStatus == null || identityStatus != 2) {
                if (identityStatus == null || identityStatus != 3) {
                    if (identityStatus == null || identityStatus != 5) {
                        return true
                    }
                }
            }
        }
        DialogUtil.showIdentityAuthedDialog(activity)
        return false
    }

    private fun isHeadPhotoAudit(activity: Context): Boolean {
        val user: User?
        user = getCurrentUser(activity)
        val avatarStatus: Int?
        avatarStatus = user?.avatarStatus
        // Only an avatarStatus of 0 or 2 fails; null or any other value passes.
        if (avatarStatus == null || avatarStatus != 0) {
            if (avatarStatus == null || avatarStatus != 2) {
                return true
            }
        }
        DialogUtil.showAvatarAuditNotPassDialog(activity)
        return false
    }

    fun isAuditSuccessUser(activity: Context): Boolean {
        // The && chain stops at the first failing check, so at most one dialog is shown, and the
        // order is deposit, then identity, then avatar.
        return if (isDepositPayment(activity)
            && isIdentityAuthentication(activity)
            && isHeadPhotoAudit(activity)
        ) {
            true
        } else false
    }


    /**
     * 微信是否认证通过且未下架
     *
     * @return
     */
    fun isWeChatStatuesSuccessUser(activity: Context): Boolean {
        var user: User? = getCurrentUser(activity)

        val wxStatus: Int?
        wxStatus = user?.wxStatus

        // A wxStatus of 0 or 2 skips to the unauthed dialog at the end. Any other value, including
        // null when no user is cached, goes on to check wxUpLowerStatus.
        if (wxStatus == null || wxStatus != 0) {
            user = getCurrentUser(activity)
            val wxStatus1: Int?
            wxStatus1 = user?.wxStatus
            if (wxStatus1 == null || wxStatus1 != 2) {
                user = getCurrentUser(activity)
                val wxUpLowerStatus: Int?
                wxUpLowerStatus = user?.wxUpLowerStatus
                // A wxUpLowerStatus of 0 shows the take-off dialog. Null or any other value
                // returns true.
                if (wxUpLowerStatus == null || wxUpLowerStatus != 0) {
                    return true
                }
                DialogUtil.showSelfWechatTakeOffDialog(activity)
                return false
            }
        }
        user = getCurrentUser(activity)
        // The current wxStatus (0 or 2 on this path) is passed along, so the dialog can tell the
        // two cases apart.
        DialogUtil.showSelfWechatUnAuthedDialog(
            activity, user?.wxStatus
        )
        return false
    }

    fun isPhotoAuth(activity: Context): Boolean {
        // The user needs at least three albums. A null user or a null albums list fails just like
        // a short list.
        return if (getCurrentUser(activity)?.albums != null
            && getCurrentUser(activity)?.albums!!.size >= 3
        ) {
            true
        } else {
            DialogUtil.showPhotosDialog(activity)
            return false
        }
    }


    /**
     * 是否完善了配偶信息
     * @param activity
     * @return
     */
    fun isChoosingSpouseSuccess(activity: Context): Boolean {
        val marryMinProp = CacheUtil.getInt(activity, "choiceProp")
        // The elvis operator binds tighter than <, so this compares (choiceProp ?: 0) with the
        // cached threshold. With a threshold of 60, no user or a choiceProp of 59 shows the
        // dialog, while 60 passes.
        return if (getCurrentUser(activity)?.choiceProp ?: 0 < marryMinProp) {
            DialogUtil.showToFinishMateDetailInfoDialog(activity)
            false
        } else true
    }

    /**
     * 是否完善了个人信息
     *
     * @param activity
     * @return
     */
    fun isDetailInfoSuccess(activity: Context): Boolean {
        val meMinProp = CacheUtil.getInt(activity, "detailsProp")

        // This works the same way as isChoosingSpouseSuccess, but uses detailsProp and the cached
        // "detailsProp" threshold.
        return if (getCurrentUser(activity)?.detailsProp ?: 0 < meMinProp) {
            DialogUtil.showToFinishDetailInfoDialog(activity)
            false
        } else true
    }

    /**
     * 是否登录
     *
     * @param activity
     * @return
     */
    fun isLogin(activity: Context): Boolean {
        return if (getCurrentUser(activity) == null) {
            showGoToLogin(activity)
            false
        } else true;

    }

    private fun showGoToLogin(context: Context) {
        val promptDialog = PromptDialog()
        // Because the prompt can't be cancelled, the user has to choose one of the two buttons.
        promptDialog.setCancelable(false)
        promptDialog.setMessage("一段美好的缘分需要一颗真诚的心，现在登录也许就会遇见一生真诚的Ta。（登录后才能更好的匹配同城异性）")
        promptDialog.setCancel("取消")
        promptDialog.setConfirm("去登录")
        promptDialog.setCancelClickListener { promptDialog.dismiss() }
        // On confirm, the code navigates to the code-login route, closes the dialog and posts
        // MessageEvent(3, null) on the default EventBus, in that order.
        promptDialog.setConfirmClickListener { v ->
            ARouter.getInstance()
                .build("/module_login/codeLogin").navigation()
            promptDialog.dismiss()
            EventBus.getDefault().post(
                    MessageEvent(
                            3,
                            null
                    )
            )
        }
        // The cast requires the caller to pass an AppCompatActivity; any other Context throws
        // ClassCastException.
        promptDialog.show((context as AppCompatActivity).supportFragmentManager, "goToLogin")
    }

    /**
     * 用户是否VIP
     * @param activity
     * @return
     */
    fun isVIP(activity: Context): Boolean {
        // Only a vipStatus of exactly 0 counts as non-VIP. A null status, including when no user
        // is cached, returns true.
        return getCurrentUser(activity)?.vipStatus == null || getCurrentUser(activity)?.vipStatus != 0
    }


    /**
     * 是否完成自我介绍
     *
     * @param activity
     * @return
     */
    fun isIntroduce(activity: Context): Boolean {
        // This is true only when introduceStatus equals 1. Unlike the other checks, it shows no
        // dialog on failure.
        return getCurrentUser(activity)
                ?.introduceStatus != null && getCurrentUser(activity)
                ?.introduceStatus == 1
    }

    /**
     * 视频是否认证
     *
     * @param activity
     * @return
     */
    fun isVideoAuth(activity: Context): Boolean {
        // Only a videoStatus of 1 passes. A missing user, a missing video or any other status
        // shows the video dialog.
        if (getCurrentUser(activity)?.video != null && getCurrentUser(activity)
                        ?.video?.videoStatus != null && getCurrentUser(activity)
                        ?.video?.videoStatus == 1
        ) {
            return true
        }
        DialogUtil.showVideoAuthDialog(activity)
        return false
    }

    fun getUserID(context: Context): String? {
        return getCurrentUser(context)?.userId
    }

    fun clearUserInfo(activity: Context) {
        // Null is written under the key that getCurrentUser reads, so isLogin and the checks above
        // afterwards behave as though no user is signed in.
        CacheUtil.putObject(activity, "currentUser", null)
    }
}
