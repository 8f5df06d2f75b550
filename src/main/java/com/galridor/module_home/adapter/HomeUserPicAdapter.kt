/*
 * Binds user pictures into rows. Each row gets fresh wrap-content ConstraintLayout params with a
 * 15-pixel end margin, and a play icon that shows only for video items. The picture is loaded
 * through GlideUtil1.loadCircleImage.
 */
package com.galridor.module_home.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.glide.GlideUtil1
import com.galridor.module_home.R
import com.galridor.module_home.bean.HomeUserPicInfo

class HomeUserPicAdapter : BaseAdapter<HomeUserPicInfo> {
    var mContext: Context

    constructor(
        mContext: Context,
        resLayout: Int,
        mData: MutableList<HomeUserPicInfo>,
    ) : super(mContext, resLayout, mData) {
        this.mContext = mContext
    }

    override fun convert(holder: BaseHolder, position: Int) {

        // New params are built on every bind, so a recycled row's earlier size and margins are
        // replaced, not carried over.
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.marginEnd = 15
        holder.itemView.layoutParams = layoutParams
        // Visibility is set both ways so that a recycled row never keeps the icon from an earlier
        // video item.
        holder.itemView.findViewById<ImageView>(R.id.iv_video_play).visibility = if (getMData()[position].isVideo) View.VISIBLE else View.GONE
        val picUrl = getMData()[position].picUrl
          GlideUtil1.loadCircleImage(mContext, picUrl, holder.itemView.findViewById(R.id.iv_user_piv), 6)
    }
}
