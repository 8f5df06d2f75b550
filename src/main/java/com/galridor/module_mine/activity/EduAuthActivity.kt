/*
 * Lets the user submit an education certification made of a school name, a degree picked from a
 * wheel dialog and one certificate photo. initView fills the form from the stored user and shows
 * the audit reason when the status is 2. A picked photo comes back through onActivityResult, which
 * passes it through BitmapUtil.compressImage and uploads it to Qiniu. Only a successful upload
 * sets mImageFileName, the key that commitAuth later sends. commitAuth checks the form, posts the
 * school, the degree index and the photo key with the auth token, and on success shows a dialog
 * that finishes the activity and posts a user-sync event.
 */
package com.galridor.module_mine.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.dialog.WheelDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ArraysUtil
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_edu_auth.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

/**
 * @describe 教育认证
 */
@Route(path = "/module_mine/eduAuth")
class EduAuthActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set only when the wheel dialog is confirmed. The degree that initView shows in tvEdu does
     * not set it, so commitAuth rejects the form until a degree is chosen again.
     */
    private var mEdu: String? = null
    /**
     * Holds the Qiniu key of the uploaded certificate. It is cleared when a new picture is picked
     * and set only when the upload reports OK, so submitting is blocked while an upload runs,
     * after one fails, or when only the pre-filled photo is shown.
     */
    private var mImageFileName: String? = null
    /**
     * Created in onActivityResult and dismissed by the upload callback, or in uploadImageToQiNiu
     * when the upload cannot start.
     */
    private var mLoadingDialog: LoadingDialog? = null

    companion object {
        fun launch() {
            ARouter.getInstance().build("/module_mine/eduAuth")
                .navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_edu_auth
    }

    override fun initView(savedInstanceState: Bundle?) {
        rlCert.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        tvCommitAuth.setOnClickListener(this)
        tvEdu.setOnClickListener(this)
        val currentUser = UserUtil.getCurrentUser(this)
        currentUser?.apply {
            etSchool.setText(educationGraduateSchool)
            tvEdu.text = education

            val photos = educationCertPhotos
            // Only the first stored certificate photo is shown.
            if (photos != null && photos.size > 0) {
                GlideUtil.loadImage(applicationContext, photos[0], ivCarCert)
            }

            // A status of 2 shows the tips row with the audit reason; any other value hides it.
            var isVisible = View.GONE
            if (educationStatus == 2) {
                isVisible = View.VISIBLE
                tvTips.text = educationAuditReason
            }
            llTips2.visibility = isVisible
        }
        // The returned manager is discarded; each upload builds its own.
        initQiNiuConfig()
    }

    /**
     * FastClickUtil guards every action against repeated taps.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlCert, R.id.ivAdd -> {
                if (!FastClickUtil.isFastClick()) {
                    // The picked file returns through onActivityResult.
                    CameraUtil.choosePicture(this, false, false, 1)
                }
            }
            R.id.tvEdu -> {
                if (!FastClickUtil.isFastClick()) {
                    showEduDialog()
                }
            }
            R.id.tvCommitAuth -> {
                if (!FastClickUtil.isFastClick()) {
                    commitAuth()
                }
            }
        }
    }

    private fun showEduDialog() {
        val dialog = WheelDialog()
        val list = resources.getStringArray(R.array.education).toMutableList()
        // Defaults to the first entry, so confirming without scrolling picks list[0], even if a
        // different degree was chosen before.
        var selected = list[0]
        dialog.apply {
            setCancelable(false)
            setData(list)
            setCancel("取消")
            setTitle("学历")
            setConfirm("确定")
            setCancelClickListener(View.OnClickListener {
                dismiss()
            })
            setConfirmClickListener(View.OnClickListener {
                mEdu = selected
                this@EduAuthActivity.tvEdu.text = mEdu
                dismiss()
            })
            setOnItemSelectedListener(object : WheelDialog.OnItemSelectedListener {
                override fun onItemSelected(index: Int, item: String) {
                    selected = item
                }
            })
        }
        dialog.show(supportFragmentManager, "edu")
    }

    /**
     * Checks run in a fixed order: an approved status blocks everything, then the text fields are
     * checked, then the uploaded photo.
     */
    private fun commitAuth() {
        val currentUser = UserUtil.getCurrentUser(this)
        val educationStatus = currentUser?.educationStatus
        // With no stored user the status is null and the check passes.
        if (educationStatus == 1) {
            centerShowWithGreyBg(this, "您已认证通过，如需修改认证信息，请联系客服。")
            return
        }
        val school = etSchool.text.toString().trim()

        if (TextUtils.isEmpty(school) || TextUtils.isEmpty(mEdu)) {
            centerShowWithGreyBg(this, "请把信息填写完整")
            return
        }
        if (TextUtils.isEmpty(mImageFileName)) {
            centerShowWithGreyBg(this, "请上传证书")
            return
        }
        val authToken = UserUtil.getAuthToken(this)

        // With no auth token nothing is sent and no message is shown.
        authToken?.let {
            val apiService = Request.Builder()
                .baseUrl("https://api.service.example/")
                .create(ApiService::class.java)
            val map = ParamsUtil.getPublicParams(this)
            map["graduateSchool"] = school
            // Sent as the position of mEdu in ArraysUtil.getEducationList, e.g. the third entry
            // gives 2, or -1 if the text is not in that list.
            map["education"] = ArraysUtil.getEducationList(this).indexOf(mEdu)
            // A one-element array holding the Qiniu key, not the local file path.
            map["certPhotos"] = arrayOf(mImageFileName)


            val body = ParamsUtil.packageParams(map)
            val loadingDialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("提交中...")
                .create()
            // Dismissed in both onNext and onError, so it closes whatever the outcome.
            loadingDialog.show()
            apiService.eduAuth(authToken, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        loadingDialog.dismiss()
                        // The body is read as text and parsed with fastjson; success is decided by
                        // the code field, not by the HTTP status.
                        val string = t.string()
                        val obj = JSON.parseObject(string)
                        val code = obj.getIntValue("code")
                        if (code == ErrorCode.OK) {
                            DialogUtil.showSingleBtnDialog(
                                this@EduAuthActivity,
                                "亲爱的橙子，您的教育认证信息已上传成功，请等待审核",
                                View.OnClickListener {
                                    finish()
                                })
                            // Posted as soon as the dialog appears, before the user taps its
                            // button.
                            EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                        } else {
                            val message = obj.getString("message")
                            toast(message, this@EduAuthActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        // HTTP errors show the raw error body text; any other failure shows a
                        // generic network message.
                        if (e is HttpException) {
                            val errorBody = e.response().errorBody()
                            centerShowWithGreyBg(this@EduAuthActivity, errorBody?.string()!!)
                        } else {
                            centerShowWithGreyBg(this@EduAuthActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }

                    override fun onComplete() {
                    }

                })
        }
    }

    /**
     * The key is derived from the path and the token comes from stored user data.
     */
    private fun uploadImageToQiNiu(imagePath: String) {
        val key = QiNiuUtil.createFileName(this, imagePath)
        val token = UserUtil.getQiNiuToken(this)
        // If the path is empty, the file is missing or there is no token, only the dialog is
        // dismissed. No message is shown and mImageFileName stays null.
        if (!TextUtils.isEmpty(imagePath) && File(imagePath).exists() && !TextUtils.isEmpty(token)) {

            // The key passed to the callback shadows the outer one; on success the key reported by
            // Qiniu is the one stored.
            initQiNiuConfig().put(File(imagePath), key, token,
                UpCompletionHandler { key, info, response ->
                    mLoadingDialog?.dismiss()
                    if (info!!.isOK()) {
                        mImageFileName = key
                    } else {
                        // Shows the response JSON text when present, otherwise the info text.
                        val message = response?.toString() ?: info.toString()
                        toast(message, this@EduAuthActivity)
                    }
                }, null)
        } else {
            mLoadingDialog?.dismiss()
        }
    }

    private fun initQiNiuConfig(): UploadManager {
        // Files above 1 MiB (1048576 bytes) are uploaded in 512 KiB chunks over HTTPS, with a
        // 10-second connect timeout and a 60-second response timeout.
        val config = Configuration.Builder()
            .chunkSize(512 * 1024)//分块上传大小
            .putThreshhold(1024 * 1024)//启用分块上传的阈值
            .connectTimeout(10)//连接超时时间 秒
            .useHttps(true)
            .responseTimeout(60)//服务器响应超时 秒
            .recorder(null)//设置记录文件 断点续传文件保存的地方
            .recorder(null, null)//设置断点续传文件的保存路径 KeyGenerator(文件名和路径的回调)
            .build()
        return UploadManager(config, 3)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only when both codes match the MediaSelector constants.
        if (resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA) {
            val selectors = MediaSelector.obtainMediaFile(data)
            // Only the first selected file is used; the !! throws if the selector returns nothing.
            GlideUtil.loadImage(applicationContext, selectors!![0].filePath!!, ivCarCert)
            ivAdd.visibility = View.GONE
            // Cleared before the upload starts, so a commit cannot send the previous key while the
            // new upload runs.
            mImageFileName = null
            mLoadingDialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("上传中...")
                .create()
            mLoadingDialog!!.show()
            // The preview uses the original file, while the upload uses the path returned by
            // compressImage.
            val imagePath = BitmapUtil.compressImage(selectors[0].filePath!!)

            uploadImageToQiNiu(imagePath)
        }
    }
}
