/*
 * Lets the user write a post with text and either pictures or one video, uploads the media to
 * Qiniu storage, and then submits the post through RequestUtil. The launch extras fill photos and
 * videoPath. initData then builds a draggable picture grid that keeps an "addPhoto" entry last, or
 * it shows the video cover. Tapping the title's right text starts the send. Pictures upload in
 * parallel and are posted once every key returns, while a video first uploads its cover, then the
 * video, then posts. The loading dialog stays up until the request succeeds or any step fails.
 */
package com.galridor.module_search.dynamic

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.MediaSelector
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.ScreenUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.BitmapUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.FileUtils
import com.galridor.module_base.util.QiNiuUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.glide.GlideUtil1
import com.galridor.module_base.widget.TitleView
import com.galridor.module_search.R
import com.galridor.module_search.adapter.OnRecyclerItemClickListener
import com.galridor.module_search.adapter.SendDynamicPicAdapter
import com.galridor.module_search.adapter.SpaceGridItemDecoration

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 发布动态
 */
@Route(path = "/module_search/dynamic_send")
class SendDynamicActivity : BaseActivity() {

    /*编辑框的最大text长度*/
    var editMaxLength = 200
    /*动态中的图片地址列表*/
    @JvmField
    var photos=ArrayList<String>()
    /*动态准备发表的视频地址*/
    @JvmField
    var videoPath = ""
    //加载框
    var loadingDialog: Dialog? = null
    //adapter
    var mAdapter: SendDynamicPicAdapter? = null
    //拖拽帮助类
    private var mItemTouchHelper: ItemTouchHelper? = null
    //视频缩略图在服务器上的地址
    private var videoThumbPath:String?=null

    /**
     * The send button is the title bar's right text, found through R.id.titleView.
     */
    override fun initLayout() = R.layout.activity_send_dynamic

    /**
     * initData runs first, so the grid or video cover and the send button state reflect the launch
     * extras before the listeners are attached.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initData()
        // Tapping outside does not close it, so the user cannot dismiss it while uploads are
        // running.
        loadingDialog = LoadingDialog.Builder(this)
            .cancelOutside(false)
            .setMessage("发表中...")
            .create()
        val editText = findViewById<EditText>(R.id.edit_send_dynamic)
        //输入框文字变化监听
        editText.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val textSize = findViewById<TextView>(R.id.tv_edit_size)
                val editText = findViewById<EditText>(R.id.edit_send_dynamic)
                // The counter shows the current length over editMaxLength, so 12 typed characters
                // give "12/200". This code only displays the number and does not cut the text.
                textSize.text = "${editText.text.length}/$editMaxLength"
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Re-checks whether the send button may be enabled each time text is added or
                // removed.
                setSendBtnStates()
                val textSize = findViewById<TextView>(R.id.tv_edit_size)
                val editText = findViewById<EditText>(R.id.edit_send_dynamic)
                textSize.text = "${editText.text.length}/$editMaxLength"
            }

        })
        //点击右上角-发布调用
        findViewById<TitleView>(R.id.titleView).setRightClickListener(object: View.OnClickListener{
            override fun onClick(view: View) {
                // The text is trimmed, so whitespace-only text counts as empty and a post with no
                // pictures, text or video does nothing.
                val content = findViewById<EditText>(R.id.edit_send_dynamic).text.toString().trim()
                if (photos.size == 0 && content.isEmpty() && TextUtils.isEmpty(videoPath)) {
                    return
                }
                // The dialog is shown before any upload starts, and every branch below has to
                // dismiss it on success or failure.
                loadingDialog?.show()
                // A size above 1 means at least one real picture besides the "addPhoto" entry,
                // which is left out of the uploaded copy so only real paths are uploaded.
                if(photos.size > 1){
                    uploadImageToQiNiu(ArrayList(photos.subList(0, photos.size-1)))
                }else if(!TextUtils.isEmpty(videoPath)){
                    // With no pictures, a video post first uploads a cover frame, and that
                    // upload's callback then starts the video upload.
                    val videoCoverPath = QiNiuUtil.getVideoThumbnail(videoPath)
                    uploadImageOrVideoToQiNiu(false,videoCoverPath)
                }else{
                    // A text-only post skips uploading, so sendDynamic picks media type 0.
                    sendDynamic(ArrayList(),"")
                }
            }
        })
    }

    /**
     * 上传视频封面或视频到七牛
     */
    private fun uploadImageOrVideoToQiNiu(isVideo:Boolean, filePath:String?){
        //获取七牛上传的token
        val qiNiuToken = CacheUtil.getString(this,"qiniuToken")
        // A video is named from its file extension and a cover from its file path. The name is the
        // storage key that complete later receives.
        val fileName :String?
        //生成图片文件名或者视频文件名
        if(isVideo){
            val suffix = FileUtils.getExtensionName(filePath)
            fileName = (if(suffix!=null)QiNiuUtil.createMediaFileName(this, suffix) else null).toString()
        }else{
            fileName = (if(filePath!=null)QiNiuUtil.createFileName(this, filePath)else null).toString()
        }
        // If this check fails, no upload starts and the loading dialog is dismissed.
        if (!TextUtils.isEmpty(filePath) && File(filePath).exists() && !TextUtils.isEmpty(qiNiuToken)) {
            val uploadManager = initQiNiuConfig()
            // Runs asynchronously. complete is called for this put with either the stored key or a
            // failure, and on failure the response is shown as a toast.
            uploadManager.put(File(filePath), fileName, qiNiuToken, object : UpCompletionHandler {
                override fun complete(key: String, info: ResponseInfo?, response: JSONObject?) {
                    if (info?.isOK!!) {
                        if(isVideo){
                            // In the second stage the video itself is stored, so the post goes out
                            // with its full URL and the cover URL saved in the first stage.
                            sendDynamic(ArrayList(),"http://images.media-host.example/$key")
                        }else{
                            // In the first stage the cover URL is kept for sendDynamic, and then
                            // the local video from the videoPath field is uploaded with isVideo
                            // true.
                            videoThumbPath = "http://images.media-host.example/$key"
                            uploadImageOrVideoToQiNiu(true,videoPath)
                        }
                    } else {
                        // A failed stage ends the chain here, and nothing is posted.
                        loadingDialog?.dismiss()
                        val responseStr =  response.toString()
                        responseStr.toast(this@SendDynamicActivity)
                    }
                }
            }, null)
        } else {
            loadingDialog?.dismiss()
        }
    }

    /**
     * 上传图片到七牛
     */

    private fun uploadImageToQiNiu(fileList:ArrayList<String>){
        // Keys are added in the order the uploads finish, which can differ from the order of
        // fileList.
        val photoUrlList = arrayListOf<String>()
        //获取七牛上传的token
        val qiNiuToken = CacheUtil.getString(this,"qiniuToken")
        for(i in 0 until fileList.size){
            // Each picture is compressed first, and the compressed file is uploaded in place of
            // the original.
            val imagePath = BitmapUtil.compressImage(fileList[i])
            val fileName = QiNiuUtil.createFileName(this, imagePath)
            // A file that fails this check is skipped without a callback and the loading dialog
            // is dismissed, so photoUrlList can never reach fileList.size and nothing is sent.
            if (!TextUtils.isEmpty(imagePath) && File(imagePath).exists() && !TextUtils.isEmpty(qiNiuToken)) {
                val uploadManager = initQiNiuConfig()
                uploadManager.put(File(imagePath), fileName, qiNiuToken, object : UpCompletionHandler {
                    override fun complete(key: String, info: ResponseInfo?, response: JSONObject?) {
                        if (info?.isOK!!) {
                            photoUrlList.add(key)
                            // The post is sent only when the last upload returns; for example, 3
                            // pictures are sent after the third successful callback. A failure
                            // adds no key, so the count is never reached.
                            if(photoUrlList.size == fileList.size){
                                // Picture posts send bare keys, while the video branch sends URLs
                                // that start with the host prefix.
                                sendDynamic(photoUrlList,"")
                            }
                        } else {
                            loadingDialog?.dismiss()
                            val responseStr =  response.toString()
                            responseStr.toast(this@SendDynamicActivity)
                        }
                    }
                }, null)
            } else {
                loadingDialog?.dismiss()
            }

        }
    }


    /**
     * 初始化七牛配置
     */
    private fun initQiNiuConfig(): UploadManager{
        // Files over 1 MB are uploaded in 512 KB chunks over HTTPS, with a 10 s connect timeout
        // and a 60 s response timeout.
        val config = Configuration.Builder()
            .chunkSize(512 * 1024) //分片上传时，每片的大小
            .putThreshhold(1024 * 1024) // 启用分片上传阀值
            .connectTimeout(10) //连接超时
            .useHttps(true) //是否使用https上传域名
            .responseTimeout(60) //服务器响应超时
            .recorder(null) //记录上传进度
            .recorder(null, null) //keyGen
            .build()
        return UploadManager(config,3)
    }

    /**
     * 发表动态
     */
    private fun sendDynamic(photoUrlList:List<String>,videoPath:String){
        // The videoPath parameter here is the uploaded video URL, not the local field it shadows.
        var videoParams: RequestParamsUtil.VideoParams? = null
        // The text is read again at send time, so edits made during the upload are included.
        val content = findViewById<EditText>(R.id.edit_send_dynamic).text.toString().trim()
        var mediaType = 0
        // Media type follows a priority: any picture keys give 1, otherwise a video URL gives 2,
        // otherwise 0. For example, an empty list with a video URL gives 2.
        if(photoUrlList.isNotEmpty()){
            mediaType = 1
        }else if(!TextUtils.isEmpty(videoPath)){
            mediaType = 2
        }
        if(!TextUtils.isEmpty(videoPath)){
            // Video parameters are built only when both the video URL and the cover URL from the
            // first stage exist, and are null otherwise.
            videoParams = if (videoThumbPath != null) {
                RequestParamsUtil.VideoParams(videoThumbPath!!, videoPath)
            } else{
                null
            }
        }
        // On success the dialog is dismissed and the screen closes. On error the dialog is only
        // dismissed.
        RequestUtil(this,RequestParamsUtil(this).sendDynamic(content,if(photoUrlList.isNotEmpty()) photoUrlList else arrayListOf(),mediaType, videoParams))
            .sendRequest("sendDynamic",object: RequestUtil.IRequestListener{
                override fun onRequestSuccess(data: String) {
                    "动态发表成功".toast(this@SendDynamicActivity,0)
                    loadingDialog?.dismiss()
                    //发送动态发表成功事件
                    EventBus.getDefault().post(MessageEvent(MessageEvent.UPDATE_DYNAMIC_LIST,1))
                    finish()
                }

                override fun onRequestError(code: Int?) {
                    loadingDialog?.dismiss()
                }

            })
    }

    /**
     * 打开相册选择上传图片
     */
    private fun openAlbum(){
        // photos includes the "addPhoto" entry. With 4 pictures plus that entry, choosePicture
        // gets 10-5=5, which keeps the total at nine pictures.
        CameraUtil.choosePicture(this,true, false,10-photos.size)
    }

    /**
     * 初始化界面数据
     */
    private fun initData(){
        // Only launch photos set up the grid. A video-only or text-only launch skips it and leaves
        // photos empty.
        if (photos.size != 0) {
            findViewById<RecyclerView>(R.id.rv_dynamic_send_pic).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.fl_video).visibility = View.GONE
            // Appends the "addPhoto" entry as the last item. Picker insertion, drag exclusion and
            // preview trimming all expect it to stay last.
            photos.add(photos.size, "addPhoto")
            findViewById<RecyclerView>(R.id.rv_dynamic_send_pic).addItemDecoration(SpaceGridItemDecoration(ScreenUtil.dp2px(this, 3f)))
            mAdapter = SendDynamicPicAdapter(this, R.layout.item_send_dynamic_pic, photos)
            // The callback is given the same photos list instance that the adapter uses.
            val callback = ItemTouchHelperCallback(this, mAdapter!!, photos)
            //拖拽帮助类
            mItemTouchHelper = ItemTouchHelper(callback)
            //关联recyclerView
            mItemTouchHelper?.attachToRecyclerView(findViewById(R.id.rv_dynamic_send_pic))
            findViewById<RecyclerView>(R.id.rv_dynamic_send_pic).addOnItemTouchListener(object :
                OnRecyclerItemClickListener(findViewById(R.id.rv_dynamic_send_pic)) {
                override fun onItemLongClick(vh: RecyclerView.ViewHolder?) {
                    //拖拽
                    if (vh!!.layoutPosition != photos.size - 1) {
                        mItemTouchHelper?.startDrag(vh)
                    }
                }
                override fun onItemClick(vh: RecyclerView.ViewHolder?) {
                    if(vh == null) return
                    // adapterPosition indexes photos directly because the adapter is built on that
                    // list.
                    val path = photos[vh.adapterPosition]
                    if (path.contains("addPhoto")) {
                        openAlbum()
                    } else {
                        //打开图片预览
                        val location = IntArray(2)
                        vh.itemView.getLocationOnScreen(location)
                        val imageList = arrayListOf<String>()
                        imageList.addAll(photos)
                        // Removes the trailing entry so the preview gets only real picture paths,
                        // and mCurrentIndex still matches their positions.
                        imageList.removeAt(imageList.size-1)
                        ARouter.getInstance()
                            .build("/module_mine/previewImage")
                            .withStringArrayList("imageList",imageList)
                            .withInt("LEFT", location[0] + vh.itemView.width / 4)
                            .withInt("TOP", location[1] + vh.itemView.height / 2)
                            .withInt("WIDTH", vh.itemView.width)
                            .withInt("HEIGHT", vh.itemView.height)
                            .withInt("mCurrentIndex", vh.adapterPosition)
                            .navigation()
                    }
                }
            })
            //拖动事件监听
            callback.setDragListener(object : ItemTouchHelperCallback.DragListener {
                // Inside the delete zone the label turns dark red with the delete text, and
                // outside it turns light red with the other text.
                override fun deleteState(delete: Boolean) {
                    if (delete) {//在删除区域
                        findViewById<TextView>(R.id.tv_cancel_pic).setBackgroundResource(R.color.holo_red_dark)
                        findViewById<TextView>(R.id.tv_cancel_pic).text = resources.getString(R.string.post_delete_tv_s)
                    } else {//不在删除区域
                        findViewById<TextView>(R.id.tv_cancel_pic).setBackgroundResource(R.color.holo_red_light)
                        findViewById<TextView>(R.id.tv_cancel_pic).text = resources.getString(R.string.post_delete_tv_d)
                    }
                }

                override fun dragState(start: Boolean) {
                    if (start) {//拖动开始
                        // The delete label is visible only while a drag is in progress.
                        findViewById<TextView>(R.id.tv_cancel_pic).visibility = View.VISIBLE
                    } else {//拖动结束
                        findViewById<TextView>(R.id.tv_cancel_pic).visibility = View.GONE
                    }
                }

                override fun clearView() {
                    // After a drag the whole grid is rebound so the positions match the reordered
                    // or shortened list.
                    mAdapter?.notifyDataSetChanged()
                }

            })
            // A three-column vertical staggered grid.
            findViewById<RecyclerView>(R.id.rv_dynamic_send_pic).layoutManager = StaggeredGridLayoutManager(3,OrientationHelper.VERTICAL)
            findViewById<RecyclerView>(R.id.rv_dynamic_send_pic).adapter = mAdapter
        }
        // Runs independently of the photos branch, so if both extras are set, the video frame is
        // made visible here after the branch above hid it.
        if (!TextUtils.isEmpty(videoPath)) {
            findViewById<FrameLayout>(R.id.fl_video).visibility = View.VISIBLE
            GlideUtil1.loadLocalVideoCover(findViewById(R.id.iv_video_cover),videoPath,this)
            findViewById<FrameLayout>(R.id.fl_video).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
                //点击视频预览
                ARouter.getInstance().build("/module_media/video/video_preview").withString("videoPath",videoPath).navigation()
            }))

        }
        // Sets the starting send button state from the launch extras.
        setSendBtnStates()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the media selector are handled here.
        if (resultCode == Const.CODE_RESULT_MEDIA && requestCode == Const.CODE_REQUEST_MEDIA) {
            val dataResources = MediaSelector.obtainMediaFile(data)
            if (dataResources.isNullOrEmpty()) {
                return
            }
            for(file in dataResources){
                val filePath = file.filePath
                filePath?.let {
                    // Inserts each pick before the last element so the "addPhoto" entry stays at
                    // the end. For example, [a, addPhoto] plus a pick b gives [a, b, addPhoto].
                    photos.add(photos.size - 1,it)
                }
            }
            setSendBtnStates()
            // The whole grid is rebound because several items can be inserted at once.
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 设置发送按钮是否可用状态
     */
    fun setSendBtnStates(){
        var enabled = true
        // Any entry in photos, even the add entry alone, enables sending. With no entries, text or
        // a video is needed. For example, empty photos, no video and empty text disable the button
        // and turn it grey.
        if (photos.size < 1) {
            enabled = findViewById<EditText>(R.id.edit_send_dynamic).text.isNotEmpty() || !TextUtils.isEmpty(videoPath)
        }
        val rightBtn = findViewById<TitleView>(R.id.titleView).getRightText()
        rightBtn.isEnabled = enabled
        rightBtn.setTextColor(resources.getColor(if (enabled) R.color.white else R.color.color_9b9b9b))
    }

    companion object {
        /**
         * 打开发布动态界面
         */
        fun launch(photos: ArrayList<String>, videoPath: String) {
            // The route and extra keys have to match the @Route path and the names read by the
            // autowiring class.
            ARouter.getInstance().build("/module_search/dynamic_send")
                .withStringArrayList("photos", photos)
                .withString("videoPath", videoPath)
                .navigation()
        }
    }
}
