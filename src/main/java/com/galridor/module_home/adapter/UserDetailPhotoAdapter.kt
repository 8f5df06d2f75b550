/*
 * Binds photo cells on a user detail page, loading each string in data as an image into iv_photo
 * through GlideUtil1 with a value of 6.
 */
package com.galridor.module_home.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.glide.GlideUtil1
import com.galridor.module_home.R

class UserDetailPhotoAdapter (val context: Context, resLayout: Int, val data: MutableList<String>, private val isShowVideoView:Boolean) : BaseAdapter<String>(context, resLayout, data) {

    override fun convert(holder: BaseHolder, position: Int) {

        // Only the first cell sets the video tag, which is shown when isShowVideoView is true.
        if (position == 0)holder.itemView.findViewById<ImageView>(R.id.iv_video_tag).visibility = if(isShowVideoView) View.VISIBLE else View.GONE

        GlideUtil1.loadCircleImage(context, data[position], holder.itemView.findViewById<ImageView>(R.id.iv_photo), 6)


    }
}
