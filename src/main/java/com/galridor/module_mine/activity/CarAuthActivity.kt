/*
 * Lets the user submit a car-ownership claim made of a brand name and one certificate photo.
 * Picking a photo (onClick, then onActivityResult) previews it, compresses it and uploads it to
 * Qiniu, and a successful upload stores its key in mImageFileName. commitAuth sends the brand and
 * that key to the server, so it must run only after an upload has succeeded. The mLoadingDialog
 * field is shared: onActivityResult shows it and uploadImageToQiNiu dismisses it. On a successful
 * submit the activity posts a user-sync event and closes once the dialog's button is tapped.
 */
package com.galridor.module_mine.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Autowired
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
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_mine.R

import com.alibaba.fastjson.JSON

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.activity_car_auth.*

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import com.galridor.module_base.code.ErrorCode

class CarAuthActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * The route carries no extras here, so user stays null after injection and the form starts
         * empty.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/carAuth").navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_car_auth
    }


    /**
     * Filled by ARouter.inject in initView from the route's extras; initData reads it to prefill
     * the form.
     */
    @Autowired
    @JvmField
    var user: User? = null

    /**
     * Qiniu key of the last certificate image whose upload reported OK; it stays null until then,
     * and commitAuth refuses to submit while it is empty.
     */
    private var mImageFileName: String? = null

    private var mLoadingDialog: LoadingDialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before initData, otherwise user is still null and nothing is prefilled.
        ARouter.getInstance().inject(this)
        rlCert.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        ivAdd.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvCommitAuth.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))

        initQiNiuConfig()
        initData()
    }

    private fun initData() {
        if (user != null) {
            etCarBrand.setText(user?.buyCarBrand)

            // Only the first stored certificate photo is previewed.
            if (user?.buyCarCertPhotos != null && user?.buyCarCertPhotos?.size!! > 0) {    //有证件照片

                GlideUtil.loadImage(applicationContext, user?.buyCarCertPhotos!![0], ivCarCert)
            }

            // Only status 2 shows the audit-reason block; for example, buyCarStatus = 2 puts
            // buyCarAuditReason into tvTips and makes llTips2 visible, and any other status hides
            // it.
            llTips2.visibility = if (user!!.buyCarStatus == 2) {
                //审核不通过原因
                tvTips.text = user!!.buyCarAuditReason
                View.VISIBLE


            } else {
                View.GONE
            }
        }


    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlCert,
            R.id.ivAdd -> {
                // Ignores rapid repeat taps so the picker opens only once; the picked file comes
                // back through onActivityResult.
                if (!FastClickUtil.isFastClick()) {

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
        val carBrand = etCarBrand.text.toString().trim()


        if (TextUtils.isEmpty(carBrand)) {
            centerShowWithGreyBg(this, "请把信息填写完整")
            return
        }


        // This also covers a pending upload, because a new pick clears the key until the new
        // upload succeeds.
        if (TextUtils.isEmpty(mImageFileName)) {
            centerShowWithGreyBg(this, "请上传证件")
            return
        }

        var token = UserUtil.getAuthToken(this)
        // Without an auth token the method returns silently, with no message and no request.
        if (token != null) {

            val mBaseUrl = "https://api.dating-app.example/"
            val apiService = Request.Builder()
                    .baseUrl(mBaseUrl)
                    .create(ApiService::class.java)

            val params = ParamsUtil.getPublicParams(this)
            params["brand"] = carBrand
            // The server receives the upload key as a one-element array, not the local file path.
            params["certPhotos"] = arrayOf(mImageFileName)


            val body = ParamsUtil.packageParams(params)

            val loading = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("提交中...")
                    .create()

            loading.show()


            apiService.carAuth(token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        // The body is parsed as JSON. A code equal to ErrorCode.OK shows a dialog
                        // whose button finishes the activity, and posts SYNC_USER_INFO so
                        // subscribers reload user data. Any other code toasts the server's
                        // message.
                        override fun onNext(t: ResponseBody) {
                            loading.dismiss()
                            val result = JSON.parseObject(t.string())!!
                            val code = result.getIntValue("code")
                            if (code == ErrorCode.OK) {

                                DialogUtil.showSingleBtnDialog(this@CarAuthActivity, "亲爱的橙子，车辆认证信息已上传，请等待审核", View.OnClickListener {
                                    finish()
                                })

                                val event = MessageEvent(MessageEvent.SYNC_USER_INFO, null)
                                EventBus.getDefault().post(event)

                            } else {
                                result.getString("message").toast(AppsUtil.getAppContext())

                            }
                        }


                        // An HTTP error status shows the raw error body; every other failure is
                        // reported as a lost network connection.
                        override fun onError(e: Throwable) {

                            loading.dismiss()


                            if (e is HttpException) {
                                centerShowWithGreyBg(this@CarAuthActivity, e.response().errorBody()?.string()!!)


                            } else {
                                centerShowWithGreyBg(this@CarAuthActivity, "似乎没网了，请检查您的网络设置")
                            }


                        }

                    })

        }
    }


    private fun uploadImageToQiNiu(path: String) {
        // The storage key is derived from the path before the path itself is checked for
        // emptiness.
        val key = QiNiuUtil.createFileName(this, path)

        val token = UserUtil.getQiNiuToken(this)
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            // If the file is missing or there is no upload token, nothing is uploaded. The loading
            // dialog opened in onActivityResult is then dismissed here.
            if (file.exists() && !TextUtils.isEmpty(token)) {

                // Each upload builds a fresh UploadManager. The callback always dismisses the
                // dialog first, then keeps the returned key only when info reports OK; otherwise
                // it toasts the response, or info when the response is null.
                initQiNiuConfig().put(file, key, token, UpCompletionHandler { key, info, response ->
                    mLoadingDialog?.dismiss()
                    var result = info!!.isOK
                    if (result!!) {
                        mImageFileName = key

                    } else {
                        (response?.toString() ?: info.toString()).toast(this@CarAuthActivity)
                    }
                }, null)

            } else {
                mLoadingDialog?.dismiss()
            }

        } else {
            mLoadingDialog?.dismiss()
        }
    }

    private fun initQiNiuConfig(): UploadManager {

        // With these sizes a file over 1 MiB goes up in 512 KiB chunks; for example, a 3 MiB file
        // is sent as 6 chunks, and a 900 KiB file is sent in one request.
        val config = Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，each chunk size

                .putThreshhold(1024 * 1024)   // 启用分片上传阀值。
                .connectTimeout(10)           // 链接超时
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时
                .recorder(null)
                .recorder(null, null)      // 设置断点上传进度记录位置
                .build()

        val uploadManager = UploadManager(config, 3)
        return uploadManager
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to a result from the media selector; other requests or a cancelled pick fall
        // through untouched.
        if (resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA) {
            val mediaFiles = MediaSelector.obtainMediaFile(data)
            GlideUtil.loadImage(applicationContext, mediaFiles!![0].filePath!!, ivCarCert)
            ivAdd.visibility = View.GONE
            // Cleared so that a failed upload of the new picture cannot leave the previous image's
            // key ready to submit.
            mImageFileName = null


            // Cannot be dismissed by tapping outside; it stays until uploadImageToQiNiu dismisses
            // it on one of its paths.
            mLoadingDialog = LoadingDialog.Builder(this)
                    .cancelOutside(false)
                    .setMessage("上传中...")
                    .create()
            mLoadingDialog!!.show()

            val imagePath = mediaFiles!![0].filePath!!
            // The preview uses the original file, but the compressed copy is what gets uploaded.
            val compressedPath = BitmapUtil.compressImage(imagePath)

            uploadImageToQiNiu(compressedPath)
        }
    }


}
