/*
 * Loads each advertisement's photo into its row's image view, sizing every image to a third of the
 * screen width minus 48dp and giving each row after the first a 10dp left padding.
 */
package com.galridor.module_home.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.hzy.selector.util.ScreenUtil
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_home.R
import com.galridor.module_home.bean.HomeDataBean

class AdvertisementAdapter(
    var mContext: Context,
    resLayout: Int,
    mData: MutableList<HomeDataBean.AdvertisementBean>,
) : BaseAdapter<HomeDataBean.AdvertisementBean>(mContext, resLayout, mData) {


    override fun convert(holder: BaseHolder, position: Int) {
        if(position != 0){
            holder.itemView.setPadding(ScreenUtil.dp2px(mContext,10f),0,0, 0)
        }
        // Example: on a 1080px screen at density 3, (1080 - 144) / 3 gives 312px wide, and the
        // request below asks for 312 by 218, since 312 * 0.7 is truncated.
        var width = (ScreenUtil.screenWidth(mContext) - ScreenUtil.dp2px(mContext,48f)) /3
        getMData()[position].photo?.let {
            val options = RequestOptions.bitmapTransform(RoundedCorners(1)).override(width,(width*0.7).toInt())
            Glide.with(mContext).load(it).apply(options).into(
                holder.itemView.findViewById<ImageView>(R.id.iv_advertisement)
            )
        }
    }
}
