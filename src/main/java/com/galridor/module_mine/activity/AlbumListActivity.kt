/*
 * Shows a grid of image and video paths passed in by route, opening a video preview for a video or
 * an image preview for an image. albumList holds every path in grid order, and imageList holds
 * only the non-video paths in that same order; the image preview works with imageList and an index
 * into it. Deletions come back as EventBus events that carry an imageList position. That position
 * is mapped back to albumList, so both lists stay aligned before the grid is refreshed.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView

import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.StatusBarUtil
import com.tendcloud.dot.DotOnItemClickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.adapter.GridImageAdapter
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.util.FileUtils
import com.galridor.module_mine.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户手机的相册图片列表
 */
class AlbumListActivity : BaseActivity() {

    companion object {
        /** 启动相册列表页面 */
        fun launch(imageList: ArrayList<String>) {

            // The page lists whatever is injected as albumList, read from the "imageList" extra.
            ARouter.getInstance()
                .build("/module_mine/albumList")
                .withStringArrayList("imageList", imageList)
                .navigation()
        }
    }

    /**
     * Built in initView over albumList and null until then, hence the safe call when notifying.
     */
    private var mAdapter: GridImageAdapter? = null

    @JvmField
    var albumList: ArrayList<String> = ArrayList()

    var imageList: ArrayList<String> = arrayListOf()

    override fun initLayout(): Int {
        return R.layout.activity_album_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Injection must run first, because the adapter and imageList below read albumList, which
        // is empty until then.
        ARouter.getInstance().inject(this)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))
        // Paired with the unregister in onDestroy, so delete events arrive only while this page
        // exists.
        EventBus.getDefault().register(this)
        mAdapter = GridImageAdapter(this, albumList)
        // For example, an album of [a.jpg, b.mp4, c.jpg] gives an imageList of [a.jpg, c.jpg].
        albumList.forEach {
            if (!FileUtils.isVideo(it)) {
                imageList.add(it)
            }
        }
        findViewById<GridView>(R.id.gridview).adapter = mAdapter
        findViewById<GridView>(R.id.gridview).onItemClickListener =
            DotOnItemClickListener.getDotOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, v: View, position: Int, id: Long) {
                    val path = albumList[position]
                    if (FileUtils.isVideo(path)) {
                        ARouter.getInstance().build("/module_media/video/video_preview")
                            .withString("videoPath", albumList[position])
                            .navigation()
                    } else {
                        // The array receives the cell's x and y on screen; LEFT and TOP pass the
                        // cell's centre, and WIDTH and HEIGHT pass its size.
                        val location = IntArray(2)
                        v.getLocationOnScreen(location)
                        // The index counts the non-video entries before the tapped cell, so
                        // tapping c.jpg at album position 2 in [a.jpg, b.mp4, c.jpg] gives 1,
                        // which is its place in imageList.
                        ARouter.getInstance().build("/module_mine/previewImage")
                            .withStringArrayList("imageList", imageList)
                            .withInt("mCurrentIndex", albumList.subList(0, position).count { !FileUtils.isVideo(it) })
                            .withInt("LEFT", location[0] + v.width / 2)
                            .withInt("TOP", location[1] + v.height / 2)
                            .withInt("WIDTH", v.width)
                            .withInt("HEIGHT", v.height)
                            .withBoolean("showDelete", true)
                            .navigation()
                    }
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventType) {
            //删除相册照片
            MessageEvent.UPDATE_ALBUM_LIST -> {
                // Events whose data is not an Int are ignored.
                if (event.data is Int) {
                    val position = event.data as Int
                    // The position indexes imageList; map it back to its album position and remove
                    // the entry from both lists.
                    val albumIndex = albumList.indices.filter { !FileUtils.isVideo(albumList[it]) }[position]
                    // For example, with the album [a.jpg, b.mp4, c.jpg] and position 1, the
                    // non-video indices are [0, 2], so album index 2 is removed. A position
                    // outside imageList throws IndexOutOfBoundsException.
                    albumList.removeAt(albumIndex)
                    imageList.removeAt(position)
                    mAdapter?.notifyDataSetChanged()
                }
            }


        }
    }


    /**
     * Unregistering stops any further album events from reaching this page once it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
