/*
 * Binds gift rows showing photo, name and gold-coin price, and marks the selected gift by showing
 * or hiding its root layout's background. Row clicks are passed on with the bound position to a
 * listener that callers register through setOnItemClickListener. Until one is registered, clicks
 * do nothing.
 */
package com.galridor.module_home.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.hzy.selector.util.GlideUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.Gift
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.widget.SquareImageView
import com.galridor.module_home.R

class GiveGiftAdapter(context: Context, res: Int, data: MutableList<Gift>) :
        BaseAdapter<Gift>(context, res, data) {
    var context: Context = context
    var res: Int = res
    var data: MutableList<Gift> = data
    override fun convert(holder: BaseHolder, position: Int) {
        val gift = data[position]
        // A null photo skips the load, so the recycled view keeps whatever image it held.
        gift.photo?.let {
            GlideUtil.loadImage(
                    context,
                    it,
                    holder.itemView.findViewById<SquareImageView>(R.id.ivGiftPhoto)
            )
        }
        // A null name is shown as the text "null", because toString is called on it.
        holder.itemView.findViewById<TextView>(R.id.tvGiftName).text = gift.name.toString()
        holder.itemView.findViewById<TextView>(R.id.tvCostGoldCoin).text = "${gift.goldCoin}橙币"
        holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(it, position)
            }
        })
        val background: Drawable = holder.itemView.findViewById<LinearLayout>(R.id.llRoot).background
        // Alpha 255 shows the background as the selection highlight and 0 hides it. The value is
        // read from gift.selected on every bind.
        background.alpha = if (gift.selected) 255 else 0
    }

    private var mOnItemClickListener: OnItemClickListener? = null;

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int);
    }
}
