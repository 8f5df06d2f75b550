/*
 * Lays out a row of certified-user tiles sized so that three fit across the screen. convert sets
 * each tile's spacing and size, loads the avatar and shortens long nicknames.
 */
package com.galridor.module_search.adapter

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.hzy.selector.util.GlideUtil
import com.hzy.selector.util.ScreenUtil
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_search.R
import com.galridor.module_search.bean.DynamicListBean

class DynamicVipAdapter(var mContext: Context, resLayout: Int, mData: MutableList<DynamicListBean.CertBean>) : BaseAdapter<DynamicListBean.CertBean>(mContext, resLayout, mData) {
    override fun convert(holder: BaseHolder, position: Int) {
        // Only the first tile has no 10dp left margin, so tiles after it are spaced apart.
        if (position != 0) {
            val layoutParams = FrameLayout.LayoutParams(holder.itemView.layoutParams)
            layoutParams.setMargins(ScreenUtil.dp2px(mContext, 10f), 0, 0, 0)
            holder.itemView.layoutParams = layoutParams
        }
        // Screen width minus 30dp, split three ways; e.g. a 1080px screen at density 3 gives (1080
        // - 90) / 3 = 330px wide and 330 - 15 = 315px passed as height.
        val itemWidth = (ScreenUtil.screenWidth(mContext) - (ScreenUtil.dp2px(mContext, 30f))) / 3
        holder.itemView.measure(itemWidth, itemWidth - ScreenUtil.dp2px(mContext, 5f))
        mData[position].avatarUrl?.let {
            GlideUtil.loadImage(mContext,it,
                    holder.itemView.findViewById<ImageView>(R.id.iv_vip_user_header))
        }
        // Names over six characters are cut to six plus "..."; a name of exactly six is shown
        // whole.
        if ((mData[position].nickname?.length ?: 0)>6){
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_user_name).text="${mData[position].nickname?.substring(0,6)}..."
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_user_name).text=mData[position].nickname.toString()
        }
    }
}
