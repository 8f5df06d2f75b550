/*
 * Shows the pictures chosen for a new post in a grid, with the last position drawn as an add
 * button. convert binds at most positions 0 to 8. It asks isAddView whether a position is the add
 * button: that cell gets the grey plus icon, wrap-content size, centred on a bordered background.
 * Every other position loads its string from mData through GlideUtil into an image that fills the
 * cell.
 */
package com.galridor.module_search.adapter

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_search.R

import java.util.ArrayList

class SendDynamicPicAdapter(context: Context,resLayout: Int,mData:ArrayList<String>): BaseAdapter<String>(context, resLayout, mData) {
    override fun convert(holder: BaseHolder, position: Int) {
        // Positions 9 and above are left unbound; with 11 entries, only 0 to 8 are filled.
        if(position>8){
            return
        }
        // -1 is MATCH_PARENT, so pictures fill their cell; the -2 below is WRAP_CONTENT for the
        // plus icon.
        var layoutParams : FrameLayout.LayoutParams=FrameLayout.LayoutParams(-1,-1)
        if (isAddView(position)){//当前是+号
            layoutParams= FrameLayout.LayoutParams(-2,-2)
            layoutParams.width=ConstraintLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height=ConstraintLayout.LayoutParams.WRAP_CONTENT
            layoutParams.gravity=Gravity.CENTER
            holder.itemView.background= context.resources.getDrawable(R.drawable.color_e5e5e5_border_shape)
            holder.itemView.findViewById<ImageView>(R.id.iv_send_dynamic_pic).setImageResource(R.drawable.ic_grey_add)
        }else{
            GlideUtil.loadImage(context,mData[position],holder.itemView.findViewById(R.id.iv_send_dynamic_pic))
        }
        holder.itemView.findViewById<ImageView>(R.id.iv_send_dynamic_pic).layoutParams=layoutParams
    }
    var context: Context = context

    /**
     * True for the last index of mData; with 4 entries, position 3 is the add button.
     */
    private fun isAddView(position: Int): Boolean {
        return (position==mData.size-1 && position != 9)
    }
}
