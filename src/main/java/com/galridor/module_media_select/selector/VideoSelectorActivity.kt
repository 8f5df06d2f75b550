/*
 * Shows the device's short videos in a four-column grid and returns the one the user checks.
 * initView shows a loading dialog that can't be dismissed by tapping outside, then loads the list
 * on a background thread. setVideoView builds the adapter back on the UI thread. The title's right
 * button returns the checked Video as a Serializable extra under RESULT_CODE. Tapping a cell opens
 * a preview of that video, while the check mark is handled by the adapter.
 */
package com.galridor.module_media_select.selector

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.views.loading.LoadingDialog
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.util.centerShow
import com.galridor.module_media_select.R
import com.galridor.module_media_select.VideoPreviewActivity
import kotlinx.android.synthetic.main.activity_video_seletor.*
import java.io.Serializable
import kotlin.concurrent.thread

/**
 * 视频选择界面
 */
@Route(path = "/module_media/video/selector/video_data")
class VideoSelectorActivity : BaseActivity() {
    companion object {

        @JvmField
        val REQUEST_CODE = 1000
        @JvmField
        val RESULT_CODE = 1001
        @JvmField
        val EXTRA_NAME = "video_extra_name"

        fun launch(activity: Activity) {
            ARouter.getInstance()
                .build("/module_media/video/selector/video_data")
                .navigation(activity, REQUEST_CODE)
        }
    }

    /**
     * The right button indexes this list by the adapter's checked position. The positions match
     * because setVideoView passes this same list to the adapter.
     */
    var videoData: List<Video> = ArrayList()
    private lateinit var mVideoSelectorAdapter : VideoSelectorAdapter
    private var mLoadingDialog: LoadingDialog? = null

    override fun initLayout(): Int {
        return R.layout.activity_video_seletor
    }

    override fun initView(savedInstanceState: Bundle?) {

        rv_video_list.layoutManager = GridLayoutManager(this, 4)
        rv_video_list.itemAnimator = DefaultItemAnimator()

        //显示加载框
        mLoadingDialog = LoadingDialog.Builder(this)
            .cancelOutside(false)
            .setMessage("加载中...")
            .create()
        mLoadingDialog?.show()

        // The media-store query runs off the UI thread. The adapter is created only afterwards on
        // the UI thread, so it stays uninitialized while loading.
        thread {
            videoData = MediaData.getVideoData(this)
            runOnUiThread {
                setVideoView(videoData)
            }
        }


        titleView.setRightClickListener(View.OnClickListener {

            // The button can be pressed while loading or after an empty result, when no adapter
            // exists, so initialization is checked first. A position of -1 means nothing is
            // checked.
            if (!::mVideoSelectorAdapter.isInitialized || mVideoSelectorAdapter.mCheckPosition == -1){
                centerShow(this,getString(R.string.msg_empty_select_video))
            }else{
                val intent = Intent()
                // The caller reads the Video back under EXTRA_NAME.
                intent.putExtra(EXTRA_NAME,videoData[mVideoSelectorAdapter.mCheckPosition] as Serializable)
                // RESULT_CODE (1001) is used instead of RESULT_OK, so the caller must compare
                // against it.
                setResult(RESULT_CODE, intent)
                finish()
            }
        })
    }

    fun setVideoView(data: List<Video>?) {
        // A null or empty list inflates the empty-state view instead of creating an adapter. In
        // that case the right button shows the empty-selection message.
        if (data != null && data.size > 0) {
            tv_empty_layout?.visibility = View.GONE
            rv_video_list ?: return

            mVideoSelectorAdapter = VideoSelectorAdapter(this, R.layout.item_video_selector, data)
            rv_video_list.adapter = mVideoSelectorAdapter
            mVideoSelectorAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {

                override fun onItemClick(position: Int) {
                    // Previews the tapped item's path, which is independent of the checked
                    // position.
                    val url = data[position].path
                    VideoPreviewActivity.launch(url)
                }
            })

            mLoadingDialog?.dismiss()
        }else{
            empty_layout.inflate()
            mLoadingDialog?.dismiss()
        }
    }

    /**
     * Dismisses a dialog that is still showing when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mLoadingDialog != null && mLoadingDialog!!.isShowing) {
            mLoadingDialog?.dismiss()
            mLoadingDialog = null
        }
    }
}
