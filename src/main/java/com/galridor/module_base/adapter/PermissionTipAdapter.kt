/*
 * Binds PermissionTipBean items into rows. The title is always shown, and the icon and message
 * appear only when the item carries a non-zero icon resource.
 */
package com.galridor.module_base.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galridor.module_base.R
import com.galridor.module_base.bean.PermissionTipBean
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder

class PermissionTipAdapter(
    mContext: Context,
    mLayoutRes: Int,
    mData: List<PermissionTipBean>
) : BaseAdapter<PermissionTipBean>(mContext, mLayoutRes, mData) {

    override fun convert(holder: BaseHolder, position: Int) {
        holder.getView<TextView>(R.id.tv_title).text = mData[position].tipTitle

        // An icon resource of 0 means no icon. In that case the message is hidden too, so
        // tipMessage is never shown for such items.
        if (mData[position].tipIconResource != 0) {
            holder.getView<ImageView>(R.id.iv_permission_tip_icon).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.iv_permission_tip_icon)
                .setImageResource(mData[position].tipIconResource)
            holder.getView<TextView>(R.id.tv_message).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tv_message).text = mData[position].tipMessage
        } else {
            // Each branch sets both views' visibility, so a row's result does not depend on how it
            // was last bound.
            holder.getView<ImageView>(R.id.iv_permission_tip_icon).visibility = View.GONE
            holder.getView<TextView>(R.id.tv_message).visibility = View.GONE
        }
    }
}
