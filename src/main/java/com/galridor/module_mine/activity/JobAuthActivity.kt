/*
 * Lets the user enter an occupation, position and company and attach one certificate image, then
 * submits them for job authentication. Existing values come from the injected `user` and are shown
 * by initData. Picking an image goes through CameraUtil and returns in onActivityResult, which
 * previews, compresses and uploads the image to Qiniu. Only a successful upload stores its key in
 * mImageFileName. commitAuth refuses to submit until all three fields and that key are present,
 * then posts them to jobAuth. On success it shows a dialog that finishes the activity and posts a
 * SYNC_USER_INFO event.
 */
package com.galridor.module_mine.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.request.Request
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import com.alibaba.fastjson.JSON
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

@Route(path = "/module_mine/jobAuth")
class JobAuthActivity : BaseActivity(), View.OnClickListener {

    /**
     * Qiniu key of the last successfully uploaded certificate; commitAuth requires it, so a submit
     * made while an upload is running or after one failed is refused.
     */
    private var mImageFileName: String? = null
    /**
     * Upload progress dialog created in onActivityResult and dismissed by uploadImageToQiNiu on
     * success, failure, or when nothing is uploaded.
     */
    private var mLoadingDialog: LoadingDialog? = null

    companion object {
        /**
         * Navigates by route path with no extras, so `user` is not supplied and initData leaves
         * the form as laid out.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/jobAuth").navigation()
        }
    }

    /**
     * Set by ARouter.inject from the "user" intent extra, parsed as JSON; it stays null when no
     * SerializationService is found.
     */
    @Autowired
    @JvmField
    var user: User? = null

    override fun initLayout(): Int {
        return R.layout.activity_job_auth
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before initData, which reads `user`.
        ARouter.getInstance().inject(this)

        findViewById<RelativeLayout>(R.id.rlSelectJobCert).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivAdd).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCommitAuth).setOnClickListener(this)
        // The UploadManager returned here is not kept; each upload builds its own.
        initQiNiuConfig()
        initData()
    }

    private fun initData() {

        // Without a user, the fields, certificate image and tips panel keep their layout defaults.
        user ?: return

        findViewById<EditText>(R.id.etJob).setText(user!!.occupation)
        findViewById<EditText>(R.id.etJobPosition).setText(user!!.occuPosition)
        findViewById<EditText>(R.id.etCompany).setText(user!!.occuCompanyName)

        // Only the first certificate photo is previewed, even when the list holds more.
        if (user?.occuCertPhotos != null && user?.occuCertPhotos?.size!! > 0) {
            GlideUtil.loadImage(
                    applicationContext,
                    user?.occuCertPhotos!![0],
                    findViewById(R.id.ivJobCert)
            )
        }

        // occuStatus 2 shows the tips panel with the audit reason; any other value, including
        // null, hides it.
        findViewById<LinearLayout>(R.id.llTips2).visibility = if (user?.occuStatus != null && user?.occuStatus == 2) {
            findViewById<TextView>(R.id.tvTips).text = user?.occuAuditReason
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlSelectJobCert, R.id.ivAdd -> {
                if (!FastClickUtil.isFastClick()) {
                    // The picked image comes back through onActivityResult.
                    CameraUtil.choosePicture(this, false, false, 1)
                }
            }

            R.id.tvCommitAuth -> {
                if (FastClickUtil.isFastClick()) {
                    return
                }
                commitAuth()
            }
        }
    }


    private fun commitAuth() {

        val job = findViewById<EditText>(R.id.etJob).text.toString().trim()
        val jobPosition = findViewById<EditText>(R.id.etJobPosition).text.toString().trim()
        val company = findViewById<EditText>(R.id.etCompany).text.toString().trim()

        // Values are trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(job) || TextUtils.isEmpty(jobPosition) || TextUtils.isEmpty(company)) {
            centerShowWithGreyBg(this, "请把信息填写完整")
            return
        }

        //判断图片是否已经上传至七牛
        if (TextUtils.isEmpty(mImageFileName)) {
            centerShowWithGreyBg(this, "请上传证明材料")
            return
        }

        // With no auth token the method returns silently, showing no message.
        val authToken = UserUtil.getAuthToken(this) ?: return
        val request = Request.Builder()
                .baseUrl("https://api.app.example/")
                .create(ApiService::class.java)

        val params = ParamsUtil.getPublicParams(this)
        params.put("companyName", company)
        params.put("occupation", job)
        params.put("position", jobPosition)
        // certPhotos is sent as a one-element array holding the Qiniu key, not the image itself.
        params.put("certPhotos", arrayOf(mImageFileName))

        val requestBody = ParamsUtil.packageParams(params)

        val dialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("提交中...")
                .create()
        // The local dialog is dismissed in onNext and onError; onComplete and onSubscribe do
        // nothing, and the Disposable is not kept.
        dialog.show()
        request.jobAuth(authToken, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        dialog.dismiss()
                        // Success is decided by the body's "code" field matching ErrorCode.OK; any
                        // other code shows the body's "message" as a toast.
                        val jsonObject = JSON.parseObject(t.string())
                        if (jsonObject.getIntValue("code") == ErrorCode.OK) {
                            DialogUtil.showSingleBtnDialog(
                                    this@JobAuthActivity,
                                    "亲爱的橙子，您的职业认证信息已上传成功，请等待审核",
                                    object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            finish()
                                        }
                                    })
                            // Posted as soon as the dialog appears, before the user taps its
                            // button.
                            EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                        } else {
                            jsonObject.getString("message")
                                    .toast(this@JobAuthActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        dialog.dismiss()
                        // An HttpException shows the raw error body text; any other throwable is
                        // treated as lost connectivity.
                        if (e is HttpException) {
                            e.response()
                                    .errorBody()?.string()!!.let {
                                centerShowWithGreyBg(this@JobAuthActivity, it)
                            }
                        } else {
                            centerShowWithGreyBg(this@JobAuthActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }
                })

    }

    //图片上传到七牛
    private fun uploadImageToQiNiu(imagePath: String) {
        // fileName becomes the object key on Qiniu and, on success, the value stored in
        // mImageFileName.
        val fileName = QiNiuUtil.createFileName(this@JobAuthActivity, imagePath)
        val token = UserUtil.getQiNiuToken(this@JobAuthActivity)
        // When the file is missing or there is no Qiniu token, nothing is uploaded and
        // mImageFileName stays cleared.
        if (!TextUtils.isEmpty(imagePath) && File(imagePath).exists() && !TextUtils.isEmpty(token)) {
            // The completion handler dismisses the upload dialog first. It keeps the returned key
            // only when info reports OK, otherwise it toasts the response JSON, or info if that is
            // null.
            initQiNiuConfig().put(File(imagePath), fileName, token, UpCompletionHandler { key, info, response ->
                mLoadingDialog?.dismiss()
                if (info!!.isOK) {
                    mImageFileName = key
                } else {
                    (response?.toString() ?: info.toString()).toast(this@JobAuthActivity)
                }
            }, null)
        } else {
            // Nothing is uploaded, and mImageFileName was cleared in onActivityResult, so
            // commitAuth will ask for the material again.
            mLoadingDialog?.dismiss()
        }
    }

    private fun initQiNiuConfig(): UploadManager {
        // Files above 1 MiB are sent in 512 KiB chunks; for example, a 2.5 MiB file goes up as 5
        // chunks, while a 900 KiB file goes in one request.
        val config = Configuration.Builder()
                .chunkSize(512 * 1024) // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024) // 启用分片上传阀值
                .connectTimeout(10) // 链接超时，单位秒
                .useHttps(true) // 是否使用 https 上传域名
                .responseTimeout(60) // 服务器响应超时，单位秒
                .recorder(null) // recorder 分片上传时，已上传片记录器
                .recorder(null, null) // keyGen 分片上传时，生成标识符，用于片记录器区分是那个文件的上传记录
                .build()

        return UploadManager(config, 3)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both the request code and the result code must match the selector's constants; other
        // results are ignored.
        if (resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA) {
            val result = MediaSelector.obtainMediaFile(data)
            // Only the first selected file is used, and the preview shows the original file rather
            // than the compressed one.
            GlideUtil.loadImage(this.applicationContext, result!![0].filePath!!, findViewById(R.id.ivJobCert))
            findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
            // Cleared before uploading so that a key from an earlier image cannot be submitted if
            // this upload fails.
            mImageFileName = null
            mLoadingDialog = LoadingDialog.Builder(this@JobAuthActivity)
                    .cancelOutside(false)
                    .setMessage("上传中...")
                    .create()
            mLoadingDialog!!.show()
            // The compressed copy is what gets uploaded.
            val compressedPath = BitmapUtil.compressImage(result[0].filePath!!)
            uploadImageToQiNiu(compressedPath)
        }
    }

}
