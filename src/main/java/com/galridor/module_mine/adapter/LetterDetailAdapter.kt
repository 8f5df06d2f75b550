/*
 * Shows letter entries as rows with alternating background shapes, each with the sender name, a
 * date and the content.
 */
package com.galridor.module_mine.adapter

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView

import com.galridor.module_base.bean.LetterBean
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_mine.R

import java.text.SimpleDateFormat

class LetterDetailAdapter(context: Context, resLayout: Int, data: List<LetterBean>, type: Int) :
    BaseAdapter<LetterBean>(context, resLayout, data) {
    val context = context
    val data: List<LetterBean> = data
    /**
     * One formatter is shared across all binds and shows a date without the time of day.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd")
    val type = type

    override fun convert(holder: BaseHolder, position: Int) {
        val bean = data[position]
        // Even positions get the first shape and odd ones the second, so rows 0, 1 and 2 get
        // shapes 1, 2 and 1.
        holder.itemView.findViewById<RelativeLayout>(R.id.rlRoot).setBackgroundResource(
            if (position % 2 == 0) R.drawable.letter_detail_1_shape else R.drawable.letter_detail_2_shape
        )
        holder.itemView.findViewById<TextView>(R.id.tvFrom).text = "From ${bean!!.senderName}"
        // The tvTo view shows gmtCreate as a year-month-day date, not a recipient.
        holder.itemView.findViewById<TextView>(R.id.tvTo).text = sdf.format(bean.gmtCreate)
        holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.content
    }
}
