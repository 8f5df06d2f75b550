/*
 * Lists VIP packages with their name and promotion price, and sends clicks on a row or its open
 * button to one registered listener. The adapter itself is the click listener for both views. Each
 * view's tag holds the row position, so onClick can report which package was chosen. The view id
 * decides whether the click is reported as ITEM or PRACTISE.
 */
package com.galridor.module_mine.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.Vip
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_mine.R

/**
 * 会员套餐适配器
 */
class OpenVipAdapter(context: Context, resLayout: Int, val data: MutableList<Vip>):
    BaseAdapter<Vip>(context, resLayout, data),View.OnClickListener{


    override fun convert(holder: BaseHolder, position: Int) {
        val vip=data[position]
        holder.itemView.findViewById<TextView>(R.id.tvProductName).text=vip.productName
        holder.itemView.findViewById<TextView>(R.id.tvPrice).text="\u00a5${vip.promotionPrice}"

        holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        holder.itemView.findViewById<TextView>(R.id.tvToOpenVIP).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))


        // Tags are rewritten on every bind, so a recycled view reports its current position and
        // not the one it first showed.
        holder.itemView.tag=position
        holder.itemView.findViewById<TextView>(R.id.tvToOpenVIP).tag=position

        // Only this product SKU shows the extra line with the original price and the amount saved.
        // Every other package hides that line, so recycled rows stay clean.
        if (vip.productSn=="galridor_v_88_android"){
            holder.itemView.findViewById<TextView>(R.id.tvLifeLongVipInfo).visibility=View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvLifeLongVipInfo).text="原价\u00a5${vip.price}，现省\u00a5${vip.savePrice}"
        }else{
            holder.itemView.findViewById<TextView>(R.id.tvLifeLongVipInfo).visibility=View.GONE
        }

    }

    /**
     * 视图名称
     */
    enum class ViewName{
        /**
         * Item项
         */
        ITEM,
        /**
         * 点击开通会员的按钮
         */
        PRACTISE
    }
    private var mOnItemClickListener:OnItemClickListener?=null
    /**
     * If no listener is registered, clicks are dropped silently.
     */
    override fun onClick(v: View?) {
        val position=v?.tag as Int

        when(v?.id){
            R.id.tvToOpenVIP->{
                mOnItemClickListener?.onItemClick(v,ViewName.PRACTISE,position)
            }
            else->{
                mOnItemClickListener?.onItemClick(v,ViewName.ITEM,position)
            }
        }

    }

    interface OnItemClickListener{
        fun onItemClick(v:View?,viewName:ViewName,position:Int)
        fun onItemLongClick(v:View?)
    }

    fun setOnItemClickListener(listener:OnItemClickListener){
        mOnItemClickListener=listener
    }

}
