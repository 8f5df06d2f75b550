/*
 * Lets the user file a report by picking a type from a spinner, attaching one screenshot and
 * optional text, then submitting. At startup initView sets up the Qiniu upload manager and asks
 * the app server for a Qiniu upload token, which it caches. Picking an image shows it, compresses
 * it and uploads the compressed copy to Qiniu, and the key returned by Qiniu is kept in
 * mImagePath. Submitting checks that a type and an uploaded key exist. It then posts the type,
 * text, key and routed userId to the report endpoint and closes the screen on success.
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
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.hzy.utils.toast
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShow
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_report.*

import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

/**
 * The route path must match the one built in launch(), and ARouter's injector fills userId from
 * the intent extra of the same name.
 */
@Route(path = "/module_mine/report")
class ReportActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Navigates with no extras, so userId stays null on a screen opened this way.
         */
        fun launch() {
           ARouter.getInstance().build("/module_mine/report").navigation()
        }
    }



    @JvmField
    var userId: String ?= null

    /**
     * 举报类型，-1 表示未选择
     */
    private var mReportType = -1

    /**
     * 上传到七牛后的截图key
     */
    private var mImagePath: String ?= null

    /**
     * 七牛上传管理器
     */
    private lateinit var mUploadManager: UploadManager

    override fun initLayout(): Int {
        return R.layout.activity_report
    }

    /**
     * Injection runs first so userId is set before anything reads it. initQiNiuConfig must run
     * before any upload because mUploadManager is lateinit. The token request starts here, so it
     * is under way before the user can pick an image.
     */
    override fun initView(savedInstanceState: Bundle?) {
         ARouter.getInstance().inject(this)
        var reportTypeArray = resources.getStringArray(R.array.reportType)
        var itemList = reportTypeArray.toMutableList()
        // A placeholder is put at index 0, which shifts every real report type up by one position.
        itemList.add(0, "请选择")
        niceSpinner.attachDataSource(itemList)
        // Maps the spinner position back to an index into reportType. Position 0, the placeholder,
        // gives -1, meaning unselected, and position 3 gives 2, the third real type.
        niceSpinner.setOnSpinnerItemSelectedListener { _, _, position, _ -> mReportType = position - 1 }
        initQiNiuConfig()
        getQiNiuToken()
        // 上传截图
        llScreenshot.setOnClickListener(DotOnclickListener.getDotOnclickListener( this))
        ivAdd.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ivScreenshot.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvCommit.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    override fun onClick(v: View ?) {
        when (v?.id) {
            // All three screenshot views open the same picker, and its result comes back through
            // onActivityResult.
            R.id.llScreenshot, R.id.ivScreenshot, R.id.ivAdd -> {
                // Taps that FastClickUtil reports as too fast are dropped, so the picker is not
                // opened twice.
                if (FastClickUtil.isFastClick()) {
                    return
                }
                CameraUtil.choosePicture(this, false, false, 1)
            }
            // The same fast-click guard keeps a double tap from posting two reports.
            R.id.tvCommit -> {
                if (FastClickUtil.isFastClick()) {
                    return
                }
                commitReport()
            }
        }
    }

    /**
     * Checks run in order, type first and then screenshot key, so only the first missing item is
     * reported. Empty content is allowed.
     */
    private fun commitReport() {
        val content:String = etContent.text.toString().trim()
        // 验证举报类型
        if (mReportType == -1) {
            centerShowWithGreyBg(this@ReportActivity, "请选择举报类型")
            return
        }
        // 验证图片是否为空
        if (TextUtils.isEmpty(mImagePath)) {
            centerShowWithGreyBg(this@ReportActivity, "请上传截图")
            return
        }
        // 上传接口
        val token: String ?= UserUtil.getAuthToken(this)
        // With no auth token the method returns after validation without any message or request.
        if (token != null) {
            val service = Request.Builder().baseUrl("https://api.appserver.example/").create(ApiService::class.java)
            var params = ParamsUtil.getPublicParams(this)
            params["screenPhoto"] = mImagePath
            params["content"] = content
            // type carries the zero-based index into reportType, not the spinner position.
            params["type"] = mReportType
            params["userId"] = userId
            // 打包处理
            val body = ParamsUtil.packageParams(params)
            val dialog: LoadingDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("提交中...")
                    .create()
            dialog.show()
            service.report(token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        // The body is parsed as JSON, and only a code equal to ErrorCode.OK counts
                        // as success, which closes the screen. Any other code shows the server's
                        // message field as a toast.
                        override fun onNext(t: ResponseBody) {
                            dialog.dismiss()
                            val jsonObject = JSON.parseObject(t.string())
                            val code = jsonObject.getIntValue("code")
                            if (code == ErrorCode.OK) {
                                centerShow(this@ReportActivity, "举报成功")
                                finish()
                            } else {
                                val message = jsonObject.getString("message")
                                message.toast(this@ReportActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            dialog.dismiss()
                            // For an HTTP error status the raw error body text is shown. Any other
                            // failure is reported as lost connectivity.
                            if (e is HttpException) {
                                val body = e.response().errorBody()
                                val message = body?.string()
                                centerShowWithGreyBg(this@ReportActivity, message!!)
                            } else {
                                centerShowWithGreyBg(this@ReportActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent ?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result whose request code and result code both match the media selector's
        // constants is handled.
        if (resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA) {
            // 文件路径，单选
            val path = MediaSelector.obtainMediaFile(data)
            // 显示图片
            ivAdd.visibility = View.GONE
            mImagePath = null
            // The preview loads the original file, while the compressed copy from BitmapUtil is
            // what gets uploaded.
            GlideUtil.loadImage(applicationContext, path!![0].filePath!!, ivScreenshot)
            // 压缩图片然后上传
            val compressImagePath = BitmapUtil.compressImage(path[0].filePath!!)
            uploadImageToQiNiu(compressImagePath)
        }
    }

    /**
     * 上传图片到七牛
     */
    private fun uploadImageToQiNiu(imagePath: String) {
        val dialog: LoadingDialog = LoadingDialog.Builder(this)
                .cancelOutside(false)
                .setMessage("上传中...")
                .create()
        // The dialog is dismissed inside the upload callback, or at once when the cached token is
        // empty; if the path is empty or the file is missing, no upload starts and the dialog stays open.
        dialog.show()
        // 创建七牛文件名称
        val fileName = QiNiuUtil.createFileName(this, imagePath)
        // 获取七牛云token
        val qiniuToken: String? = UserUtil.getQiNiuToken(this)
        if (!TextUtils.isEmpty(imagePath)) {
            var file = File(imagePath)
                if (file.exists()) {
                    if (!TextUtils.isEmpty(qiniuToken)) {
                        // The callback's key becomes mImagePath, the value later sent as
                        // screenPhoto. A new pick clears it until its own upload succeeds.
                        mUploadManager.put(File(imagePath), fileName, qiniuToken, { key, info, res ->
                            if (info?.isOK!!) {
                                mImagePath = key
                                dialog.dismiss()
                            } else {
                                dialog.dismiss()
                                val jsonRes = res.toString()
                                jsonRes.toast(this@ReportActivity)
                            }
                        }, null)
                    } else {
                        dialog.dismiss()
                    }
                }
            }
        }

    /**
     * 初始化七牛配置
     */
    private fun initQiNiuConfig() {
        // Files larger than 1 MiB go up in 512 KiB chunks, so a 2.5 MiB file is sent as 5 chunks,
        // four full and one half. Smaller files are sent in one request.
        val configuration = Configuration.Builder()
                .chunkSize(512 * 1024) // 分片上传时，每片大小
                .putThreshhold(1024 * 1024) // 启用分片上传阀值
                .connectTimeout(10)// 链接超时
                .useHttps(true) // 是否使用https上传
                .responseTimeout(60) // 服务器响应超时
                .recorder(null)// recorder分片上传时，已上传片记录器
                .recorder(null,  null) // 分片上传时的记录器与标识符生成器
                .build()
        mUploadManager = UploadManager(configuration, 3)
    }

    /**
     * 获取七牛云token
     */
    private fun getQiNiuToken() {
        // 需要登录token
        val token: String ? = UserUtil.getAuthToken(this@ReportActivity)
        if (token != null) {
            val service = Request.Builder().baseUrl("https://api.appserver.example/").create(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this@ReportActivity)
            service.getQiNiuToken(token, ParamsUtil.packageParams(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {
                        }

                        override fun onNext(t: ResponseBody) {
                            val jsonObject = JSON.parseObject(t.string())
                            val code = jsonObject.getIntValue("code")
                            if (code == ErrorCode.OK) {
                                // The upload token is the data field of the response, cached under
                                // the key "qiniuToken".
                                val msg = jsonObject.getString("data")
                                CacheUtil.putString(this@ReportActivity, "qiniuToken", msg)
                            } else {
                                val message: String = jsonObject.getString("message")
                                message.toast(this@ReportActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            if (e is HttpException) {
                                val body = e.response().errorBody()
                                val message = body?.string()
                                centerShowWithGreyBg(this@ReportActivity, message!!)
                            } else {
                                centerShowWithGreyBg(this@ReportActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {
                        }
                    })
        }
    }
}
