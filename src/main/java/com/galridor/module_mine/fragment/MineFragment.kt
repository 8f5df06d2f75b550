/*
 * Shows the signed-in user's profile screen and uploads media the user picks or records to Qiniu.
 * `initView` registers for EventBus and starts an auto refresh, whose listener calls
 * `getUserInfo`; a parsed `User` then flows through `updateView` into `setUserBasicInfo`,
 * `setPhotoView` and `setAuthStateView` before the refresh is finished. Media returned in
 * `onActivityResult` goes to `uploadImageToQiNiu`, whose per-file callbacks send keys either to
 * `uploadFaceAuth` (while `isRealPersonAuth` is true) or, once every file is done, to
 * `updateAlbum`. `photoDataList` is shared between the album adapter and its click handler, so its
 * index layout (optional video cover first) must match what the handler expects. The EventBus
 * registration in `initView` is paired with the unregistration in `onDestroy`.
 */
package com.galridor.module_mine.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.AppUtil
import com.hzy.views.loading.LoadingDialog
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.User
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.fragment.BaseFragment
import com.galridor.module_base.recyclerview.ItemDecoration
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.FileUtils
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.RequestUtil.IRequestListener
import com.galridor.module_base.util.StatusUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShow
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_media_select.VideoPreviewActivity
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.MineUserPhotoAdapter

import java.io.File

import kotlinx.android.synthetic.main.fragment_new_mine.*
import kotlinx.android.synthetic.main.fragment_new_mine.view.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.galridor.module_media_select.camera.CameraActivity

class MineFragment : BaseFragment() {

    /**
     * Reset to 0 at the start of every `setAuthStateView` call.
     */
    private var authSuccessNum: Int = 0

    /**
     * Null until the first `setPhotoView` call; that nullness is used to add the item decoration
     * only once, although a new adapter replaces this one on every refresh.
     */
    private var photoAdapter: MineUserPhotoAdapter? = null
    /**
     * Rebuilt on each `setUserBasicInfo` call: the approved video's cover URL at index 0 when
     * present, followed by the album URLs.
     */
    var photoDataList = ArrayList<String>()

    /**
     * The default header and footer creators are static on `SmartRefreshLayout`, so they are set
     * at construction, before the layout holding `refresh_layout` is inflated.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(refreshHeaderCreator())
        SmartRefreshLayout.setDefaultRefreshFooterCreator(refreshFooterCreator())
    }

    override fun initLayout(): Int {
        return R.layout.fragment_new_mine
    }

    override fun initView() {
        // Needed so `onMessageEvent` receives `UPDATE_USER_INFO`; `onDestroy` removes the
        // registration.
        EventBus.getDefault().register(this)
        // Sizes the placeholder view to the real status bar height; the cast requires its parent
        // to be a `LinearLayout`, and `activity!!` requires the fragment to be attached.
        val params = fakeStatusBar.layoutParams as LinearLayout.LayoutParams
        params.height = AppUtil.getStatusBarHeight(activity!!)
        fakeStatusBar.layoutParams = params
        // Pull-to-refresh reloads the profile from the server.
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getUserInfo()
            }
        })
        // Only pull-down refresh is used; the screen has no paged content to load.
        refresh_layout.setEnableLoadMore(false)
        // Starts the refresh animation and fires the listener above, so the first data load also
        // goes through `getUserInfo`.
        refresh_layout.autoRefresh()

        ll_setting.setOnClickListener(DotOnclickListener.getDotOnclickListener(settingClickListener()))
        tv_edit_user_info.setOnClickListener(DotOnclickListener.getDotOnclickListener(editUserInfoClickListener()))
    }

    /**
     * 设置认证的状态图标展示
     * */
    @SuppressLint("NewApi")
    private fun setAuthStateView(user: User) {

        authSuccessNum = 0

        // Listeners are rebound on every refresh so they capture the newest `User` object.
        tv_auth_job.setOnClickListener(DotOnclickListener.getDotOnclickListener(authJobClickListener(user)))
        tv_auth_education.setOnClickListener(DotOnclickListener.getDotOnclickListener(authEducationClickListener()))
        tv_auth_car.setOnClickListener(DotOnclickListener.getDotOnclickListener(authCarClickListener(user)))
        tv_auth_house.setOnClickListener(DotOnclickListener.getDotOnclickListener(authHouseClickListener(user)))
        tv_auth_real_person.setOnClickListener(DotOnclickListener.getDotOnclickListener(authRealPersonClickListener(this)))

        ll_my_auth.setTitleText(resources.getString(R.string.mine_auth_my_auth_title))
        // Each tile follows one rule: status 1 means verified, with the "yes" icon, gold text and
        // the detail value (or the empty-auth string when the detail is null); any other status
        // shows the "no" icon, grey text and `StatusUtil`'s message for that code. For example,
        // `occuStatus` 1 with a null `occuPosition` shows `user_detail_auth_empty`.
        tv_auth_job.setCompoundDrawablesWithIntrinsicBounds(
            null, resources.getDrawable(if (user.occuStatus == 1) R.drawable.ic_mine_auth_job_yes
            else R.drawable.ic_mine_auth_job_no), null, null
        )
        tv_auth_job.text = if (user.occuStatus == 1) (if (user.occuPosition == null) resources.getString(R.string.user_detail_auth_empty) else user.occuPosition) else StatusUtil.getBasicAuthStatusMsg(
            user.occuStatus
        )
        tv_auth_job.setTextColor(resources.getColor(if (user.occuStatus == 1) R.color.color_EDD1B5 else R.color.color_A0A1A5))

        tv_auth_education.setCompoundDrawablesWithIntrinsicBounds(
            null, resources.getDrawable(if (user.educationStatus == 1) R.drawable.ic_mine_auth_education_yes
            else R.drawable.ic_mine_auth_education_no), null, null
        )
        tv_auth_education.text = if (user.educationStatus == 1) (if (user.education == null) resources.getString(R.string.user_detail_auth_empty) else user.education) else StatusUtil.getBasicAuthStatusMsg(
            user.educationStatus
        )
        tv_auth_education.setTextColor(resources.getColor(if (user.educationStatus == 1) R.color.color_EDD1B5 else R.color.color_A0A1A5))

        tv_auth_car.setCompoundDrawablesWithIntrinsicBounds(
            null, resources.getDrawable(if (user.buyCarStatus == 1) R.drawable.ic_mine_auth_car_yes
            else R.drawable.ic_mine_auth_car_no), null, null
        )
        tv_auth_car.text = if (user.buyCarStatus == 1) (if (user.buyCarBrand == null) resources.getString(R.string.user_detail_auth_empty) else user.buyCarBrand) else StatusUtil.getBasicAuthStatusMsg(
            user.buyCarStatus
        )
        tv_auth_car.setTextColor(resources.getColor(if (user.buyCarStatus == 1) R.color.color_EDD1B5 else R.color.color_A0A1A5))

        tv_auth_house.setCompoundDrawablesWithIntrinsicBounds(
            null, resources.getDrawable(if (user.buyHouseStatus == 1) R.drawable.ic_mine_auth_house_yes
            else R.drawable.ic_mine_auth_house_no), null, null
        )
        tv_auth_house.text = if (user.buyHouseStatus == 1) (if (user.buyHouseCity == null) resources.getString(R.string.user_detail_auth_empty) else user.buyHouseCity) else StatusUtil.getBasicAuthStatusMsg(
            user.buyHouseStatus
        )
        tv_auth_house.setTextColor(resources.getColor(if (user.buyHouseStatus == 1) R.color.color_EDD1B5 else R.color.color_A0A1A5))

        tv_auth_real_person.setCompoundDrawablesWithIntrinsicBounds(
            null, resources.getDrawable(if (user.faceStatus == 1) R.drawable.ic_mine_auth_real_person_yes
            else R.drawable.ic_mine_auth_real_person_no), null, null
        )
        // Unlike the other tiles, the text is always the face-status message, even when verified.
        tv_auth_real_person.text = StatusUtil.getFaceStatusMsg(user.faceStatus)
        tv_auth_real_person.setTextColor(resources.getColor(if (user.faceStatus == 1) R.color.color_EDD1B5 else R.color.color_A0A1A5))

    }

    /** 获取用户资料信息，服务器获取 */
    private fun getUserInfo() {
        //游客登录，则不获取用户详情
        if (UserUtil.isVisitorLogin()) {
            // Visitors end the auto refresh here and return without a request.
            refresh_layout.finishRefresh(true)
            // The refresh is marked successful so the spinner stops, and the views keep whatever
            // they showed before.
            return
        }

        /* 向服务端获取最新的用户信息 */
        val mUserInfo = activity?.let { UserUtil.getCurrentUser(it) }
        activity?.let {
            val userInfo =
                RequestParamsUtil(it).getUserInfo(mUserInfo?.userId)
            // The request is asynchronous; the views are updated only from these callbacks.
            RequestUtil(it, userInfo).sendRequest("getUserInfo", object : IRequestListener {
                override fun onRequestSuccess(data: String) {
                    // An empty body leaves the views unchanged.
                    if (data.isEmpty()) {
                        return
                    }

                    // The JSON body is mapped onto `User` and handed to `updateView`.
                    val user = JSON.parseObject(data, User::class.java)
                    updateView(user)

                }

                override fun onRequestError(integer: Int?) {
                    // On failure the refresh ends as unsuccessful and the previously shown data
                    // stays.
                    refresh_layout.finishRefresh(false)
                }
            }
            )
        }

    }

    private fun updateView(user: User) {
        setUserBasicInfo(user)
        setAuthStateView(user)
        // Finishing comes after both view updates, so the spinner stops only once the new data is
        // shown.
        refresh_layout.finishRefresh(true)
    }

    private fun setUserBasicInfo(user: User) {
        // A fresh list is used so the entries from a previous load are not added twice.
        photoDataList = ArrayList()
        val nickName = user.nickname
        // A null nickname shows the "未填写" placeholder.
        tv_user_nick_mame.text = if (nickName == null) "未填写" else nickName
        // `INVISIBLE` keeps the badge's space in the layout; any value other than 0 shows it.
        iv_user_vip_state.visibility = if (user.vipStatus == 0) View.INVISIBLE else View.VISIBLE

        val avatarUrl = user.avatarUrl
        // A null avatar URL leaves the current image in place.
        if (avatarUrl != null) {
            GlideUtil.loadImage(activity!!, avatarUrl, civ_user_head)
        }
        civ_user_head.setOnClickListener(DotOnclickListener.getDotOnclickListener(avatarClickListener()))

        ll_mine_module.tv_mine_auth.text = StatusUtil.getIdentityAuthStatus(user.identityStatus)
        // The success drawable is set only for `identityStatus` 1; other values keep the existing
        // drawables.
        if (user.identityStatus != null && user.identityStatus == 1) {
            ll_mine_module.tv_mine_auth.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mine_auth_success, 0, 0)
        }
        ll_mine_module.tv_mine_auth.setOnClickListener(DotOnclickListener.getDotOnclickListener(mineAuthClickListener(user)))
        ll_mine_module.tv_mine_dynamic.setOnClickListener(DotOnclickListener.getDotOnclickListener(mineDynamicClickListener()))
        ll_mine_module.tv_mine_we_chat.setOnClickListener(DotOnclickListener.getDotOnclickListener(mineWeChatClickListener()))
        ll_mine_module.tv_mine_gift.setOnClickListener(DotOnclickListener.getDotOnclickListener(mineGiftClickListener()))

        ll_mine_my_account.setOnClickListener(DotOnclickListener.getDotOnclickListener(myAccountClickListener()))

        // The cover is put first only for a video with status 1 and a non-null `coverUrl`. For
        // example, an approved video plus three album photos gives four entries, with the cover at
        // index 0.
        if (user.video?.videoStatus != null && user.video?.videoStatus == 1) {
            user.video?.let {
                it.coverUrl?.let {
                    photoDataList.add(0, it)
                }
            }
        }

        if (user.albums != null) {
            photoDataList.addAll(user.albums!!)
        }

        // An empty list hides the strip and labels the row as an upload entry; otherwise the row
        // offers to view the album.
        if (photoDataList.size == 0) {
            ll_my_album.setDescText("上传图片")
            rv_my_album.visibility = View.GONE
        } else {
            ll_my_album.setDescText("查看相册")
            rv_my_album.visibility = View.VISIBLE
        }

        ll_my_album.setOnClickListener(DotOnclickListener.getDotOnclickListener(albumClickListener(this)))

        setPhotoView(user)
    }

    /** 设置照片墙 */
    private fun setPhotoView(user: User) {
        iv_add_album.setOnClickListener(DotOnclickListener.getDotOnclickListener(addAlbumClickListener(this)))

        // Decorations accumulate on a `RecyclerView`, so adding one on every refresh would widen
        // the spacing each time.
        if (photoAdapter == null) {
            rv_my_album.addItemDecoration(
                ItemDecoration(
                    0,
                    R.color.transparent,
                    25
                )
            )
        }
        rv_my_album.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.HORIZONTAL, false)

        // A new adapter is bound on each refresh because `photoDataList` was replaced with a new
        // list object.
        photoAdapter = MineUserPhotoAdapter(activity!!, R.layout.item_mine_user_photo, photoDataList)
        rv_my_album.adapter = photoAdapter
        photoAdapter?.setOnItemViewClickListener(object : BaseAdapter.OnItemViewClickListener {
            override fun onItemClick(position: Int, view: View) {
                // Rapid repeated taps are ignored.
                if (FastClickUtil.isFastClick()) {
                    return
                }
                val path = photoDataList[position]
                // An entry that `FileUtils` identifies as video opens the user's video URL instead
                // of the image preview.
                if (FileUtils.isVideo(path)) {
                    VideoPreviewActivity.launch(user.video?.url!!)
                    return
                }
                var pos = position
                // When the video is approved, index 0 is its cover, so a tap there plays the
                // video.
                if (position == 0 && user.video?.videoStatus != null && user.video?.videoStatus == 1) {
                    //是视频
                    VideoPreviewActivity.launch(user.video?.url!!)
                    return
                } else {
                    val photoUrlList = ArrayList<String>()
                    // The image preview receives only album photos, so the cover is dropped and
                    // the index shifts down by one. For example, with a video and three photos, a
                    // tap on position 2 opens index 1 of the three-photo list, which is the second
                    // photo.
                    if (user.video?.videoStatus == 1) {
                        pos--
                        photoUrlList.addAll(photoDataList.subList(1, photoDataList.size).toList())
                    } else {
                        photoUrlList.addAll(photoDataList)
                    }

                    // The route receives the tapped thumbnail's on-screen centre and size, along
                    // with the list, the delete flag and the start index.
                    val location = IntArray(2)
                    view.getLocationOnScreen(location)
                    ARouter.getInstance()
                            .build("/module_mine/previewImage")
                            .withStringArrayList("imageList", photoUrlList)
                            .withInt("LEFT", location[0] + view.width / 2)
                            .withInt("TOP", location[1] + view.height / 2)
                            .withInt("WIDTH", view.width)
                            .withInt("HEIGHT", view.height)
                            .withBoolean("showDelete", true)
                            .withInt("mCurrentIndex", pos)
                            .navigation()
                }

            }
        })
    }

    /**
     * Public flag: while it is true, a successful upload is sent to `uploadFaceAuth` instead of
     * being collected for the album.
     */
    var isRealPersonAuth = false

    /**
     * Created on the first upload and reused on later ones.
     */
    private var mLoadingDialog: LoadingDialog? = null

    /** 图片上传到七牛云*/
    private fun uploadImageToQiNiu(fileList: List<String>) {
        // An empty list, such as a cancelled selection, returns before any dialog is shown.
        if (fileList.size == 0) return
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.Builder(activity!!)
                .cancelOutside(false)
                .setMessage("上传中...")
                .create()
        }

        if (!mLoadingDialog!!.isShowing) {
            mLoadingDialog!!.show()
        }

        // `photoUrlList` and `finishedCount` are local, so each call to this method counts its own
        // files; `onFileDone` closes over both.
        val photoUrlList = ArrayList<String>()
        var finishedCount = 0
        fun onFileDone() {
            finishedCount++
            if (finishedCount == fileList.size && photoUrlList.isNotEmpty()) {
                updateAlbum(photoUrlList.toTypedArray())
            }
        }
        //获取上传七牛的token
        val qiniuToken = CacheUtil.getString(activity!!, "qiniuToken")
        for (i in fileList.indices) {
            var photoKey: String?
            var photoUrl = fileList[i]
            // A video's key is built from its extension, while an image is first compressed and
            // its key is built from the compressed file's path.
            if (FileUtils.isVideo(photoUrl)) {
                val extensionName = FileUtils.getExtensionName(photoUrl)
                photoKey = extensionName?.let { QiNiuUtil.createMediaFileName(activity!!, it) }.toString()
            } else {
                //压缩图片
                photoUrl = BitmapUtil.compressImage(photoUrl)
                photoKey = QiNiuUtil.createFileName(activity!!, photoUrl)
            }

            // A file is uploaded only if its path is non-empty, the file exists and a token is
            // present; otherwise it is counted as done without uploading.
            if (!TextUtils.isEmpty(photoUrl) && File(photoUrl).exists() && !TextUtils.isEmpty(qiniuToken)) {
                //文件地址、图片Key、token、上传状态
                initQiNiuConfig().put(
                    File(photoUrl), photoKey, qiniuToken, { key, info, _ ->
                        //如果上传成功，将图片地址存起来
                        if (info!!.isOK) {
                            if (isRealPersonAuth) {
                                // In face-auth mode the key goes straight to the identity request,
                                // one request per uploaded file.
                                uploadFaceAuth(key)
                            } else {
                                photoUrlList.add(key)
                                // Every file counts once it succeeds, fails or is skipped: the
                                // album update fires with the collected keys when all files in
                                // fileList are done. Callbacks run per file, so
                                // their order can differ from fileList.
                                onFileDone()
                                mLoadingDialog?.dismiss()
                            }
                        } else {
                            //如果失败，则提示重传
                            onFileDone()
                            mLoadingDialog?.dismiss()
                            // Each failed file shows the retry toast on its own.
                            activity!!.centerShowWithGreyBg("文件上传失败，请稍后重试")
                        }
                    }, null
                )
            } else {
                // A skipped file still counts, so the completion check can reach `fileList.size`.
                onFileDone()
                mLoadingDialog?.dismiss()
            }
        }
    }

    private fun uploadFaceAuth(key: String?) {
        // The first argument is passed as an empty string and the upload key as the second;
        // `key!!` throws if the callback delivered a null key.
        val identityAuth = RequestParamsUtil(activity!!).identityAuth("", key!!)
        RequestUtil(activity!!, identityAuth).sendRequest("identityAuth", object : IRequestListener {
            override fun onRequestSuccess(data: String) {
                // Both outcomes clear the flag, so the next upload goes to the album again.
                isRealPersonAuth = false
                activity!!.centerShow("上传成功，请等待审核")
                mLoadingDialog?.dismiss()
            }

            override fun onRequestError(integer: Int?) {
                isRealPersonAuth = false
                mLoadingDialog?.dismiss()
            }
        })
    }

    /** 初始化上传接口*/
    private fun initQiNiuConfig(): UploadManager {
        // Files larger than 1 MB are uploaded in 512 KB chunks over HTTPS, with a 10 s connect
        // timeout and a 60 s response timeout.
        val config = Configuration.Builder()
            .chunkSize(512 * 1024) // 分片上传时，每片的大小
            .putThreshhold(1024 * 1024) // 启用分片上传阀值
            .connectTimeout(10) // 链接超时，单位秒
            .useHttps(true) // 是否使用https上传域名
            .responseTimeout(60) // 服务器响应超时，单位秒
            .recorder(null) // recorder logFile的记录器
            .recorder(null, null) // keyGen logFile的记录文件的秘钥制造器
            .build()
        return UploadManager(config, 3)
    }

    /**
     * The source is chosen by `resultCode`: a camera photo, a camera video, or the media selector,
     * which needs both its request code and its result code. Any other result leaves `photoList`
     * empty, so the upload call returns at once.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val photoList = ArrayList<String>()

        if (resultCode == CameraActivity.REQUEST_CAPTURE_IMAGE_RESULT_CODE) {
            //拍照
            if (data == null) {
                activity!!.centerShowWithGreyBg("图片接收失败，请稍后再试")
                return
            }
            val photoUrl = data.getStringExtra("camera_image_result_path")
            photoList.add(photoUrl)
        } else if (resultCode == CameraActivity.REQUEST_CAPTURE_VIDEO_RESULT_CODE) {
            if (data == null) {
                activity!!.centerShowWithGreyBg("视频接收失败，请稍后再试")
                return
            }
            //录视频
            val path = data.getStringExtra("camera_video_result_path")
            photoList.add(path)
        } else {
            if (resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA) {
                // `!!` throws if the selector returns no list; entries with a null `filePath` are
                // skipped.
                val selectedList = MediaSelector.obtainMediaFile(data)!!
                for (i in selectedList.indices) {
                    val path = selectedList[i].filePath
                    if (path != null) {
                        photoList.add(path)
                    }
                }
            }
        }

        // Every branch that does not return early ends here, including when the list is empty.
        uploadImageToQiNiu(photoList)
    }

    /** 上传相册*/
    private fun updateAlbum(photos: Array<String>) {
        // Sends all collected keys in one request; errors are ignored and produce no message.
        val updatePhotoAlbum = RequestParamsUtil(activity!!).updateAlbum(photos)
        RequestUtil(activity!!, updatePhotoAlbum).sendRequest("updateAlbum", object : IRequestListener {
            override fun onRequestSuccess(data: String) {
                activity!!.centerShow("图片/视频上传成功")
                // Posts `SYNC_USER_INFO`, a different event type from the one `onMessageEvent`
                // handles here.
                EventBus.getDefault()
                    .post(MessageEvent(MessageEvent.SYNC_USER_INFO, null))
            }

            override fun onRequestError(integer: Int?) {}
        })
    }

    /**
     * Delivery on the main thread matters because `getUserInfo` touches the refresh view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // Only `UPDATE_USER_INFO` triggers a reload; other event types are ignored.
        if (event.eventType == MessageEvent.UPDATE_USER_INFO) {
            getUserInfo()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the EventBus registration made in `initView`.
        EventBus.getDefault().unregister(this)
    }

}
