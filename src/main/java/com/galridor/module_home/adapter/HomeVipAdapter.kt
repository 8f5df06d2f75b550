/*
 * Binds VIP users into rows with a name and a circular avatar. Each row is a quarter of the screen
 * width minus 100dp wide, and each row after the first gets a 15dp left margin. The row's params
 * are copied from the view's current ones before the width and margin are changed, then set back
 * on the view.
 */
package com.galridor.module_home.adapter

import android.content.Context
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.hzy.circle.CircleImageView
import com.hzy.selector.util.GlideUtil
import com.hzy.selector.util.ScreenUtil
import com.galridor.module_base.bean.User
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_home.R

class HomeVipAdapter : BaseAdapter<User> {
    var mContext: Context

    constructor(
        mContext: Context,
        resLayout: Int,
        mData: MutableList<User>,
    ) : super(mContext, resLayout, mData) {
        this.mContext = mContext
    }

    override fun convert(holder: BaseHolder, position: Int) {
        val layoutParams = holder.itemView.layoutParams
        val layoutParams1 = ConstraintLayout.LayoutParams(layoutParams)
        // Example: on a 1080px screen at density 3, (1080 - 300) / 4 gives 195px per row.
        layoutParams1.width = (ScreenUtil.screenWidth(mContext) - ScreenUtil.dp2px(mContext,100f)) /4
        if(position != 0){
            layoutParams1.setMargins(ScreenUtil.dp2px(mContext,15f),0,0,0)
        }

        holder.itemView.layoutParams = layoutParams1
        holder.itemView.findViewById<TextView>(R.id.tv_vip_user_name).text = getMData()[position].nickname
        val avatarUrl = getMData()[position].avatarUrl
        // With a null avatar no load starts, so the recycled view's image is cleared instead.
        if (avatarUrl != null) {
            GlideUtil.loadImage(mContext, avatarUrl, holder.itemView.findViewById<CircleImageView>(R.id.civ_user_head))
        } else {
            holder.itemView.findViewById<CircleImageView>(R.id.civ_user_head).setImageDrawable(null)
        }
    }
}
