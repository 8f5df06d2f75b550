/*
 * Shows the current user's album as a grid of rounded thumbnails, one per entry in data. Entries
 * that FileUtils identifies as videos are marked with a tag icon.
 */
package com.galridor.module_mine.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.FileUtils
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.glide.GlideUtil1
import com.galridor.module_mine.R

/**
 * 我的相册适配器
 */
class MineUserPhotoAdapter(val context:Context,resLayout:Int,val data:MutableList<String>):
    BaseAdapter<String>(context,resLayout,data){
    override fun convert(holder: BaseHolder, position: Int) {

        if (position ==0){
            val currentUser = UserUtil.getCurrentUser(context)
            holder.itemView.findViewById<ImageView>(R.id.iv_video_tag).visibility = if (currentUser?.video?.videoStatus == 1) View.VISIBLE else View.GONE
        }
        // Set on every row from that row's own entry, so a recycled view never keeps a stale tag.
        holder.itemView.findViewById<ImageView>(R.id.iv_video_tag).visibility = if (FileUtils.isVideo(data[position])) View.VISIBLE else View.GONE
        GlideUtil1.loadCircleImage(context, data[position],holder.itemView.findViewById<ImageView>(R.id.iv_photo) ,6)
    }


}
