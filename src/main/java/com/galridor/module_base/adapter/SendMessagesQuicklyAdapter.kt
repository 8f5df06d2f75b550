/*
 * Binds one User to each cell of a BaseAdapter list. Each cell shows age with a 岁 suffix, height
 * with a cm suffix and an avatar loaded by Glide. convert runs per position and reads
 * data[position] directly.
 */
package com.galridor.module_base.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.R
import com.galridor.module_base.bean.User
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder

class SendMessagesQuicklyAdapter(var context: Context, var res: Int , var data: List<User>) : BaseAdapter<User>(context , res ,data) {
    override fun convert(holder: BaseHolder, position: Int) {
        holder.itemView.measure(holder.itemView.measuredWidth, (holder.itemView.measuredWidth/0.5).toInt())
        // A value of exactly 0 hides the label but keeps its space, because the view is INVISIBLE
        // rather than gone. Any other value, such as 25, shows "25岁".
        holder.itemView.findViewById<TextView>(R.id.tv_user_age).visibility = if (data[position].age != null && data[position].age == 0) View.INVISIBLE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.tv_user_height).visibility = if (data[position].height != null && data[position].height == 0) View.INVISIBLE else View.VISIBLE
        holder.itemView.findViewById<TextView>(R.id.tv_user_age).text = data[position].age.toString()+"岁"
        holder.itemView.findViewById<TextView>(R.id.tv_user_height).text = data[position].height.toString()+"cm"
        holder.itemView.findViewById<ImageView>(R.id.img_user_photo).measure(holder.itemView.findViewById<ImageView>(R.id.img_user_photo).measuredWidth,  holder.itemView.findViewById<ImageView>(R.id.img_user_photo).measuredWidth)
        // With a null avatarUrl no load happens, so the photo view is cleared instead.
        if (data[position].avatarUrl == null) holder.itemView.findViewById<ImageView>(R.id.img_user_photo).setImageDrawable(null)
        // A cell view can be reused, so this load and the clear above keep the old photo from
        // staying when avatarUrl is null.
        data[position].avatarUrl?.let {
            GlideUtil.loadImage(context, it, holder.itemView.findViewById<ImageView>(R.id.img_user_photo))
        }
    }
}
