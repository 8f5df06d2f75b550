/*
 * Shows purchasable coin products and reports taps to an outside listener. convert fills each row
 * and makes this adapter the click handler for both the whole row and its get button. It also
 * stores the row position as each view's tag. onClick reads that tag back and forwards the tap
 * with a ViewName saying which of the two views was hit.
 */
package com.galridor.module_mine.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.GoldCoin
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_mine.R

class GoldCoinAdapter(context: Context, resLayout: Int, data: List<GoldCoin>) :
    BaseAdapter<GoldCoin>(context, resLayout, data), View.OnClickListener {
    val data = data
    override fun onClick(v: View?) {
        // The tag set in convert carries the position, so one listener instance serves every row.
        val position = v?.tag as Int
        when (v?.id) {
            // The button maps to PRACTISE; every other view, here the row itself, maps to ITEM. If
            // no listener has been set, the tap is dropped.
            R.id.tvToOpenVIP -> {
                mOnItemClickListener?.onItemClick(v, GoldCoinAdapter.ViewName.PRACTISE, position)
            }
            else -> mOnItemClickListener?.onItemClick(v, GoldCoinAdapter.ViewName.ITEM, position)
        }
    }

    override fun convert(holder: BaseHolder, position: Int) {
        val coin = data[position]
        holder.itemView.findViewById<TextView>(R.id.tvProductName).text = coin.productName
        // promotionPrice is shown as it is after a yuan sign, with no formatting.
        holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "¥${coin.promotionPrice}"
        holder.itemView.findViewById<TextView>(R.id.tvToOpenVIP).text = "获取"
        holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        holder.itemView.findViewById<TextView>(R.id.tvToOpenVIP).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        // Tags are rewritten on every bind so recycled views report their current position.
        holder.itemView.tag = position
        holder.itemView.findViewById<TextView>(R.id.tvToOpenVIP).tag = position
    }

    private var mOnItemClickListener: OnItemClickListener? = null   //声明接口

    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * onItemClick is the only method of this interface that the adapter calls.
     */
    interface OnItemClickListener {
        fun onItemClick(v: View?, viewName: ViewName, position: Int)
        fun onItemLongClick(v: View?)
    }

    enum class ViewName {
        ITEM,
        PRACTISE
    }
}
