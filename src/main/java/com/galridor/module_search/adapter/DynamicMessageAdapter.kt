/*
 * Binds each dynamic-message row: a reply or like notice from another user, alongside a preview of
 * the post it concerns. convert fills the sender's avatar, nickname and relative time, then
 * chooses the message text from the bean's type. It then shows either a text preview or the first
 * photo of the linked post. Row taps go through the tracking click wrapper to the listener set by
 * setOnItemClickListener.
 */
package com.galridor.module_search.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.hzy.selector.util.GlideUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.TextUtil
import com.galridor.module_base.util.TimeUtil
import com.galridor.module_search.R
import com.galridor.module_search.bean.DynamicMessageBean

class DynamicMessageAdapter(var context: Context, resLayout: Int, mData: MutableList<DynamicMessageBean>) : BaseAdapter<DynamicMessageBean>(context, resLayout, mData) {
    override fun convert(holder: BaseHolder, position: Int) {
        val user=mData[position].toUser
        // The position captured here is the one bound at this call, and it is the value handed to
        // onItemClick.
        holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            mOnItemClickListener?.onItemClick(it,position)

        })
        // With no sender or no avatar URL, no image load is started for this row.
        mData[position].fromUser?.avatarUrl?.let {
            GlideUtil.loadImage(context,
                    it,
                    holder.itemView.findViewById<ImageView>(R.id.iv_user_header))
        }
        holder.itemView.findViewById<TextView>(R.id.tv_user_nick_name).text=mData[position].fromUser?.nickname
        holder.itemView.findViewById<TextView>(R.id.tv_dynamic_time).text=TimeUtil.calculateTime(mData[position].gmtCreate)
        // Type 2 is a reply; any other type is shown as a like with fixed text ("liked your
        // post").
        if(mData[position].type==2){
            if(user!=null){
                // For example, a reply of "ok" to Tom builds "回复 Tom:ok", and Tom's name is then
                // passed to setSpecialText to be shown in the highlight color.
                val content="回复 ${user.nickname}:${mData[position].content}"
                holder.itemView.findViewById<TextView>(R.id.tv_dynamic_message_content).text=
                        user.nickname?.let { TextUtil.setSpecialText(context.resources.getColor(R.color.color_dda658),content,it) }
            }else{
                // Without a reply target, only the raw content is shown.
                holder.itemView.findViewById<TextView>(R.id.tv_dynamic_message_content).text=mData[position].content
            }
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_message_content).text="赞了你的动态"
        }
        // Post type 0 shows its text in place of the thumbnail; type 1 shows the first photo; any
        // other case leaves both views as they were.
        if(mData[position].dynamic!=null&&mData[position].dynamic?.type==0){
            holder.itemView.findViewById<ImageView>(R.id.iv_dynamic_message_pic).visibility=View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_message_pic).visibility=View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_message_pic).text=mData[position].dynamic?.content
        }else if(mData[position].dynamic!=null&&mData[position].dynamic?.type==1){
            holder.itemView.findViewById<ImageView>(R.id.iv_dynamic_message_pic).visibility=View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_message_pic).visibility=View.GONE
            // Only the first photo is loaded, and an empty or null list loads nothing.
            mData[position].dynamic?.photos?.firstOrNull()?.let {
                GlideUtil.loadImage(context, it,
                        holder.itemView.findViewById<ImageView>(R.id.iv_dynamic_message_pic))
            }
        }
    }
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored until then.
     */
    private var mOnItemClickListener: OnItemClickListener? = null
    fun setOnItemClickListener(listener: OnItemClickListener){
        this.mOnItemClickListener=listener
    }
    /**
     * 条目点击回调
     */
    interface OnItemClickListener{
        fun onItemClick(v:View,position:Int)
    }
}
