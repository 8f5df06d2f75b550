/*
 * Shows the signed-in user's own profile page and links its sections to screens in other modules.
 * initView loads the user from UserUtil, and initUserData and setAuthStateView then fill every
 * field and attach the tap handlers. Each handler first drops rapid repeat taps through
 * FastClickUtil, then navigates by ARouter path, passing the User object to screens that edit it.
 * The real-person item starts a chain of steps. A picker dialog opens the album or a video
 * recorder, onActivityResult collects the returned paths, uploadImageToQiNiu compresses and
 * uploads each one with a cached token, and each successful upload key goes to the identityAuth
 * request. mLoadingDialog is the only shared state: it is created once and dismissed by whichever
 * upload or request step completes.
 */
package com.galridor.module_home.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jaeger.library.StatusBarUtil
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.hbzhou.open.flowcamera.CaptureImageButton
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.dialog.AddPictureDialog
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParseUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.TimeUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShow
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_home.R
import kotlinx.android.synthetic.main.activity_new_user_detail.*
import java.io.File
import com.galridor.module_media_select.camera.CameraActivity

/**
 * The route string here and the one built in launch() must stay identical, or launch() will not
 * reach this screen.
 */
@Route(path = "/module_home/personal_detail")
class PersonalDetailActivity : BaseActivity() {

    companion object {
        fun launch() {
            ARouter.getInstance()
                .build("/module_home/personal_detail")
                .navigation()
        }
    }

    /**
     * Created the first time uploadImageToQiNiu runs and reused on later uploads. Every dismiss
     * checks it for null first.
     */
    private var mLoadingDialog: LoadingDialog? = null

    override fun initLayout(): Int {
        return R.layout.activity_new_user_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Injects routed extras into this activity. The page itself reads its data from UserUtil,
        // not from the intent.
        ARouter.getInstance().inject(this)
        // Alpha 0 makes the title bar background fully transparent and sets the title text to
        // argb(0,255,255,255), so the text is invisible too.
        setStatusBarAndToolbarTranslucent(0)
        titleView.setRightDrawableVisible(View.GONE)
        // May be null. initUserData closes the page in that case.
        val user = UserUtil.getCurrentUser(this)
        initUserData(user)
    }

    private fun initUserData(userInfo: User?) {
        // With no user, the activity finishes before any view is touched.
        if (userInfo == null) {
            finish()
            return
        }
        // The avatar is loaded only when a URL exists. Otherwise iv_banner keeps whatever the
        // layout gives it.
        userInfo.avatarUrl?.let {
            GlideUtil.loadImage(
                AppsUtil.getAppContext(),
                it,
                iv_banner
            )
        }

        // The badge shows only for faceStatus 1. Any other value, including null, hides it.
        iv_real_auth_state.visibility = if (userInfo.faceStatus == 1) View.VISIBLE else View.GONE
        tv_nick_name.text = userInfo.nickname
        // For example, age 28 and city "X" display as "28·X".
        tv_user_info.text = "${userInfo.age}·${userInfo.city}"
        tv_user_basic_info_marital_status.text = getUserBasicInfo(userInfo.maritalStatus)
        tv_user_basic_info_height.text = "${userInfo.height}cm"
        // Income bounds are passed as (incomeLess, incomeGreater) with the suffix "k". The
        // formatting is done by ParseUtil.
        tv_user_basic_info_year_income.text =
            ParseUtil.parseStringByRange(userInfo.incomeLess!!, userInfo.incomeGreater!!, "k")
        tv_user_basic_info_constellation.text = getUserBasicInfo(userInfo.constellation)
        tv_user_basic_info_job.text = getUserBasicInfo(userInfo.occupation)
        tv_user_detail_introduce.text = getUserBasicInfo(userInfo.introduce)
        iv_real_name_state.visibility =
            if (userInfo.identityStatus == 1) View.VISIBLE else View.GONE

        // Identity name and number fall back to "***" when absent.
        tv_user_info_real_name.text = userInfo.identityName ?: "***"
        tv_user_info_real_card_id.text = userInfo.identityNo ?: "***"
        // When an audit time exists, TimeUtil formats it and the verification suffix is appended.
        // Otherwise "***" is shown.
        tv_user_info_real_name_time.text =
            if (userInfo.gmtAuditIdentity != null) "${TimeUtil.calculateTime(userInfo.gmtAuditIdentity!!)} · 通过身份认证" else "***"

        setAuthStateView(userInfo)

        // A zero in either bound shows "未填写". The upper bound is checked first. For example,
        // choAgeLess 25 and choAgeGreater 30 become parseStringByRange(25, 30, "岁"), while
        // choAgeLess 0 alone still shows "未填写".
        tv_selection_criteria_info_age.text =
            if (userInfo.choAgeGreater == 0) "未填写" else if (userInfo.choAgeLess == 0) "未填写" else ParseUtil.parseStringByRange(
                userInfo.choAgeLess!!,
                userInfo.choAgeGreater!!,
                "岁"
            )
        tv_selection_criteria_info_height.text =
            if (userInfo.choHeightGreater == 0) "未填写" else if (userInfo.choHeightLess == 0) "未填写" else ParseUtil.parseStringByRange(
                userInfo.choHeightLess!!,
                userInfo.choHeightGreater!!,
                "cm"
            )
        // Education criteria mark "unset" with null rather than zero, and they are formatted with
        // parseStringByString instead of a numeric range.
        tv_user_basic_info_eduction.text =
            if (userInfo.choEducationGreater == null || userInfo.choEducationLess == null) "未填写" else ParseUtil.parseStringByString(
                userInfo.choEducationLess!!,
                userInfo.choEducationGreater!!
            )
        tv_selection_criteria_info_year_income.text =
            if (userInfo.choIncomeGreater == 0) "未填写" else if (userInfo.choIncomeLess == 0) "未填写" else ParseUtil.parseStringByRange(
                userInfo.choIncomeLess!!,
                userInfo.choIncomeGreater!!,
                "k"
            )

        // Gift, like, chat and WeChat actions are hidden on this page. Only the own-content
        // entries below get handlers.
        tv_user_detail_gift.visibility = View.GONE
        tv_user_detail_like.visibility = View.GONE
        tv_user_detail_chat.visibility = View.GONE
        ll_add_wechat.visibility = View.GONE

        tv_user_video.setText("我的视频")
        tv_user_video.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            // Albums go to the album list as "imageList" only when the list is non-empty. A null
            // or empty list shows a centered toast instead.
            if (userInfo.albums != null && userInfo.albums!!.size > 0) {
                ARouter.getInstance()
                    .build("/module_mine/albumList")
                    .withStringArrayList("imageList", userInfo.albums as ArrayList<String>)
                    .navigation()
            } else {
                centerShow(this@PersonalDetailActivity, "真诚的橙子，您还没有上传图片/视频呢")
            }
        }))

        tv_user_dynamic.setText("我的动态")
        tv_user_dynamic.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            // Opens the dynamics list filtered by this user's userId.
            ARouter.getInstance()
                .build("/module_search/my_dynamic_list")
                .withString("userId", userInfo.userId)
                .navigation()
        }))

        tv_user_gift.setText("我的礼物")
        tv_user_gift.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            ARouter.getInstance()
                .build("/module_mine/myGift")
                .navigation()
        }))

        liv_basic_title.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            // Passes the whole User object, so the detail screen starts from the same data shown
            // here.
            ARouter.getInstance()
                .build("/module_mine/checkDetailInfomation")
                .withObject("user", userInfo)
                .navigation()
        }))
        liv_selection_criteria_title.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            ARouter.getInstance()
                .build("/module_mine/checkSpouseSelectionStandard")
                .withObject("user", userInfo)
                .navigation()
        }))
    }

    /**
     * Job, education, car and house follow one pattern. Status 1 gives the "_yes" drawable,
     * color_EDD1B5 and the stored value, or user_detail_auth_empty when that value is null. Any
     * other status gives the "_no" drawable, color_A0A1A5 and tv_go_auth.
     */
    private fun setAuthStateView(user: User) {
        tv_auth_job.setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(
                if (user.occuStatus != 1) R.drawable.ic_mine_auth_job_no
                else R.drawable.ic_mine_auth_job_yes
            ),
            null,
            null
        )
        tv_auth_job.text =
            if (user.occuStatus != 1) resources.getString(R.string.tv_go_auth) else if (user.occuPosition == null) resources.getString(
                R.string.user_detail_auth_empty
            ) else user.occuPosition
        tv_auth_job.setTextColor(
            resources.getColor(
                if (user.occuStatus != 1) R.color.color_A0A1A5
                else R.color.color_EDD1B5
            )
        )
        tv_auth_job.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            // The job screen opens when the job is not verified or occuAuditReason is empty. For
            // example, occuStatus 1 with an empty reason still navigates, while occuStatus 1 with
            // a non-empty reason does nothing.
            if (user.occuStatus != 1 || TextUtils.isEmpty(user.occuAuditReason)) {
                ARouter.getInstance()
                    .build("/module_mine/jobAuth")
                    .withObject("user", user)
                    .navigation()
            }
        }))

        tv_auth_education.setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(
                if (user.educationStatus != 1) R.drawable.ic_mine_auth_education_no
                else R.drawable.ic_mine_auth_education_yes
            ),
            null,
            null
        )
        tv_auth_education.text =
            if (user.educationStatus != 1) resources.getString(R.string.tv_go_auth) else if (user.education == null) resources.getString(
                R.string.user_detail_auth_empty
            ) else user.education
        tv_auth_education.setTextColor(
            resources.getColor(
                if (user.educationStatus != 1) R.color.color_A0A1A5
                else R.color.color_EDD1B5
            )
        )
        tv_auth_education.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            // Education uses the same rule as job, keyed on educationAuditReason.
            if (user.educationStatus != 1 || TextUtils.isEmpty(user.educationAuditReason)) {
                ARouter.getInstance()
                    .build("/module_mine/eduAuth")
                    .withObject("user", user)
                    .navigation()
            }
        }))

        tv_auth_car.setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(
                if (user.buyCarStatus != 1) R.drawable.ic_mine_auth_car_no
                else R.drawable.ic_mine_auth_car_yes
            ),
            null,
            null
        )
        tv_auth_car.text =
            if (user.buyCarStatus != 1) resources.getString(R.string.tv_go_auth) else if (user.buyCarBrand == null) resources.getString(
                R.string.user_detail_auth_empty
            ) else user.buyCarBrand
        tv_auth_car.setTextColor(
            resources.getColor(
                if (user.buyCarStatus != 1) R.color.color_A0A1A5
                else R.color.color_EDD1B5
            )
        )
        tv_auth_car.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            // The car item tests its display field, buyCarBrand, rather than an audit reason. A
            // verified user with a brand set gets no navigation.
            if (user.buyCarStatus != 1 || TextUtils.isEmpty(user.buyCarBrand)) {
                ARouter.getInstance()
                    .build("/module_mine/carAuth")
                    .withObject("user", user)
                    .navigation()
            }
        }))

        tv_auth_house.setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(
                if (user.buyHouseStatus != 1) R.drawable.ic_mine_auth_house_no
                else R.drawable.ic_mine_auth_house_yes
            ),
            null,
            null
        )
        tv_auth_house.text =
            if (user.buyHouseStatus != 1) resources.getString(R.string.tv_go_auth) else if (user.buyHouseCity == null) resources.getString(
                R.string.user_detail_auth_empty
            ) else user.buyHouseCity
        tv_auth_house.setTextColor(
            resources.getColor(
                if (user.buyHouseStatus != 1) R.color.color_A0A1A5
                else R.color.color_EDD1B5
            )
        )
        tv_auth_house.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            // The house item likewise tests buyHouseCity. A verified user with a city set gets no
            // navigation.
            if (user.buyHouseStatus != 1 || TextUtils.isEmpty(user.buyHouseCity)) {
                ARouter.getInstance()
                    .build("/module_mine/houseAuth")
                    .withObject("user", user)
                    .navigation()
            }
        }))

        tv_auth_real_person.setCompoundDrawablesWithIntrinsicBounds(
            null,
            resources.getDrawable(
                if (user.faceStatus != 1) R.drawable.ic_mine_auth_real_person_no
                else R.drawable.ic_mine_auth_real_person_yes
            ),
            null,
            null
        )
        // Real-person verification has no stored value. A verified user always sees the fixed
        // mine_auth_real_person_yes text.
        tv_auth_real_person.text =
            if (user.faceStatus != 1) resources.getString(R.string.tv_go_auth) else resources.getString(
                R.string.mine_auth_real_person_yes
            ) ?: resources.getString(R.string.user_detail_auth_empty)
        tv_auth_real_person.setTextColor(
            resources.getColor(
                if (user.faceStatus != 1) R.color.color_A0A1A5
                else R.color.color_EDD1B5
            )
        )
        // Unlike the other items, this one always acts on tap. Its result comes back through
        // onActivityResult, which uploads the chosen file for identity verification.
        tv_auth_real_person.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            DialogUtil.showUploadPicDialog(
                this@PersonalDetailActivity,
                true,
                true,
                object : AddPictureDialog.IUploadPicCallback {
                    override fun openAlbum() {
                        if (FastClickUtil.isFastClick()) {
                            return
                        }
                        CameraUtil.choosePicture(this@PersonalDetailActivity, true, true, 9)
                    }

                    override fun openCamera() {
                        if (FastClickUtil.isFastClick()) {
                            return
                        }
                        // Starts the capture screen in recorder-only mode for a result. The
                        // recorded video path returns in onActivityResult under resultCode 100.
                        ARouter.getInstance().build("/module_media/camera/camera_activity")
                            .withInt(
                                "CaptureMode",
                                CaptureImageButton.BUTTON_STATE_ONLY_RECORDER
                            )
                            .navigation(this@PersonalDetailActivity, CameraActivity.REQUEST_CAPTURE_CODE)
                    }
                })
        }))
    }

    /**
     * The branch is chosen by resultCode. The media branch also requires requestCode to equal
     * Const.CODE_REQUEST_MEDIA. Any other result, such as a cancel, leaves photoList empty, so the
     * upload call does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val photoList = ArrayList<String>()
        when (resultCode) {
            100 -> {// 拍视频
                // A video result without data shows an error toast and returns before any upload
                // starts.
                if (data == null) {
                    centerShowWithGreyBg(this@PersonalDetailActivity, "视频接收失败，请稍后再试")
                    return
                }
                // Only one path is taken from a recording, the "camera_video_result_path" extra.
                photoList.add(data.getStringExtra("camera_video_result_path"))
            }
            Const.CODE_RESULT_MEDIA -> {// 照片库获取
                if (requestCode == Const.CODE_REQUEST_MEDIA) {
                    // Each selected item's filePath is collected, and items with a null path are
                    // skipped.
                    val list = MediaSelector.obtainMediaFile(data)
                    for (i in 0 until list!!.size) {
                        list!![i].filePath?.let { photoList.add(it) }
                    }
                }
            }
        }
        // Runs for every result. uploadImageToQiNiu returns at once on an empty list.
        uploadImageToQiNiu(photoList)
    }

    private fun uploadImageToQiNiu(fileList: List<String>) {
        // An empty list returns before the dialog is created or shown.
        if (fileList.size == 0) {
            return
        }
        // cancelOutside(false) keeps a tap outside the dialog from closing it while uploads run.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("上传中...")
                .create()
        }
        if (!mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.show()
        }
        val picList = ArrayList<String>()
        // The token is read once from CacheUtil under "qiniuToken" and shared by every file. If it
        // is empty, every file takes the else branch and no upload starts.
        val qiniuToken =
            CacheUtil.getString(this@PersonalDetailActivity, "qiniuToken")
        for (i in fileList.indices) {
            // Each file is compressed first, and the upload name is derived from the compressed
            // path, not the original.
            val imagePath = BitmapUtil.compressImage(fileList[i])
            val imageName = QiNiuUtil.createFileName(this@PersonalDetailActivity, imagePath)
            // A file is uploaded only when the compressed path is non-empty and exists on disk and
            // the token is present.
            if (!TextUtils.isEmpty(imagePath) && File(imagePath).exists()
                && !TextUtils.isEmpty(qiniuToken)
            ) {
                // Each file gets its own UploadManager from initQiNiuConfig. On success, the
                // returned key is sent to uploadFaceAuth. On failure, the response text is
                // toasted, or the info text when the response is null. Either way, the dialog is
                // dismissed after each completion.
                initQiNiuConfig().put(
                    File(imagePath),
                    imageName,
                    qiniuToken,
                    UpCompletionHandler { key, info, response ->
                        if (info?.isOK!!) {// 上传成功
                            uploadFaceAuth(key)
                        } else {
                            (response?.toString() ?: info.toString()).toast(this@PersonalDetailActivity)
                        }
                        if (mLoadingDialog != null) {
                            mLoadingDialog!!.dismiss()
                        }
                    },
                    null
                )
            } else {
                // A skipped file also dismisses the dialog, so the spinner does not stay up when
                // nothing was sent.
                if (mLoadingDialog != null) {
                    mLoadingDialog!!.dismiss()
                }
            }
        }
    }

    /**
     * Sends the upload key as the second identityAuth argument, with an empty string as the first.
     * The request is tagged "identityAuth".
     */
    private fun uploadFaceAuth(key: String?) {
        val requestParamsUtil = RequestParamsUtil(this)
        val uploadFaceAuthObservable = requestParamsUtil.identityAuth(
            "", key!!
        )
        RequestUtil(this, uploadFaceAuthObservable).sendRequest("identityAuth", object :
            RequestUtil.IRequestListener {
            // On success, a toast says the upload is waiting for review. Both success and error
            // dismiss the loading dialog.
            override fun onRequestSuccess(data: String) {
                centerShowWithGreyBg(this@PersonalDetailActivity, "上传成功，请等待审核")
                if (mLoadingDialog != null) {
                    mLoadingDialog!!.dismiss()
                }
            }

            override fun onRequestError(errorCode: Int?) {
                if (mLoadingDialog != null) {
                    mLoadingDialog!!.dismiss()
                }
            }
        })
    }

    /**
     * Chunked upload starts above 1024*1024 = 1,048,576 bytes and sends 1024*512 = 524,288-byte
     * pieces. Timeouts are 10 for connect and 60 for response. Both recorder calls pass null, so
     * no upload progress is recorded for resuming.
     */
    private fun initQiNiuConfig(): UploadManager {
        val builder: Configuration.Builder = Configuration.Builder()
            .chunkSize(1024 * 512) //分片上传时，每片的大小
            .putThreshhold(1024 * 1024) //启用分片上传阀值
            .connectTimeout(10) //链接超时
            .useHttps(true) //是否使用https上传域名
            .responseTimeout(60) //服务器响应超时
            .recorder(null) //记录上传进度文件
            .recorder(null, null)
        val config: Configuration = builder.build()
        return UploadManager(config, 3)
    }

    /**
     * 设置状态栏以及标题栏的透明
     *
     * @param alpha 透明度
     */
    private fun setStatusBarAndToolbarTranslucent(alpha: Int) {
        val background = titleView.getBackground()
        // mutate() gives this view its own drawable state, so changing alpha does not affect other
        // views that share the same background resource.
        val drawable = background.mutate()
        drawable.alpha = alpha
        // Applies the same alpha to the status bar tint, keeping it matched with the title bar.
        StatusBarUtil.setTranslucentForImageViewInFragment(
            this,
            alpha,
            titleView
        )
        // The title text is white at the given alpha: 0 makes it invisible and 255 makes it fully
        // opaque.
        titleView.getTitleText()
            .setTextColor(Color.argb(alpha, 255, 255, 255))
    }

    /**
     * 获取用户基本信息，当为null,时显示未填写
     */
    private fun getUserBasicInfo(infoMsg: String?): String? {
        // Only null is replaced with "未填写". An empty string is returned as is and shows blank.
        return infoMsg ?: "未填写"
    }
}
