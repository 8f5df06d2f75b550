/*
 * Builds and shows the app's modal prompts as DialogFragments on the caller's activity. Most
 * methods create a fresh PromptDialog (message plus cancel and confirm buttons) or ConfirmDialog
 * (one button), make it non-cancelable, and route the confirm button to an ARouter path before
 * dismissing. Four fields keep the current completed, two-button, report and upload-picture
 * dialogs so later calls can detect or dismiss them; each is cleared when its dialog closes
 * through this object. One prompt also posts to the server through updateFlag and only closes once
 * a reply arrives.
 */
package com.galridor.module_base.util

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.galridor.module_base.R
import com.galridor.module_base.dialog.AddPictureDialog
import com.galridor.module_base.dialog.AvatarAuditNotPassDialog
import com.galridor.module_base.dialog.ConfirmDialog
import com.galridor.module_base.dialog.PermissionTipDialog
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.dialog.ReportDialog
import com.galridor.module_base.dialog.UserAgreementDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.shielding.ShieldingUser
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

/**
 * A singleton, so the dialog fields below are shared by every caller in the process and are
 * touched from UI callbacks on the main thread.
 */
object DialogUtil {
    /**
     * Non-null while the completed-material prompt is out; showCompletedMaterial reads it to avoid
     * stacking a second one, and its own buttons reset it to null.
     */
    var completedDialog: PromptDialog? = null
    /**
     * Non-null from showDoubleBtnTipsDialog until dismissDoubleMsgDialog runs; while set, further
     * two-button requests are ignored.
     */
    var doubleBtnDialog: PromptDialog? = null
    /**
     * Held so dismissReportDialog can close the report sheet from its own callbacks.
     */
    private var mReportDialog: ReportDialog? = null
    /**
     * Held so dismissUploadPicDialog can close the picture picker from outside this object.
     */
    private var mUploadPicDialog: AddPictureDialog? = null

    /**
     * 提示用户 需要去完善择偶标准
     */
    fun showToFinishMateDetailInfoDialog(context: Context) {
        // Like every method here that takes a Context, this casts it to AppCompatActivity to reach
        // its fragment manager, so the caller must pass such an activity or the cast throws
        // ClassCastException.
        PromptDialog().apply {
            setCancelable(false)
            setMessage("基于真诚公平的原则，你必须完善自己的择偶标准后才能查看")
            setCancel("取消")
            setConfirm("去完善")
            setCancelClickListener {
                dismiss()
            }
            setConfirmClickListener {
                // Navigation is started before dismiss, so the target screen opens while this
                // prompt closes.
                ARouter.getInstance().build("/module_mine/editSpouseSelectionStandard").navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showToFinishMateDetailInfoDialog")
        }
    }

    /**
     * 显示身份认证 dialog
     */
    fun showIdentityAuthedDialog(context: Context){
        PromptDialog().apply {
            setCancelable(false)
            // Both the message and the confirm label come from StatusUtil for the current user, so
            // the text tracks the identity state while the cancel label stays fixed.
            setMessage(StatusUtil.getIdentityStatusTipsMessage(context))
            setCancel("取消")
            setConfirm(StatusUtil.getIdentityStatusBtnText(context))
            setCancelClickListener{
                dismiss()
            }
            setConfirmClickListener{
                // The route always gets flag 3; that value is fixed here whatever the identity
                // state is.
                ARouter.getInstance().build("/app/identityAuth").withInt("flag",3).navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showIdentityAuthedDialog")
        }
    }


    /**
     * 头像审核不通过
     */
    fun showAvatarAuditNotPassDialog(context: Context){
        // No button listeners are set here, so closing this dialog is left to
        // AvatarAuditNotPassDialog itself; only back and outside-touch dismissal are disabled.
        AvatarAuditNotPassDialog().apply {
            setCancelable(false)
            show((context as AppCompatActivity).supportFragmentManager, "avatarAudit")
        }
    }

    /**
     * 提示用户 暂未登录
     */
    fun showGoToRegister(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("一段美好的缘分需要一颗真诚的心，现在1秒的注册也许就会遇见一生真诚的Ta。（注册后才能更好的匹配同城异性）")
            setCancel("取消")
            setConfirm("去注册")
            setCancelClickListener { dismiss() }
            setConfirmClickListener {
                ARouter.getInstance().build("/app/loginOrStrollAround")
                    .navigation()
                dismiss()
                // After starting the login route and closing the prompt, a CLOSE_MAIN_PAGE event
                // goes to the default EventBus so whichever subscriber handles it can close the
                // main page.
                EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_MAIN_PAGE, null))
            }
            show((context as AppCompatActivity).supportFragmentManager, "goToRegister")
        }
    }


    /**
     * 查看自己微信 未认证
     */
    fun showSelfWechatUnAuthedDialog(context: Context,wxStatus:Int?) {
        // Only status 2 selects the "review did not pass, resubmit" text; null or any other value,
        // for example 0 or 1, selects the "upload your WeChat QR code first" text.
        val tipString = if (wxStatus == null || wxStatus != 2)
            "真诚的橙子,基于公平原则，你需要上传自己的微信二维码后，才能查看对方的微信并添加为好友"
         else "真诚的橙子,您提交的微信审核未通过，基于公平原则，您需要重新提交上传"

        PromptDialog().apply {
            setCancelable(false)
            setMessage(tipString)
            setCancel("取消")
            setConfirm("去完善微信")
            setCancelClickListener{dismiss()}
            setConfirmClickListener{
                ARouter.getInstance().build("/module_mine/wechatAuth").navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showSelfWechatUnAuthedDialog")
        }
    }

    /**
     * 提示用户 需要去完善资料
     */
    fun showDynamicTipInfoDialog(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("真恋爱，诚相亲。我们欢迎每一个真诚的您。认真完善资料，头像相册、自我介绍、择偶标准新详细资料、微信以及认证等。即有机会免费出现在这里，也可完善后向客服直接申请。")
            setCancel("取消")
            setConfirm("去完善")
            setCancelClickListener { dismiss() }
            setConfirmClickListener {
                // Several prompts send users to the same main route with checkedMenuPosition 3, so
                // they all land on the same tab.
                ARouter.getInstance().build("/app/main")
                    .withInt("checkedMenuPosition", 3).navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showDynamicTipInfoDialog")
        }
    }

    /**
     * 提示用户 需要去认证
     */
    fun showDynamicTopTipInfoDialog(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("真恋爱，诚相亲。我们欢迎每一个真诚的您。您现在去完善职业、学历、车辆、房产中任意两项即有机会出现在这里，认证越多，曝光越高。")
            setCancel("取消")
            setConfirm("去认证")
            setCancelClickListener { dismiss() }
            setConfirmClickListener {
                ARouter.getInstance().build("/app/main")
                    .withInt("checkedMenuPosition", 3).navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showDynamicTopTipInfoDialog")
        }
    }

    /**
     * 提示用户 需要去完善详细信息
     */
    fun showToFinishDetailInfoDialog(context: Context){
        PromptDialog().apply {
            setCancelable(false)
            setMessage("基于真诚公平的原则，你必须完善自己的详细信息后才能查看")
            setCancel("取消")
            setConfirm("去完善")
            setCancelClickListener {
                dismiss()
            }
            setConfirmClickListener {
                ARouter.getInstance().build("/module_mine/editDetailInfomation").navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showToFinishDetailInfoDialog")
        }
    }

    /**
     * 查看视频时 自己需要先完善视频
     */
    fun showVideoAuthDialog(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("真橙的橙子，为了公平起见，查看对方视频需要自己先完善视频哟")
            setCancel("取消")
            setConfirm("去完善")
            setCancelClickListener { dismiss() }
            setConfirmClickListener {
                ARouter.getInstance().build("/app/main")
                    .withInt("checkedMenuPosition", 3).navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showVideoAuthDialog")
        }
    }

    /**
     * 自己的微信已下架
     */
    fun showSelfWechatTakeOffDialog(context: Context) {
        // ConfirmDialog has a single button; its click only dismisses, so the notice is purely
        // informational.
        ConfirmDialog().apply {
            setCancelable(false)
            setMessage("真诚的橙子，您的微信已下架，基于公平原则，需要重新上架才能查看对方的微信。")
            setConfirmClickListener { dismiss() }
            setConfirm("好，我知道了")
            show((context as AppCompatActivity).supportFragmentManager, "showSelfWechatTakeOffDialog")
        }
    }

    /**
     * 对方的微信已下架
     */
    fun showOtherWechatTakeOffDialog(context: Context) {
        ConfirmDialog().apply {
            setCancelable(false)
            setMessage("尊贵的橙子，对方微信已下架，如非Ta不可，可以通过真橙客服联系到Ta。")
            setConfirmClickListener { dismiss() }
            setConfirm("知道了")
            show((context as AppCompatActivity).supportFragmentManager, "showOtherWechatTakeOffDialog")
        }
    }

    /**
     * 对方的微信未提交或审核中
     */
    fun showOtherWechatUnAuthedDialog(context: Context) {
        ConfirmDialog().apply {
            setCancelable(false)
            setMessage("真诚的橙子，对方微信未提交或正在审核中，先看看其它心仪对象吧。")
            setConfirmClickListener { dismiss() }
            setConfirm("知道了")
            show((context as AppCompatActivity).supportFragmentManager, "showOtherWechatUnAuthedDialog")
        }
    }

    /**
     * Generic one-button notice for a caller-supplied message with a fixed confirm label.
     */
    fun showTipsDialog(context: Context,msg:String) {
        ConfirmDialog().apply {
            setCancelable(false)
            setMessage(msg)
            setConfirmClickListener { dismiss() }
            setConfirm("确定")
            show((context as AppCompatActivity).supportFragmentManager, "showTipsDialog")
        }
    }

    /**
     * 查看对方自我介绍，自己的自我介绍为空
     */
    fun showToWriteIntroductionDialog(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("真诚的橙子，基于公平原则，你需要填写自己的自我介绍后，才能查看对方的自我介绍")
            setCancel("取消")
            setConfirm("去填写")
            setCancelClickListener {
                dismiss()
            }
            setConfirmClickListener {
                ARouter.getInstance().build("/module_mine/selfIntroduction").navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showToWriteIntroductionDialog")
        }
    }

    /**
     * 查看照片时 提醒用户先上传照片
     */
    fun showPhotosDialog(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("真诚的橙子，基于真诚的原则，查看前，Ta希望你至少上传3张照片")
            setCancel("取消")
            setConfirm("去上传")
            setCancelClickListener { dismiss() }
            setConfirmClickListener {
                ARouter.getInstance().build("/app/main")
                    .withInt("checkedMenuPosition", 3).navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showPhotosDialog")
        }
    }

    /**
     * Shown when a feature needs VIP; confirm opens the VIP purchase route.
     */
    fun showOpenVIP(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("为了真诚公平和防止短信骚扰，勾选此项功能需要开通VIP即可免费使用。（开通VIP后还特享另外十一项特权）")
            setCancel("取消")
            setConfirm("去了解")
            setCancelClickListener {
                dismiss()
            }
            setConfirmClickListener {
                ARouter.getInstance().build("/module_mine/openVip").navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showOpenVIP")
        }
    }

    /**
     * 免费次数已用完 提示去支付认证费用
     */
    fun showDepositDialog(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("您的免费使用次数体验已经用完。为了保证用户真诚交友，过滤广告，酒托等，现在需要提交认证费用，保证交友环境真实靠谱。产品内测期，原价99，现在仅需19.9元。")
            setCancel("取消")
            setConfirm("去支付")
            setCancelClickListener { dismiss() }
            setConfirmClickListener {
                // Same route and flag 2 as the pay button in showCompletedMaterial, so both open
                // the payment screen the same way.
                ARouter.getInstance().build("/app/commitAuthApplication")
                    .withInt("flag", 2).navigation()
                dismiss()
            }

            show((context as AppCompatActivity).supportFragmentManager,"showDepositDialog")

        }
    }

    /**
     * 提示 去支付 或完善资料
     */
    fun showPayOrCompleteMaterial(context: Context) {
        PromptDialog().apply {
            setCancelable(false)
            setMessage("真橙平台特别欢迎真诚的您。现在只需要去【我的】页面完善【微信】/【相册】/【个人介绍】/【详细资料】/【择偶标准】五项内容，即可再减免10元，只需9.9元认证费。")
            // The cancel button is relabelled as the full-price payment choice and acts on it by
            // posting MessageEvent code 24 to the default EventBus before closing.
            setCancel("19.9支付")
            setConfirm("去完善")
            setCancelClickListener {
                EventBus.getDefault().post(MessageEvent(24, null))
                dismiss()
            }

            setConfirmClickListener {
                // Confirm does not dismiss here; the dialog is passed to updateFlag, which closes
                // it only after the server answers with a response body.
                updateFlag(context, this)
            }

            show((context as AppCompatActivity).supportFragmentManager,"showPayOrCompleteMaterial")

        }
    }

    /**
     * 通知服务端用户选择了去完善资料，成功后跳转主页
     */
    private fun updateFlag(context: Context, dialog: PromptDialog) {
        // cancelOutside(false) keeps the loader up until the request ends, so the prompt
        // underneath cannot be tapped twice.
        val loading = LoadingDialog.Builder(context)
            .cancelOutside(false)
            .setMessage("加载中...").create()
        loading.show()

        // A new ApiService is built on each call instead of being reused.
        val apiService = Request.Builder().baseUrl("https://api.app.example/").create(ApiService::class.java)

        // The shared public parameters are cast to a mutable map so userId can be added; userId is
        // null when UserUtil returns no current user.
        val params: MutableMap<String, Any?> =
            ParamsUtil.getPublicParams(context) as MutableMap<String, Any?>
        val currentUser = UserUtil.getCurrentUser(context)

        params["userId"] = currentUser?.userId

        // The call runs on the io scheduler and every callback below runs on the Android main
        // thread, so dismissing dialogs and showing toasts there is allowed.
        apiService.clickCompleteInfo(
            UserUtil.getAuthToken(context) ?: "",
            ParamsUtil.packageParams(params)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ResponseBody> {
                override fun onSubscribe(d: Disposable) {

                }

                // The body is parsed with fastjson; a code equal to ErrorCode.OK navigates,
                // anything else shows the server's message field as a toast.
                override fun onNext(t: ResponseBody) {
                    loading.dismiss()
                    val result = JSON.parseObject(t.string())
                    if (result.getIntValue("code") == ErrorCode.OK) {
                        ARouter.getInstance().build("/app/main")
                            .withInt("checkedMenuPosition", 3).navigation()
                    } else {
                        result.getString("message").toast(context)
                    }
                    // The prompt closes after any parsed reply, success or not, so a failed code
                    // leaves the user on the current screen.
                    dialog.dismiss()
                }

                override fun onComplete() {

                }

                // On failure only the loader is dismissed; the prompt stays open so the user can
                // retry or pick the payment button.
                override fun onError(e: Throwable) {
                    loading.dismiss()
                    if (e is HttpException) {
                        val errorJsonString = e.response().errorBody()?.string()
                            ?: throw NullPointerException()

                        // For HTTP errors the raw error body text is shown as it came from the
                        // server, not a parsed message field.
                        context.centerShowWithGreyBg(errorJsonString)
                    } else {
                        // Any non-HTTP error, such as a timeout or parse failure, is reported as a
                        // network problem.
                        context.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                    }

                }

            })
    }


    fun showCompletedMaterial(context: Context, msg: String) {

        // Returns early only when the stored prompt's underlying dialog exists and is showing; a
        // stored prompt that is no longer visible is replaced below.
        if (completedDialog != null && completedDialog?.dialog != null && completedDialog?.dialog?.isShowing!!)
            return

        completedDialog = PromptDialog()

        completedDialog?.apply {
            setCancelable(false)
            setMessage(msg)
            setCancel("取消")
            setConfirm("去支付")
            // Resetting the field lets the next call build a new prompt instead of being treated
            // as a duplicate.
            setCancelClickListener {
                completedDialog?.dismiss()
                completedDialog = null
            }

            setConfirmClickListener {
                ARouter.getInstance().build("/app/commitAuthApplication")
                    .withInt("flag", 2).navigation()
                completedDialog?.dismiss()
                completedDialog = null
            }

            // Shown through the field rather than this, but both refer to the same freshly created
            // instance.
            completedDialog?.show(
                (context as AppCompatActivity).supportFragmentManager,
                "showCompletedMaterial"
            )
        }
    }

    /**
     * Same as showTipsDialog but with a different confirm label and fragment tag.
     */
    fun showTipMessageDialog(context: Context,message:String){
        ConfirmDialog().apply {
            setCancelable(false)
            setMessage(message)
            setConfirm("好，我知道了")
            setConfirmClickListener { dismiss() }
            show((context as AppCompatActivity).supportFragmentManager, "showTipMessageDialog")
        }
    }

    /**
     * The optional listener runs after dismiss and receives the clicked button view; passing null
     * just closes the dialog.
     */
    fun showSingleBtnDialog(context:Context,msg: String, clickListener: View.OnClickListener?) {
        ConfirmDialog().apply {
            setCancelable(false)
            setMessage(msg)
            setConfirm("知道了")
            setConfirmClickListener {
                dismiss()
                clickListener?.onClick(it) }
            show((context as AppCompatActivity).supportFragmentManager, "showOtherWechatTakeOffDialog")
        }
    }

    fun showDoubleBtnTipsDialog(context:Context,msg: String, listener: View.OnClickListener){
        // The check is on the field alone, not on visibility, so if the dialog is closed any other
        // way, all later calls return here until dismissDoubleMsgDialog is called.
        if (doubleBtnDialog!= null)return
        doubleBtnDialog = PromptDialog()
        doubleBtnDialog?.apply {
            setCancelable(false)
            setMessage(msg)
            setCancel("取消")
            setConfirm("确定")
            setCancelClickListener {
                dismissDoubleMsgDialog()
            }

            setConfirmClickListener {
                // The field is cleared before the caller's listener runs, so that listener may
                // open another two-button dialog without it being ignored.
                dismissDoubleMsgDialog()
                listener.onClick(it)
            }

            doubleBtnDialog?.show((context as AppCompatActivity).supportFragmentManager, "showDoubleBtnTipsDialog")
        }
    }

    /**
     * Public so callers can close the two-button dialog themselves; it does nothing when none is
     * recorded.
     */
    fun dismissDoubleMsgDialog() {
        doubleBtnDialog?.let {
            it.dismiss()
            doubleBtnDialog = null
        }
    }


    fun showReportDialog(
        activity: FragmentActivity, userId: String,
        shieldingUserSuccessListener: ShieldingUser.IShieldingUserSuccessListener
    ) {
        // Each call builds a new ReportDialog and overwrites the field without dismissing any
        // earlier one.
        mReportDialog = ReportDialog(activity)
        mReportDialog?.setUploadPicCallback(object : ReportDialog.IReportCallback {
            override fun reportCallback() {
                // On a fast repeated click the callback returns at once, leaving the report sheet
                // open and not navigating.
                if (FastClickUtil.isFastClick()) return
                ARouter.getInstance().build("/module_mine/report").withString("userId", userId).navigation()
                dismissReportDialog()
            }

            override fun shieldingCallBack() {
                // The block-user confirmation is started with the caller's success listener, then
                // the report sheet is closed.
                ShieldingUser(activity).pullBlackConfirmDialog(userId, shieldingUserSuccessListener)
                dismissReportDialog()
            }

        })
        mReportDialog?.show(activity.supportFragmentManager, "showDialog")
    }

    /**
     * Dismisses the stored report sheet and clears the field; a no-op when none is recorded.
     */
    fun dismissReportDialog() {
        mReportDialog?.let {
            it.dismiss()
            mReportDialog = null
        }
    }

    fun showUploadPicDialog(activity: FragmentActivity,isShowTip:Boolean,isAuthRealPerson:Boolean, upClick: AddPictureDialog.IUploadPicCallback) {
        // The two flags are set on the dialog before it is shown, so they are in place when its UI
        // is built.
        mUploadPicDialog = AddPictureDialog(activity)
        mUploadPicDialog?.isAuthRealPerson = isAuthRealPerson
        mUploadPicDialog?.isShowTip = isShowTip
        mUploadPicDialog?.setUploadPicCallback(upClick)
        mUploadPicDialog?.show(activity.supportFragmentManager, "showDialog")
    }

    fun dismissUploadPicDialog() {
        mUploadPicDialog?.let {
            // A dialog whose screen is already destroyed (turned, say) went with it and can't be
            // dismissed any more.
            if (it.isAdded) it.dismiss()
            mUploadPicDialog = null
        }
    }

    /**
     * The agreement dialog closes before the caller's cancel or confirm listener runs, and it
     * cannot be dismissed by back or outside touch.
     */
    fun showAgreementDialog(
        context: FragmentActivity,
        cancelClickListener: View.OnClickListener,
        confirmClickListener: View.OnClickListener
    ) {
        val dialog = UserAgreementDialog(context)
        dialog.setCancelClickListener {
            dialog.dismiss()
            cancelClickListener.onClick(it)
        }
        dialog.setConfirmClickListener {
            dialog.dismiss()
            confirmClickListener.onClick(it)
        }
        dialog.setCancelable(false)
        dialog.show(context.supportFragmentManager, "showDialog")
    }

    fun showPermissionTipDialog(
        context: FragmentActivity,
        confirmClickListener: View.OnClickListener
    ) {
        // The caller's listener goes straight to PermissionTipDialog, so closing it on confirm is
        // up to that class.
        val dialog = PermissionTipDialog(context, confirmClickListener)
        dialog.setCancelable(false)
        dialog.show(context.supportFragmentManager, "showDialog")
    }

    /**
     * 专栏提示，按是否认证显示不同的确认按钮文字
     */
    fun showQuestionInfoDialog(context: Context,tipMessage:String, isCert:Boolean){
        PromptDialog().apply {
            setCancelable(false)
            val btnCancel = context.getString(R.string.home_special_column_dialog_cancel)
            setCancel(btnCancel)
            // isCert selects between two string resources for the confirm label; cancel always
            // uses the same resource.
            if (isCert){
                val btnConfirm = context.getString(R.string.home_special_column_confirm_cert)
                setConfirm(btnConfirm)
            }else{
                val btnConfirm = context.getString(R.string.home_special_column_confirm_other)
                setConfirm(btnConfirm)
            }

            setMessage(tipMessage)
            setCancelClickListener { dismiss() }
            setConfirmClickListener {
                // Whatever the label, confirm always opens the main route at checkedMenuPosition
                // 3.
                ARouter.getInstance().build("/app/main")
                    .withInt("checkedMenuPosition", 3).navigation()
                dismiss()
            }
            show((context as AppCompatActivity).supportFragmentManager, "showQuestionInfoDialog")
        }
    }


}
