/*
 * Shows another user's nickname and image, two tip lines with coloured words, and lets the viewer
 * save that image after a paid or free server-side action. Tapping save asks for write permission,
 * then branches on VIP status: VIP users get a free-count dialog, while others get an upsell
 * dialog that can lead to a coin-cost dialog. Every confirming path calls active, which posts to
 * ApiService and runs the passed runnable only when the response code is 200. That runnable loads
 * the image with Glide, writes it as a JPEG under public Pictures storage and broadcasts a media
 * scan. The three @JvmField fields are filled by ARouter injection at the start of initView, so
 * all later steps depend on that call coming first.
 */
package com.galridor.module_home.activity

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.hzy.request.Request
import com.hzy.selector.util.GlideUtil
import com.hzy.selector.util.StatusBarUtil
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.IPermissionState
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.PermissionsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShow
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.widget.ListTextItemView
import com.galridor.module_home.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import okhttp3.ResponseBody

class DownloadWechatActivity : BaseActivity(), View.OnClickListener {

    /**
     * Read from the intent extra with the same key by the injector, and shown as the screen title.
     */
    @JvmField
    var userNickName: String = ""

    /**
     * Image source given to Glide both for the on-screen preview and for the bitmap that gets
     * saved; when null, initView skips the preview.
     */
    @JvmField
    var wxCertPhotos: String? = null

    /**
     * Sent as the userId parameter of every active request made from this screen.
     */
    @JvmField
    var userId: String = ""

    override fun initLayout(): Int {
        return R.layout.activity_download_wechat
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must stay first, because it fills userNickName, wxCertPhotos and userId, which the title
        // and image setup below read.
        ARouter.getInstance().inject(this)
        StatusBarUtil.setStatusBarColor(this@DownloadWechatActivity, resources.getColor(R.color.color_222222))
        // Span offsets index into this exact literal and the end is exclusive, so 7..9 colours the
        // characters at positions 7 and 8; changing the text means moving the offsets too.
        val tip1Content = "VIP会员提供免费加微信次数，更享有其他12项特权；"
        val tip1ContentSS = SpannableString(tip1Content)
        tip1ContentSS.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_FF7667)),
            7, 9, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        tip1ContentSS.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_FF7667)),
            20, 22, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<ListTextItemView>(R.id.ltv_download_wechat_tip1)
            .setTextTitle(tip1ContentSS)

        // Same rule: 8..10 and 13..15 each colour two characters of this literal.
        val tip2Content = "不要轻信任何涉及资金往来的诈骗，谨记截图并举报；"
        val tip2ContentSS = SpannableString(tip2Content)
        tip2ContentSS.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_FF7667)),
            8, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        tip2ContentSS.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_FF7667)),
            13, 15, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        findViewById<ListTextItemView>(R.id.ltv_download_wechat_tip2)
            .setTextTitle(tip2ContentSS)
        findViewById<com.galridor.module_base.widget.TitleView>(R.id.titleView)
            .setTitleText(userNickName)
        if (wxCertPhotos != null) {
            GlideUtil.loadImage(
                this@DownloadWechatActivity, wxCertPhotos!!,
                findViewById(R.id.iv_user_we_chat_code)
            )
        }
        // Both buttons are dispatched by view id in onClick.
        findViewById<View>(R.id.tv_download_album)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        findViewById<View>(R.id.tv_downLoad_details)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_download_album -> {
                // Taps for which isFastClick returns true are dropped, so repeated taps do not
                // stack permission requests and dialogs.
                if (!FastClickUtil.isFastClick()) {
                    // Write permission is needed first because saveImage writes to public external
                    // storage; on refusal onError does nothing and no dialog appears.
                    PermissionsUtil.getWritePermission(this@DownloadWechatActivity, object : IPermissionState {
                        override fun onSuccess() {
                            val userBean = UserUtil.getCurrentUser(this@DownloadWechatActivity)
                            // With no current user nothing happens; a null wxFreeNum or goldCoin
                            // also skips the dialog, because let only runs on a non-null value.
                            if (userBean != null) {
                                if (UserUtil.isVIP(this@DownloadWechatActivity)) {
                                    userBean.wxFreeNum?.let { wxFreeNum -> showVipDownloadTipsDialog(wxFreeNum) }
                                } else {
                                    userBean.goldCoin?.let { goldCoin -> showAddVipTipsDialog(goldCoin) }
                                }
                            }
                        }

                        override fun onError(code: Int) {

                        }

                    })
                }
            }
            R.id.tv_downLoad_details -> {
                if (!FastClickUtil.isFastClick()) {
                    // The tutorial page content comes from the cache key "erweima"; when it is
                    // empty or missing, the tap does nothing.
                    var content = CacheUtil.getString(this@DownloadWechatActivity, "erweima")
                    if (!TextUtils.isEmpty(content))
                        ARouter.getInstance().build("/module_mine/website")
                            .withString("content", content)
                            .withString("title", "使用教程")
                            .navigation()
                }
            }
        }
    }

    /**
     * The message depends only on the remaining count: 3 shows the three-left text, while 0 or a
     * negative value shows the 20-coin text. Both confirm with the same active(4, 6, ...) request,
     * so the server decides whether the action is free or charged.
     */
    private fun showVipDownloadTipsDialog(wxFreeNum: Int) {
        val dialog = PromptDialog()
        dialog.isCancelable = false
        val msg = if (wxFreeNum > 0) {
            "尊贵的VIP橙子，您目前剩余${wxFreeNum}次免费加微信机会。"
        } else {
            "尊贵的VIP橙子，您目前免费加微信次数已经用完，同时为了防止骚扰和保证真诚公平的交友环境，现在需要20橙币方可加Ta。"
        }
        dialog.setMessage(msg)
        dialog.setCancel("取消")
        dialog.setConfirm("加Ta微信")
        dialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The dialog closes right after the request starts; the save runnable runs only if
                // active gets code 200, and it then loads the bitmap through Glide and saves it
                // from onResourceReady.
                active(4, 6, userId ?: "", "下载中...", Runnable {
                    val saveRunnable = Runnable {
                        val options1 =
                            RequestOptions().centerInside().diskCacheStrategy(DiskCacheStrategy.ALL)
                        Glide.with(this@DownloadWechatActivity)
                            .asBitmap().apply(options1)
                            .load(wxCertPhotos)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    saveImage(resource)
                                }
                            })
                    }

                    Thread(saveRunnable).start()
                })
                dialog.dismiss()
            }
        })
        dialog.show(
            supportFragmentManager,
            "showDownloadTipsDialog"
        )
    }

    /**
     * For non-VIP users, the cancel button (labelled for adding directly) opens the coin-cost
     * dialog with the same balance, while confirm opens the VIP route and leaves this dialog
     * showing.
     */
    private fun showAddVipTipsDialog(goldCoin: Int) {
        val dialog = PromptDialog()
        dialog.isCancelable = false
        dialog.setMessage("真诚的橙子，VIP用户可以享受免费加微信次数，更享有高级搜索、尊贵推荐、免费畅聊等十二项特权哟；单次直接加Ta需要花费99橙币。")
        dialog.setCancel("直接加TA")
        dialog.setConfirm("去了解VIP")
        dialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showNoVipDownLoadDialog(goldCoin)
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ARouter.getInstance().build("/module_mine/openVip").navigation()
            }
        })
        dialog.show(supportFragmentManager, "showDownloadTipsDialog")
    }

    /**
     * 99 is the cut-off: a balance of 98 gets the top-up message and buttons, while 99 or more
     * shows the balance and lets the user confirm the 99-coin action.
     */
    private fun showNoVipDownLoadDialog(goldCoin: Int) {
        val dialog = PromptDialog()
        dialog.isCancelable = false
        val msg: String = if (goldCoin < 99) {
            "真诚的橙子，目前您橙币余额不足，先充值后再来加哟。"
        } else {
            "真诚的橙子，目前您橙币余额为${goldCoin}，此次加Ta微信需要花费99橙币。"
        }
        dialog.setMessage(msg)
        dialog.setCancel(if (goldCoin < 99) "好的" else "取消")
        dialog.setConfirm(if (goldCoin < 99) "去充橙币" else "确定加Ta")
        dialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Below 99 the confirm button opens the coin purchase route instead of calling the
                // server.
                if (goldCoin < 99) {
                    ARouter.getInstance().build("/module_mine/getGoldCoin").navigation()
                } else {
                    // Same request and save runnable as the VIP path; the server's answer code
                    // decides what follows.
                    active(4, 6, userId, "下载中...", Runnable {
                        val saveRunnable = Runnable {
                            val options1 =
                                RequestOptions().centerInside().diskCacheStrategy(DiskCacheStrategy.ALL)
                            Glide.with(this@DownloadWechatActivity)
                                .asBitmap().apply(options1)
                                .load(wxCertPhotos)
                                .into(object : SimpleTarget<Bitmap>() {
                                    override fun onResourceReady(
                                        resource: Bitmap,
                                        transition: Transition<in Bitmap>?
                                    ) {
                                        saveImage(resource)
                                    }
                                })
                        }

                        Thread(saveRunnable).start()
                    })
                }
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "showDownloadTipsDialog")
    }

    /**
     * Sends one active request and dispatches on the JSON code in the reply. It returns at once,
     * with no dialog and no request, when there is no auth token. A new ApiService is built on
     * each call. The loading dialog stays up until onNext or onError dismisses it.
     */
    fun active(activeValue: Int, type: Int, otherUserId: String, content: String, saveRunnable: Runnable) {
        val userToken = UserUtil.getAuthToken(this) ?: return

        val apiService: ApiService = Request.Builder().baseUrl("https://api.dating-service.example/").create(
            ApiService::class.java)

        // The shared public parameters plus the three call-specific values are packed by
        // ParamsUtil into the request body.
        val paramsMap = ParamsUtil.getPublicParams(this@DownloadWechatActivity)
        paramsMap["activeValue"] = activeValue
        paramsMap["type"] = type
        paramsMap["userId"] = otherUserId
        val params = ParamsUtil.packageParams(paramsMap)

        val loadingDialog = LoadingDialog.Builder(this@DownloadWechatActivity)
            .cancelOutside(false)
            .setMessage(content)
            .create()
        loadingDialog.show()

        // The request runs on the io scheduler and the callbacks on the main thread, which is why
        // the handlers below can show dialogs directly.
        apiService.active(userToken, params).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                Observer<ResponseBody> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(responseBody: ResponseBody) {
                    loadingDialog.dismiss()
                    // The body is read as a string and parsed with fastjson; getIntValue gives 0
                    // when code is absent, and 0 falls through to the else toast.
                    val result = responseBody.string()
                    val jsonObject = JSON.parseObject(result)
                    val code = jsonObject.getIntValue("code")
                    val message = jsonObject.getString("message")
                    // Only 200 starts the save. 206 offers buying coins, 205 offers opening VIP,
                    // 208 shows the server message with a single button, and any other code shows
                    // the message as a toast.
                    when (code) {
                        200 -> {
                            saveRunnable.run()
                        }
                        206 -> {
                            showBuyGoldCoinDialog(message)
                        }
                        205 -> {
                            showOpenVipDialog(message)
                        }
                        208 -> {
                            DialogUtil.showSingleBtnDialog(this@DownloadWechatActivity, message, null)
                        }
                        else -> {
                            centerShow(this@DownloadWechatActivity, message)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    loadingDialog.dismiss()
                    // An HttpException shows the server's error body text; any other failure is
                    // reported as a network problem.
                    if (e is HttpException) {
                        val errorInfo = e.response().errorBody()?.string()
                        if (errorInfo != null) {
                            centerShowWithGreyBg(this@DownloadWechatActivity, errorInfo)
                        } else {
                            throw NullPointerException()
                        }
                    } else {
                        centerShowWithGreyBg(this@DownloadWechatActivity, "似乎没网了，请检查您的网络设置")
                    }
                }
            })
    }

    /**
     * Used for reply code 205: shows the server message, and confirm opens the VIP route and
     * closes the dialog.
     */
    fun showOpenVipDialog(msg: String) {
        val promptDialog = PromptDialog()
        promptDialog.setMessage(msg)
        promptDialog.setCancel("取消")
        promptDialog.setConfirm("去开通")
        promptDialog.isCancelable = false
        promptDialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                promptDialog.dismiss()
            }
        })
        promptDialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ARouter.getInstance().build("/module_mine/openVip").navigation()
                promptDialog.dismiss()
            }
        })
        promptDialog.show(supportFragmentManager, "vip")
    }

    /**
     * Used for reply code 206: shows the server message, and confirm opens the coin purchase route
     * and closes the dialog.
     */
    fun showBuyGoldCoinDialog(msg: String) {
        val promptDialog = PromptDialog()
        promptDialog.setMessage(msg)
        promptDialog.setCancel("取消")
        promptDialog.setConfirm("去购买")
        promptDialog.isCancelable = false
        promptDialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                promptDialog.dismiss()
            }
        })
        promptDialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ARouter.getInstance().build("/module_mine/getGoldCoin").navigation()
                promptDialog.dismiss()
            }
        })
        promptDialog.show(supportFragmentManager, "vip")
    }

    /**
     * Writes the bitmap as a JPEG named with the current millisecond time into a folder whose path
     * is the public Pictures path string with "download" appended. The folder is created when
     * missing, and nothing is written if mkdirs returns false.
     */
    fun saveImage(image: Bitmap) {
        val savedImagePath: String?
        val imageFileName = "wechat_${System.currentTimeMillis()}" + ".jpg"
        var file =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "download")
        var success = true
        if (!file.exists()) {
            success = file.mkdirs()
        }
        if (success) {
            val imageFile = File(file, imageFileName)
            savedImagePath = imageFile.absolutePath
            try {
                val fout = FileOutputStream(imageFile)
                // 100表示不进行压缩
                image.compress(Bitmap.CompressFormat.JPEG, 100, fout)
                fout.close()
                // 保存成功
                this@DownloadWechatActivity.runOnUiThread { centerShowWithGreyBg(this@DownloadWechatActivity, "保存成功") }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs after the try block, so the scan request is sent for the computed path whether
            // or not the write threw.
            galleryAddPic(savedImagePath)
        }
    }

    /**
     * Broadcasts a media scanner request for the file's Uri so that gallery apps can list the new
     * image.
     */
    private fun galleryAddPic(imagePath: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(imagePath)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        this@DownloadWechatActivity.sendBroadcast(mediaScanIntent)
    }
}
