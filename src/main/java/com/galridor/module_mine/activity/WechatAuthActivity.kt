/*
 * Lets the user pick one photo as WeChat certification proof, upload it to Qiniu and then submit
 * the stored file name for review. initView shows any existing proof photo and a status badge. A
 * chosen picture comes back through onActivityResult, is compressed and uploaded by
 * uploadImageToQiNiu, whose completion handler fills mImageFileName. commitAuth sends a request
 * only once that field is set and checkWeChatStatus allows it; on success it asks for a user-info
 * sync and closes the page.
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
import com.hzy.selector.util.GlideUtil
import com.hzy.selector.util.StatusBarUtil
import com.hzy.views.loading.LoadingDialog
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_mine.R
import kotlinx.android.synthetic.main.activity_wechat_auth.*

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

@Route(path = "/module_mine/wechatAuth")
class WechatAuthActivity : BaseActivity(), View.OnClickListener {

    /**
     * Created in onActivityResult and dismissed by uploadImageToQiNiu on every exit path, early
     * return or completion callback, so each upload clears the spinner it opened.
     */
    private var mLoadingDialog: LoadingDialog? = null

    /**
     * Stays null until an upload succeeds; commitAuth refuses to submit while it is null or empty,
     * so an upload must finish before submitting.
     */
    private var mImageFileName: String? = null

    companion object {

        /**
         * 页面跳转
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/wechatAuth").navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_wechat_auth
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))
        rlSelectWeChatCert.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        tvCommitAuth.setOnClickListener(this)
        tvTips.setOnClickListener(this)
        //初始化数据
        val user = UserUtil.getCurrentUser(this)
        val photos = user?.wxCertPhotos
        // Only the first entry of wxCertPhotos is shown, because the page holds a single proof
        // image.
        if (photos != null && photos.isNotEmpty()) {
            AppsUtil.getAppContext()?.let {
                GlideUtil.loadImage(it, photos[0], ivWeChatCert, true)
            }
        }
        //微信状态, （1-认证通过 5-微信认证中  2-认证不通过）
        val status = user?.wxStatus
        // Status 1 (approved) and any other value fall into the final branch and hide the badge;
        // only 5 and 2 show an icon.
        if (status == 5) {
            iv_we_chat_auth_state.visibility = View.VISIBLE
            iv_we_chat_auth_state.setImageResource(R.drawable.ic_auth_wechat_ing)
        } else if (status == 2) {
            iv_we_chat_auth_state.visibility = View.VISIBLE
            iv_we_chat_auth_state.setImageResource(R.drawable.ic_auth_wechat_error)
        } else {
            iv_we_chat_auth_state.visibility = View.GONE
        }
        //初始化七牛配置参数
        initQiNiuConfig()
    }

    /**
     * 校验微信状态
     */
    private fun checkWeChatStatus(): Boolean {
        //是否允许提交
        val user = UserUtil.getCurrentUser(this)
        // Re-reads the cached user on each call, so the check reflects the latest stored status;
        // status 2 (rejected) or null passes and allows a resubmission.
        if (user?.wxStatus == 1) {
            centerShowWithGreyBg("您已认证通过，如需修改认证信息，请联系客服。")
            return false
        }
        if (UserUtil.getCurrentUser(this)?.wxStatus == 5) {
            centerShowWithGreyBg("您提交的资料正在审核中，请勿重复提交。")
            return false
        }
        return true
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            //选择微信证明材料
            R.id.rlSelectWeChatCert, R.id.ivAdd -> {
                // Both the row and the add icon open the same picker; the last argument asks for a
                // single picture, which onActivityResult relies on by reading index 0.
                if (FastClickUtil.isFastClick()) {
                    return
                }
                if (checkWeChatStatus()) {
                    CameraUtil.choosePicture(this, false, false, 1)
                }
            }
            //提交
            R.id.tvCommitAuth -> {
                if (FastClickUtil.isFastClick()) {
                    return
                }
                commitAuth()
            }
            //跳转到微信认证教程页
            R.id.tvTips -> {
                if (FastClickUtil.isFastClick()) {
                    return
                }
                // The tutorial URL comes from the cache key "erweima"; when nothing is cached, the
                // web page receives whatever CacheUtil returns for a missing key.
                ARouter.getInstance().build("/app/activity_webview").withString("url", CacheUtil.getString(this, "erweima")).withString("title", "微信上传教程").navigation()
            }
        }
    }

    /**
     * 提交
     */
    private fun commitAuth() {
        if (!checkWeChatStatus()) {
            return
        }
        // mImageFileName holds the uploaded key, not a local path, so picking a photo without a
        // successful upload still fails here.
        if (TextUtils.isEmpty(mImageFileName)) {
            centerShowWithGreyBg("请上传证明材料")
            return
        }
        val loadingDialog = LoadingDialog.Builder(this).cancelOutside(false).setMessage("提交中...").create()
        loadingDialog.show()
        // Only the uploaded file name goes into the request parameters; the image itself has
        // already been sent to Qiniu.
        val paramsMap = RequestParamsUtil(this).weChatAuth(mImageFileName)
        RequestUtil(this, paramsMap).sendRequest("weChatAuth", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                loadingDialog.dismiss()
                // Posts SYNC_USER_INFO so subscribers can refresh the user, whose wxStatus should
                // then move to 5 and block further submissions through checkWeChatStatus.
                EventBus.getDefault().post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
                finish()
            }

            override fun onRequestError(errCode: Int?) {
                // On error the page stays open and keeps mImageFileName, so the user can tap
                // submit again without re-uploading.
                loadingDialog.dismiss()
            }

        })
    }

    /**
     * 上传照片到七牛服务器
     *
     * @param path 文件路径
     */
    private fun uploadImageToQiNiu(path: String) {
        // The object key is created before validation, so it exists even when the upload is
        // skipped.
        val fileName = QiNiuUtil.createFileName(this, path)
        val token = UserUtil.getQiNiuToken(this)
        // On an empty path, a missing file or an empty token this dismisses mLoadingDialog and
        // shows a message before returning.
        if (TextUtils.isEmpty(path) || !File(path).exists() || TextUtils.isEmpty(token)) {
            mLoadingDialog?.dismiss()
            centerShowWithGreyBg("上传失败")
            return
        }
        // A fresh UploadManager is built per upload; under its configuration a file above 1 MiB
        // goes up in 512 KiB chunks, so a 1.5 MiB image takes 3 chunks.
        initQiNiuConfig().put(File(path), fileName, token, object : UpCompletionHandler {
            override fun complete(filePath: String?, info: ResponseInfo?, response: JSONObject?) {
                mLoadingDialog?.dismiss()
                if (info!!.isOK) {
                    // The handler's first argument is the key the SDK echoes back, here fileName,
                    // so this stores the remote name rather than the local path.
                    mImageFileName = filePath
                } else {
                    // On failure the raw JSON response text is shown if present; mImageFileName
                    // keeps its previous value, so an earlier successful upload can still be
                    // submitted.
                    val msg = response?.toString() ?: "上传失败"
                    centerShowWithGreyBg(msg)
                }
            }
        }, null)
    }

    /**
     * 初始化七牛配置参数
     */
    private fun initQiNiuConfig(): UploadManager {
        // 上传配置
        val config = Configuration.Builder().chunkSize(512 * 1024)        //分片上传时，每片的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时，单位秒
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .recorder(null)           // recorder分片上传时，已上传片记录器
                .recorder(null, null)    // keyGen 分片上传时，生成标识符，用于区分不同上传任务，在网络环境变动时，可以根据该标识符找到上次上传的数据
                .build()
        // 每次调用都创建新的uploadManager
        return UploadManager(config, 3)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //图片选择后，回调此方法 返回所选文件集合
        if (resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA) {
            val paths = MediaSelector.obtainMediaFile(data)
            // Only the first selected file is used, matching the single-picture request made in
            // onClick.
            val filePath = paths!![0].filePath!!
            GlideUtil.loadImage(this.applicationContext, filePath, ivWeChatCert)
            // The add icon is hidden as soon as the preview loads, before the upload result is
            // known.
            ivAdd.visibility = View.GONE
            //创建Loading
            mLoadingDialog = LoadingDialog.Builder(this).cancelOutside(false).setMessage("上传中...").create()
            mLoadingDialog!!.show()
            val path = paths[0].filePath!!
            // The compressed image, not the original picture, is what gets uploaded; the preview
            // above still shows the original file.
            val imagePath= BitmapUtil.compressImage(path)
            uploadImageToQiNiu(imagePath)
        }
    }

}
