/*
 * Collects a text suggestion and an optional screenshot, then posts both to the backend. On start
 * it builds a Qiniu UploadManager and asynchronously requests a Qiniu upload token, caching it.
 * Picking a picture displays it, compresses it and uploads the compressed file; a successful
 * upload stores the returned key in mImagePath. Commit sends the trimmed text plus that key,
 * authorised by the user's auth token, and closes the screen on success. initQiNiuConfig must run
 * before any upload, because mUploadManager is lateinit and is only assigned there.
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
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.CameraUtil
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

import kotlinx.android.synthetic.main.activity_feedback.*

import okhttp3.ResponseBody

import org.json.JSONObject
import com.galridor.module_base.code.ErrorCode

/**
 * The route string is repeated in launch, so both must change together or navigation will find no
 * target.
 */
@Route(path = "/module_mine/feedback")
class FeedbackActivity : BaseActivity() , View.OnClickListener{

    companion object {
        fun launch(){
            ARouter.getInstance().build("/module_mine/feedback").navigation()
        }
    }
    override fun initLayout(): Int {
        return R.layout.activity_feedback
    }

    /**
     * The upload manager is built before the click listeners are attached, so a picked image
     * always finds mUploadManager set. The token request is asynchronous, so a very early pick may
     * still find no cached token.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initQiNiuConfig()
        getQiNiuToken()
        ivCarCert.setOnClickListener(this)
        ivFeedbackImage.setOnClickListener(this)
        tvCommit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            // Both image views open the same picker with a count of 1. FastClickUtil drops taps
            // that come too quickly after the previous one.
            R.id.ivCarCert,R.id.ivFeedbackImage->{
                //拍照
                if(!FastClickUtil.isFastClick()) CameraUtil.choosePicture(this,false,false, 1)
            }
            R.id.tvCommit->{
                if(!FastClickUtil.isFastClick()) commitSuggest()
            }
        }
    }

    private fun commitSuggest() {
        // The text is trimmed before the emptiness check, so input of "   " becomes "" and is
        // rejected with a toast.
        var suggest = etSuggest.text.toString().trim()
        if(TextUtils.isEmpty(suggest)){
            toast("请先补全信息",this)
            return
        }
        val token = UserUtil.getAuthToken(this)
        // When there is no auth token, the method returns silently and shows no message.
        if(null!=token){
            val api = Request.Builder().baseUrl("https://api.service.example/").create(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this)
            // screenPhoto is the Qiniu key from the last successful upload. It is null when no
            // picture was picked or when the upload has not completed.
            params.put("screenPhoto",mImagePath)
            params.put("suggest",suggest)
            val body = ParamsUtil.packageParams(params)
            // The dialog cannot be closed by tapping outside it. Both onNext and onError dismiss
            // it, so every outcome removes it.
            val loading = LoadingDialog.Builder(this).cancelOutside(false).setMessage("提交中...").create()
            loading.show()
            api.addSuggest(token, body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :Observer<ResponseBody>{
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        loading.dismiss()
                        // The body is parsed as JSON, and the code field is compared with
                        // ErrorCode.OK. Any other code shows the server's message field as a
                        // toast.
                        val jsonObject = JSON.parseObject(t.string())
                        if(jsonObject.getIntValue("code") == ErrorCode.OK ){
                            centerShowWithGreyBg(this@FeedbackActivity,"感谢您的意见，我们会及时处理。")
                            this@FeedbackActivity.finish()
                        }else{
                            val message = jsonObject.getString("message")
                            toast(message,this@FeedbackActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loading.dismiss()
                        // For HTTP errors, the raw error body is shown to the user as is. Any
                        // other throwable is treated as a network failure.
                        if(e is HttpException){
                            var errorBody = e.response().errorBody()?.string()!!
                            centerShowWithGreyBg(this@FeedbackActivity,errorBody)
                        }else{
                            centerShowWithGreyBg(this@FeedbackActivity,"似乎没网了，请检查您的网络设置")
                        }
                    }
                })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and the result code must match the media selector's constants.
        // Otherwise the result is ignored.
        if(resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA){
            val mediaFileList = MediaSelector.obtainMediaFile(data)
            // The placeholder view is hidden and only the first file is used, which matches the
            // single-item pick.
            ivCarCert.visibility = View.GONE
            mImagePath = null
            GlideUtil.loadImage(this.applicationContext,mediaFileList!![0].filePath!!,ivFeedbackImage)
            // The compressed file is uploaded, not the original. The preview, however, loads the
            // original path.
            uploadImageToQiNiu(BitmapUtil.compressImage(mediaFileList[0].filePath!!))
        }
    }

    private var mImagePath :String?=null
    private fun uploadImageToQiNiu(imagePath:String){
        // A file name is created for the object key before the path and the token are validated.
        val imageName = QiNiuUtil.createFileName(this,imagePath)
        val token = UserUtil.getQiNiuToken(this)
        // A missing path, a nonexistent file or an empty upload token ends the method with no
        // upload and no message.
        if (TextUtils.isEmpty(imagePath)
            || !File(imagePath).exists()
            || TextUtils.isEmpty(token)
        ) {
            return
        }
        // Completion is reported through the handler. A new pick clears the stored key, so a
        // failed retry sends no earlier image.
        mUploadManager.put(File(imagePath), imageName, token, object : UpCompletionHandler {
            override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
                // The key is stored only when the upload succeeds. On failure, the whole JSON
                // response is shown as text.
                if (info!!.isOK) {
                    mImagePath = key
                } else {
                    toast("${response}",this@FeedbackActivity)
                }
            }

        }, null)
    }

    private lateinit var mUploadManager: UploadManager
    private fun initQiNiuConfig() {
        // Chunk size is 512 × 1024 = 524288 bytes. Files larger than 1024 × 1024 bytes go through
        // the chunked upload path. Passing a null recorder keeps no resume record. Uploads use
        // HTTPS.
        val config = Configuration.Builder()
            .chunkSize(512 * 1024)
            .putThreshhold(1024 * 1024)
            .connectTimeout(10)
            .useHttps(true)
            .responseTimeout(60)
            .recorder(null)
            .recorder(null, null)
            .build()
        mUploadManager = UploadManager(config,3)

    }

    /**
     * Uses the same auth check and error handling as commitSuggest, but shows no loading dialog.
     */
    private fun getQiNiuToken(){
        val token = UserUtil.getAuthToken(this)
        if(null!=token){
            val api = Request.Builder().baseUrl("https://api.service.example/").create(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this)
            api.getQiNiuToken(token, ParamsUtil.packageParams(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        val jsonObject = JSON.parseObject(t.string())
                        if(jsonObject.getIntValue("code") == ErrorCode.OK ){
                            val data = jsonObject.getString("data")
                            // The token is cached under the key "qiniuToken". Each time the screen
                            // opens, the cached value is overwritten with a fresh one.
                            CacheUtil.putString(this@FeedbackActivity,"qiniuToken",data)
                        }else{
                            val message = jsonObject.getString("message")
                            toast(message,this@FeedbackActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if(e is HttpException){
                            var errorBody = e.response().errorBody()?.string()!!
                            centerShowWithGreyBg(this@FeedbackActivity,errorBody)
                        }else{
                            centerShowWithGreyBg(this@FeedbackActivity,"似乎没网了，请检查您的网络设置")
                        }
                    }
                })
        }

    }
}
