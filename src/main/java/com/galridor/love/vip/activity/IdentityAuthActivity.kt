/*
 * Runs an identity check screen where the user supplies two images, an ID card front and a pose
 * photo, uploads each to Qiniu cloud storage and then submits the two stored keys in one
 * identityAuth request. initView shows the cached user's audit state and fetches an upload token
 * into CacheUtil under "qiniuToken", which every upload reads. Tapping a slot sets mIdcardFront
 * and opens the picker dialog. onActivityResult then previews the image, compresses it and uploads
 * it, and the upload callback stores the returned key for that slot. The route extra flag decides
 * where the user goes after abandoning or submitting, and an EventBus FINISH_IDENTITY_AUTH event
 * closes the screen.
 */
package com.galridor.love.vip.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.GlideUtil
import com.hzy.views.loading.LoadingDialog
import com.jaeger.library.StatusBarUtil
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.galridor.love.vip.MyApp
import com.galridor.love.vip.R
import com.galridor.love.vip.authentication.RealNameAuthenticationActivity
import com.galridor.module_base.IPermissionState
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.consts.ChannelNameConst
import com.galridor.module_base.dialog.AddPictureDialog
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.PermissionsUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShow
import com.galridor.module_base.util.centerShowWithGreyBg
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.android.synthetic.main.activity_identity_auth.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import com.galridor.module_base.consts.NumConstant
import com.galridor.module_base.code.ErrorCode

@Route(path = "/app/identityAuth")
class IdentityAuthActivity : BaseActivity(), View.OnClickListener {

    /**
     * Filled by the ARouter injector from the "flag" extra and left at 1 when absent. It selects
     * the cancel action in the back-button dialog (1, 2 or 3; any other value only finishes) and,
     * on a successful submit, only 1 navigates onward.
     */
    @Autowired(name = "flag")
    @JvmField
    var flag = 1

    /**
     * One reference shared by the token fetch, the uploads and the commit; each show replaces it,
     * so a later dismiss closes only the most recently created dialog.
     */
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Qiniu key of the uploaded ID front, set only by a successful upload callback;
     * commitIdentityAuth refuses to submit while it is empty.
     */
    private var mIdcardFrontFileName: String? = null

    /**
     * Qiniu key of the uploaded pose photo; like the front key it starts null even when the user
     * already has server images, so both must be uploaded again before commit.
     */
    private var mAuthFaceFileName: String? = null

    /**
     * Marks which slot the next picked or captured image fills: true for the front, false for the
     * pose photo. It is set on tap and read when the result arrives; the upload keeps the slot it
     * started with.
     */
    private var mIdcardFront = false

    /**
     * Camera output file kept until onActivityResult, which reads it with !! for request code
     * 1998; it is saved with the instance state.
     */
    private var mCameraFile: File? = null

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // Restores the camera file and slot saved in onSaveInstanceState, so a camera result that
        // arrives after the activity is recreated still finds its file and fills the right image.
        savedInstanceState?.getString("cameraFile")?.let { mCameraFile = File(it) }
        mIdcardFront = savedInstanceState?.getBoolean("idcardFront") ?: mIdcardFront
        StatusBarUtil.setTranslucentForImageView(this, 0, titleView)

        val currentUser = UserUtil.getCurrentUser(this)
        // The status frame appears for identityStatus 5 or 2; 5 adds the in-progress icon, and 2
        // shows the audit reason only when it is non-empty.
        fl_auth_state.visibility = if (currentUser?.identityStatus == 5 || currentUser?.identityStatus == 2) View.VISIBLE
        else View.GONE

        iv_id_auth_state_ing.visibility =
            if (currentUser?.identityStatus == 5) View.VISIBLE else View.GONE
        tv_auth_error.visibility = if (currentUser?.identityStatus == 2 && !TextUtils.isEmpty(
                currentUser.identityAuditReason
            )
        ) View.VISIBLE else View.GONE
        tv_auth_error.text = currentUser?.identityAuditReason
        titleView.setLeftClickListener {
            if (!FastClickUtil.isFastClick()) {
                // Status 1 or 5 leaves at once; any other status, including a null user, first
                // asks for confirmation through PromptDialog.
                if (currentUser?.identityStatus == 1 || currentUser?.identityStatus == 5) {
                    finish()
                } else {
                    val dialog = PromptDialog()
                    dialog.setCancelable(false)
                    dialog.setCancel("狠心放弃")
                    dialog.setConfirm("再考虑一下")
                    dialog.setMessage("当你希望获得一个真诚的Ta时，最好的方法是，你也真诚。身份证就是这样的一种机制，让交友环境更安心，靠谱！")
                    // The cancel button abandons the check: flag 1 clears all cached data and
                    // opens LoginOrStrollAroundActivity, 2 posts CLOSE_MAIN_PAGE, 3 posts
                    // SYNC_USER_INFO, and every case then finishes.
                    dialog.setCancelClickListener(View.OnClickListener {
                        dialog.dismiss()
                        when (flag) {
                            1 -> {
                                CacheUtil.clearAllData(this)
                                LoginOrStrollAroundActivity.launch()
                            }
                            2 -> {
                                EventBus.getDefault().post(MessageEvent(MessageEvent.CLOSE_MAIN_PAGE, null))
                            }
                            3 -> {
                                EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                            }
                        }
                        finish()
                    })
                    dialog.setConfirmClickListener(View.OnClickListener {
                        dialog.dismiss()
                    })
                    dialog.show(supportFragmentManager, "identityAuth")
                }
            }
        }
        tvCommit.setOnClickListener(this)
        tvSkip.setOnClickListener(this)
        ivIdcardFront.setOnClickListener(this)
        ivIdcardBack.setOnClickListener(this)

        val identityPositiveUrl = currentUser?.identityPositiveUrl
        // The second slot shows the user's faceUrl, the pose photo, not a card back image.
        val identityBackUrl = currentUser?.faceUrl

        // Server images only fill the previews and status labels; the key fields stay empty, so
        // commit still needs new uploads.
        if (identityPositiveUrl != null) {
            tvFrontStatus.visibility = View.VISIBLE
            GlideUtil.loadImage(this, identityPositiveUrl, ivIdcardFront, false)
        }
        if (identityBackUrl != null) {
            tvBackStatus.visibility = View.VISIBLE
            GlideUtil.loadImage(this, identityBackUrl, ivIdcardBack, false)
        }

        // Fetched on every open so uploads have a fresh token in the cache.
        getQiNiuToken()
    }

    override fun initLayout(): Int {
        return R.layout.activity_identity_auth
    }

    /**
     * Each tap is ignored when FastClickUtil reports a rapid repeat. The two image slots differ
     * only in the value written to mIdcardFront before the picker opens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivIdcardFront -> {
                if (!FastClickUtil.isFastClick()) {
                    mIdcardFront = true
                    showUploadDialog()
                }
            }
            R.id.ivIdcardBack -> {
                if (!FastClickUtil.isFastClick()) {
                    mIdcardFront = false
                    showUploadDialog()
                }
            }
            R.id.tvCommit -> {
                if (!FastClickUtil.isFastClick()) {
                    commitIdentityAuth()
                }
            }
            R.id.tvSkip -> {
                if (!FastClickUtil.isFastClick()) {
                    // Opens the real-name screen without finishing this one.
                    RealNameAuthenticationActivity.launch()
                }
            }

        }
    }

    private fun showUploadDialog() {
        DialogUtil.showUploadPicDialog(this, false, false,
            object : AddPictureDialog.IUploadPicCallback {
                override fun openAlbum() {
                    CameraUtil.choosePicture(this@IdentityAuthActivity, false, false, 1)
                }

                override fun openCamera() {
                    // The camera opens only after the permission is granted, and a denial does
                    // nothing. The returned file is kept so onActivityResult can read the photo
                    // from it.
                    PermissionsUtil.getCameraPermissions(this@IdentityAuthActivity, object :
                        IPermissionState {
                        override fun onSuccess() {
                            mCameraFile = CameraUtil.openCamera(this@IdentityAuthActivity)
                        }

                        override fun onError(code: Int) {
                        }
                    })
                }
            })
    }

    /**
     * 提交身份证认证信息
     */
    private fun commitIdentityAuth() {
        // The front key is checked before the pose key, so with both missing only the ID card
        // prompt appears.
        if (TextUtils.isEmpty(mIdcardFrontFileName)) {
            centerShowWithGreyBg(this, "请上传身份证信息")
            return
        }
        if (TextUtils.isEmpty(mAuthFaceFileName)) {
            centerShowWithGreyBg(this, "请上传特定姿势照片")

            return
        }

        mLoadingDialog = LoadingDialog.Builder(this)
            .cancelOutside(false)
            .setMessage("提交中...")
            .create()
        mLoadingDialog?.show()
        val observable =
            RequestParamsUtil(this).identityAuth(mIdcardFrontFileName!!, mAuthFaceFileName!!)
        RequestUtil(this, observable)
            .sendRequest("identityAuth", object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(data: String) {
                    mLoadingDialog?.dismiss()

                    // Only flag 1 moves on: channels listed in NO_DEPOSIT_REQUIRED_CHANNEL_NAME go
                    // to MainActivity and all others go to CommitAuthApplicationActivity. Every
                    // flag then asks for a user-info sync and closes the screen.
                    if (flag == 1) {
                        if (ChannelNameConst.NO_DEPOSIT_REQUIRED_CHANNEL_NAME.contains(
                                AppsUtil.getChannelName(this@IdentityAuthActivity))) {
                            MainActivity.launch()
                        } else {
                            CommitAuthApplicationActivity.launch()
                        }
                    }
                    EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                    finish()
                }

                // A failed submit only closes the loading dialog, and the uploaded keys stay so
                // the user can retry.
                override fun onRequestError(code: Int?) {
                    mLoadingDialog?.dismiss()
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Album results are matched by the selector's own result and request codes, while camera
        // results are matched by RESULT_OK and IMAGE_CAMERA_REQUEST_CODE. The preview goes into
        // the slot from mIdcardFront.
        if (resultCode == Const.CODE_RESULT_MEDIA) {
            if (requestCode == Const.CODE_REQUEST_MEDIA) {
                val mediaFiles = MediaSelector.obtainMediaFile(data)

                //照片加载
                GlideUtil.loadImage(
                    applicationContext, mediaFiles!![0].filePath!!, if (mIdcardFront) ivIdcardFront else ivIdcardBack, false
                )
                mLoadingDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("上传中...")
                    .create()
                mLoadingDialog?.show()
                //上传到七牛云
                uploadImageToQiNiu(BitmapUtil.compressImage(mediaFiles[0].filePath!!))
            }

        } else if (resultCode == Activity.RESULT_OK && requestCode == NumConstant.IMAGE_CAMERA_REQUEST_CODE) {

            // Unlike the album branch, no new loading dialog is created here, so the upload's
            // dismiss closes whichever dialog mLoadingDialog still holds.
            GlideUtil.loadImage(
                applicationContext, mCameraFile!!.absolutePath, if (mIdcardFront) ivIdcardFront else ivIdcardBack, false
            )

            //上传到七牛云
            uploadImageToQiNiu(BitmapUtil.compressImage(mCameraFile!!.absolutePath))

        }
    }


    /**
     * 获取七牛token
     */
    private fun getQiNiuToken() {
        val authToken = UserUtil.getAuthToken(this)
        // Without an auth token nothing is requested, and uploads depend on whatever "qiniuToken"
        // is already cached.
        authToken?.let {
            mLoadingDialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("加载中...")
                .create()
            mLoadingDialog?.show()
            Request.Builder()
                .baseUrl("https://api.lovematch.example/")
                .create(ApiService::class.java)
                .getQiNiuToken(it, ParamsUtil.packageParams(ParamsUtil.getPublicParams(this)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseBody) {
                        mLoadingDialog?.dismiss()
                        val json = JSON.parseObject(t.string())
                        // On ErrorCode.OK the data string is cached as the upload token. Otherwise
                        // the server message is shown and the cached token is left unchanged.
                        if (json.getIntValue("code") == ErrorCode.OK) {
                            val data = json.getString("data")
                            CacheUtil.putString(this@IdentityAuthActivity, "qiniuToken", data)
                        } else {
                            centerShow(this@IdentityAuthActivity, json.getString("message"))
                        }
                    }

                    override fun onError(e: Throwable) {
                        mLoadingDialog?.dismiss()
                        //查看错误
                        if (e is HttpException) {
                            val errorMessage: String? = e.response().errorBody()?.string()
                            centerShowWithGreyBg(this@IdentityAuthActivity, errorMessage!!)
                        } else {
                            centerShowWithGreyBg(this@IdentityAuthActivity, "似乎没网了，请检查您的网络设置")
                        }

                    }
                })
        }

    }

    /**
     * 上传七牛云
     */
    private fun uploadImageToQiNiu(imagePath: String) {
        // The storage key is derived from the image path by QiNiuUtil, and the upload callback
        // passes it back as the stored file name.
        val key = QiNiuUtil.createFileName(this, imagePath)
        val qiNiuToken = CacheUtil.getString(this, "qiniuToken")
        val idcardFront = mIdcardFront
        // Uploads only when the compressed file exists and a token is cached; otherwise the else
        // branch just closes the dialog and the slot keeps its previous key.
        if (!TextUtils.isEmpty(imagePath) && File(imagePath).exists() && !TextUtils.isEmpty(
                qiNiuToken
            )
        ) {
            MyApp.mUploadManager?.put(
                File(imagePath),
                key,
                qiNiuToken,
                object :
                    UpCompletionHandler {
                    override fun complete(
                        key: String?, info: ResponseInfo?, response: JSONObject?
                    ) {
                        mLoadingDialog?.dismiss()
                        if (info!!.isOK) {
                            // Uses the slot chosen when the upload started.
                            if (idcardFront) {
                                mIdcardFrontFileName = key
                            } else {
                                mAuthFaceFileName = key
                            }
                            // Both labels are recomputed from the stored keys, so a label stays
                            // visible only while its slot has an uploaded key.
                            tvFrontStatus.visibility =
                                if (!TextUtils.isEmpty(mIdcardFrontFileName)) View.VISIBLE else View.GONE
                            tvBackStatus.visibility =
                                if (!TextUtils.isEmpty(mAuthFaceFileName)) View.VISIBLE else View.GONE
                        } else {
                            // On failure the response JSON is shown as text and the slot keeps any
                            // earlier key, even though the preview already shows the new image.
                            centerShow(
                                this@IdentityAuthActivity, "$response"
                            )
                        }

                    }
                }, null
            )
        } else {
            mLoadingDialog?.dismiss()
        }
    }

    /**
     * Runs on the main thread and reacts only to FINISH_IDENTITY_AUTH; other event types are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(messageEvent: MessageEvent) {
        when (messageEvent.eventType) {
            MessageEvent.FINISH_IDENTITY_AUTH -> {
                finish()
            }
        }
    }

    /**
     * Saves the camera output path and the active slot, which initView reads back under the same
     * keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mCameraFile?.let { outState.putString("cameraFile", it.absolutePath) }
        outState.putBoolean("idcardFront", mIdcardFront)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the picker dialog that DialogUtil may still hold, then stops EventBus delivery
        // registered in initView.
        DialogUtil.dismissUploadPicDialog()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Builds the route without a "flag" extra, so the activity keeps the default flag of 1.
         */
        fun launch() {
            ARouter.getInstance().build("/app/identityAuth").navigation()
        }
    }

}
