/*
 * Lays out recommended users as a row of equal-width cells, each showing a nickname and an avatar.
 * convert sizes every cell to a quarter of the screen width minus 100dp. For example, a 1080px
 * screen at density 3 gives (1080 − 300) / 4 = 195px per cell.
 */
package com.galridor.module_search.adapter

import android.content.Context
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.hzy.circle.CircleImageView
import com.hzy.selector.util.GlideUtil
import com.hzy.selector.util.ScreenUtil
import com.galridor.module_base.bean.User
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_search.R

class SearchRecommendAdapter(context: Context, resLayout: Int, mData: MutableList<User>): BaseAdapter<User>(context, resLayout, mData) {
    override fun convert(holder: BaseHolder, position: Int) {
        // New ConstraintLayout params are copied from the view's current ones on every bind, so
        // width and margins can be set on them.
        val layoutParams : ConstraintLayout.LayoutParams=ConstraintLayout.LayoutParams(holder.itemView.layoutParams)
        layoutParams.width=(ScreenUtil.screenWidth(context)-ScreenUtil.dp2px(context,100f))/4
        // Only cells after the first get a 15dp left margin; the first keeps the margins it had in
        // the copied params.
        if (position != 0){
            layoutParams.setMargins(ScreenUtil.dp2px(context,15f),0,0,0)
        }
        holder.itemView.layoutParams=layoutParams
        holder.itemView.findViewById<TextView>(R.id.tv_vip_user_name).text=mData[position].nickname
        // A null avatarUrl skips the image load.
        mData[position].avatarUrl?.let {
            GlideUtil.loadImage(context,it,holder.itemView.findViewById<CircleImageView>(R.id.civ_user_head))
        }

    }
    var context: Context = context
}
