/*
 * Shows a user's received gifts as a list and always adds one extra "add" cell after them. View
 * type 1 marks a gift cell and type 2 marks that trailing cell, which is also the only cell when
 * the list is empty. onCreateViewHolder picks a layout by type. onBindViewHolder repeats the same
 * position test to fill the cell. A click on any cell, gift or "add", goes to the one listener
 * with the bound position.
 */
package com.galridor.module_base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hzy.circle.CircleImageView
import com.hzy.selector.util.GlideUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R
import com.galridor.module_base.bean.Gift

class ReceivedGiftWithGiveGiftAdapter(val context: Context,
                                      var data: MutableList<Gift>) :
        RecyclerView.Adapter<ReceivedGiftWithGiveGiftAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and clicks are ignored while it is null.
     */
    private var mOnItemClickListener: ReceivedGiftWithGiveGiftAdapter.OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(v:View, position:Int)
    }

    fun setOnItemClickListener(listener:OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = if (viewType == 1) {
            LayoutInflater.from(context).inflate(R.layout.item_received_gift, parent, false)
        } else {
            LayoutInflater.from(context).inflate(R.layout.item_received_gift_add, parent, false)
        }
        return ViewHolder(view)
    }

    // One extra trailing item for the "give a gift" entry
    override fun getItemCount(): Int = data.size + 1

    /**
     * With 3 gifts, positions 0 to 2 return 1 and position 3 returns 2; with no gifts, the single
     * position 0 returns 2.
     */
    override fun getItemViewType(position: Int): Int {
        return if (data.size == 0 || position == data.size) {
            2
        } else {
            1
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This test must match getItemViewType, so that a holder inflated from the add layout is
        // never given gift data.
        if(data.size != 0 && position != data.size){
            val mGift = data[position]
            GlideUtil.loadImage(context, mGift.photo!!, holder.imageView!!)
            holder.textView.text = mGift.name +"x"+ mGift.num
        } else {
            holder.imageView?.setImageResource(R.drawable.ic_grey_add)
            holder.textView.text = "送Ta礼物"
        }

        // The listener is read when the click happens, so one set after binding still gets clicks;
        // the position passed is the one captured at bind time.
        holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener { v ->
            if(mOnItemClickListener != null){
                mOnItemClickListener!!.onItemClick(v, position)
            }
        }))
    }

    /**
     * Both branches of onBindViewHolder set textView without a null check, so each layout must
     * contain tvGiftCount.
     */
    class ViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview) {
        var imageView = itemView.findViewById<CircleImageView>(R.id.ivGift)
        var textView = itemview.findViewById<TextView>(R.id.tvGiftCount)
    }
}
