/*
 * Binds each cell of a featured column's horizontal member strip, sized so that about four cells
 * fit across the screen. The last position is treated as the action tile appended by
 * SpecialColumnAdapter: it shows a fixed drawable and hides the name. Other cells show the
 * nickname, the avatar and, on VIP columns, a VIP badge.
 */
package com.galridor.module_home.adapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import com.hzy.selector.util.GlideUtil
import com.hzy.selector.util.ScreenUtil
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_home.R
import com.galridor.module_home.bean.SpecialColumnBean
import com.galridor.module_home.emnu.SpecialColumnType
import kotlinx.android.synthetic.main.item_special_column_user.view.*

/**
    Description 特色专栏数据适配器
 */
class SpecialColumnDataAdapter(
    var mContext: Context,
    resLayout: Int,
    mData: MutableList<SpecialColumnBean.ListBean.MemberListBean>,
    val type: String
) : BaseAdapter<SpecialColumnBean.ListBean.MemberListBean>(mContext, resLayout, mData) {

    override fun convert(holder: BaseHolder, position: Int) {

        holder.run {
            val params = RelativeLayout.LayoutParams(itemView.layoutParams)
            // Width is a quarter of the screen width less 100dp; for example, a 1080px screen
            // where 100dp is 300px gives (1080-300)/4 = 195px.
            params.width = (ScreenUtil.screenWidth(mContext) - ScreenUtil.dp2px(mContext, 100f)) / 4

            // Every cell except the first gets a 15dp left margin as spacing.
            if (position != 0){
                params.setMargins(ScreenUtil.dp2px(mContext, 15f), 0, 0, 0)
            }
            itemView.layoutParams = params

            if (position == mData.size-1){
                itemView.img_user_photo.setImageResource(R.drawable.ic_special_clumn_free)
                // INVISIBLE keeps the name's space, so the tile lines up with the other cells.
                itemView.tv_user_name.visibility = View.INVISIBLE
            }else{
                //vip图标
                itemView.iv_vip_flag.visibility = if (type == SpecialColumnType.VIP.name) View.VISIBLE else View.GONE
                //用户昵称显示
                itemView.tv_user_name.text = mData[position].nickname

                //用户头像
                if (mData[position].avatarUrl != null) {
                    GlideUtil.loadImage(
                        mContext,
                        mData[position].avatarUrl,
                        itemView.img_user_photo)
                } else {
                    // Clears the image when there is no avatar URL, so a reused view does not keep
                    // another member's photo.
                    itemView.img_user_photo.setImageDrawable(null)
                }
            }
        }
    }
}
