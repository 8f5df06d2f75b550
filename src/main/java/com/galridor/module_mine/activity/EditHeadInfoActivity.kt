/*
 * Lets the user replace their avatar. Tapping the avatar opens a dialog to take a photo or pick
 * one, and onActivityResult stores the chosen path in mFilePath and previews it. Save compresses
 * that file, uploads it to Qiniu with the stored token, then sends the returned key in an
 * updateUserHeadInfo request. A loading dialog is open from save until the upload is skipped or
 * fails, or the request finishes. mCameraFile is kept in the saved state so a camera result can
 * still be found after the activity is recreated.
 */
package com.galridor.module_mine.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.StatusBarUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.IPermissionState
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.dialog.EditHeadDialog
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.PermissionsUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.util.glide.GlideUtil1
import com.galridor.module_mine.R
import kotlinx.android.synthetic.main.activity_edit_head_info.*
import java.io.File
import com.galridor.module_media_select.camera.CameraActivity
import com.galridor.module_base.consts.NumConstant

/**
 * 替换头像
 */

@Route(path = "/module_mine/editHeadPicInfo")
class EditHeadInfoActivity : BaseActivity() {
    /**
     * Path of the picked or captured image waiting to be saved; save refuses while it is empty.
     */
    var mFilePath: String?= null
    /**
     * File returned by CameraUtil.openCamera, read back when IMAGE_CAMERA_REQUEST_CODE returns
     * RESULT_OK.
     */
    var mCameraFile: File?= null
    var mLoadingDialog: LoadingDialog? = null
    override fun initLayout(): Int {
        return R.layout.activity_edit_head_info
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The activity can be destroyed while the camera app runs, so the path written in
        // onSaveInstanceState is restored here; otherwise the camera result could not be located.
        savedInstanceState?.getString("cameraFile")?.let { mCameraFile = File(it) }
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))
        // Read once, so the click handler below uses the gender this user had when the view was
        // built.
        val user = UserUtil.getCurrentUser(this)
        user?.avatarUrl?.let {
            GlideUtil1.loadCircleImage(this, it, iv_user_head, R.dimen.dp_60)
        }

        iv_user_head.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick())
            {
                return@OnClickListener
            }
            // Gender 1 gives the man's dialog; any other value, or no user, gives false.
            showEditDialog((user?.gender == 1))
        }))

        tv_save_head.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick())
            {
                return@OnClickListener
            }
            if (TextUtils.isEmpty(mFilePath)) {
                centerShowWithGreyBg("请上传正确的图片后,点击保存")
                return@OnClickListener
            }

            // Non-cancelable so the user cannot leave while the upload and profile update run; it
            // is dismissed when the upload is skipped or in the request callbacks.
            mLoadingDialog = LoadingDialog.Builder(this).cancelOutside(false).setMessage("上传中...").create()
            mLoadingDialog?.show()
            // The compressed copy's path is uploaded, not mFilePath itself; a null result is
            // treated as a missing file below.
            uploadImageToQiNiu(BitmapUtil.compressImage(mFilePath))
        }))
    }

    /**
     * 上传到七牛
     */
    private fun uploadImageToQiNiu(filePath: String?) {
        // Computed before the checks and null when filePath is null; the Qiniu key is this name.
        val fileName = filePath?.let { QiNiuUtil.createFileName(this, it) }
        val token = UserUtil.getQiNiuToken(this)
        // Returns on a missing file or token, closing the loading dialog first.
        if (TextUtils.isEmpty(filePath) || !File(filePath!!).exists() || TextUtils.isEmpty(token)) {
            mLoadingDialog?.dismiss()
            return
        }

        val uploadManager: UploadManager = initQiNiuConfig()
        val filePathFile = File(filePath)
        // The final null passes no upload options; the callback gets the stored key, the response
        // info and the response body.
        uploadManager.put(filePathFile, fileName, token,
                UpCompletionHandler { key, info, response ->
                    if (info.isOK) {
                        // The key reported by the upload, not a full URL, is what the profile
                        // request sends.
                        updateUserHead(key)
                    } else {
                        // Upload failure dismisses the loading dialog and shows the response.
                        mLoadingDialog?.dismiss()
                        (response?.toString() ?: info.toString()).toast(this)
                    }

                }, null)
    }

    private fun updateUserHead(imageUrl: String?) {
        // A null key stops here with no request sent.
        imageUrl ?: return
        val params = RequestParamsUtil(this).updateUserHeadInfo(imageUrl.toString())
        RequestUtil(this, params).sendRequest("updateUserHeadInfo", object : RequestUtil.IRequestListener{
            override fun onRequestSuccess(data: String) {
                mLoadingDialog?.dismiss()
                // On success the screen stays open; the message tells the user the new avatar
                // still has to pass review.
                centerShowWithGreyBg("上传成功，请等待审核")
            }

            override fun onRequestError(code: Int?){
                mLoadingDialog?.dismiss()
                // On error the dialog is closed and the activity finishes.
                finish()
            }
        })
    }

    /***
     * 七牛云的配置
     */
    private fun initQiNiuConfig(): UploadManager {
        //创建七牛的配置文件
        val config = Configuration.Builder()
                .chunkSize(512 * 1024).putThreshhold(1024 * 1024)
                .connectTimeout(10).useHttps(true).responseTimeout(60).recorder(null).recorder(null, 
                        null).build()

        // A new manager is built for every upload with this configuration: 512 KB chunks above a 1
        // MB put threshold, 10 s connect and 60 s response timeouts, and HTTPS.
        return UploadManager(config, 3)
    }


    private fun showEditDialog(isMan: Boolean) {
        val dialog: EditHeadDialog = EditHeadDialog(isMan)
        // Not cancelable, so it closes only through the camera or choose handlers.
        dialog.isCancelable = false
        dialog.setOnItemClickListener(object : EditHeadDialog.OnItemClickListener {
            override fun onCameraClick() {
                PermissionsUtil.getCameraPermissions(this@EditHeadInfoActivity, object : IPermissionState {
                    override fun onSuccess() {
                        // The dialog is dismissed only once camera permission is granted; the
                        // returned file is kept for onActivityResult and the saved state.
                        mCameraFile = CameraUtil.openCamera(this@EditHeadInfoActivity)
                        dialog.dismiss()
                    }

                    override fun onError(code: Int) {

                    }
                })
            }

            override fun onChooseClick() {
                // The picker's result is handled in onActivityResult under
                // Const.CODE_REQUEST_MEDIA.
                CameraUtil.choosePicture(this@EditHeadInfoActivity, false, false, 1)
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "headAudit")
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the absolute path is saved; initView rebuilds the File from it.
        mCameraFile?.let { outState.putString("cameraFile", it.absolutePath) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch is picked by resultCode first: the in-app camera screen, the media picker, or
        // RESULT_OK for the camera request. Each branch only sets mFilePath and previews it;
        // uploading waits for save.
        if (resultCode == CameraActivity.REQUEST_CAPTURE_IMAGE_RESULT_CODE) {
            // 拍照
            if (data == null) {
                centerShowWithGreyBg("图片接收失败，请稍后再试")
                return
            }
            // Without the path extra, the earlier mFilePath and preview are kept.
            val headerPath = data.getStringExtra("camera_image_result_path") ?: return

            mFilePath = headerPath
            mFilePath?.let {
                GlideUtil1.loadCircleImage(this, it, iv_user_head, R.dimen.dp_60)
            }
        } else if (resultCode == Const.CODE_RESULT_MEDIA) {
            if (requestCode == Const.CODE_REQUEST_MEDIA) {
                // 获取选择的媒体文件
                val mMediaFileList = MediaSelector.obtainMediaFile(data) ?: return

                // Only the first selected file is used, and an empty path leaves the earlier
                // choice in place.
                if (TextUtils.isEmpty(mMediaFileList[0].filePath)) {
                    return
                }

                mFilePath = mMediaFileList[0].filePath
                mFilePath?.let {
                    GlideUtil1.loadCircleImage(this, it, iv_user_head, R.dimen.dp_60)
                }
            }
        } else if (resultCode == RESULT_OK && requestCode == NumConstant.IMAGE_CAMERA_REQUEST_CODE) {

            // The intent data is not read here; the image is the file given to the camera when it
            // was opened.
            val path = mCameraFile?.absolutePath ?: return
            path.let {
                GlideUtil1.loadCircleImage(this, it, iv_user_head, R.dimen.dp_60)
                mFilePath = it
            }
        }
    }


    companion object {
        fun launch() {
            // Navigates by the same path as the @Route on this class.
            ARouter.getInstance().build("/module_mine/editHeadPicInfo")
                    .navigation()
        }
    }
}
