/*
 * Binds each gift record to a row: the sender's avatar, nickname, gift name and the day it was
 * given.
 */
package com.galridor.module_mine.adapter

import android.content.Context
import android.widget.TextView

import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.bean.Gift
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.widget.SquareImageView
import com.galridor.module_mine.R

import java.text.SimpleDateFormat
import java.util.Date

class GiftAdapter(context: Context, resLayout: Int, data: List<Gift>) :
    BaseAdapter<Gift>(context, resLayout, data) {
    val context = context
    val data: List<Gift> = data

    override fun convert(holder: BaseHolder, position: Int) {
        val gift = data[position]
        // A null avatar clears the image so a recycled row does not show an earlier gift's
        // picture.
        if (gift.avatarUrl != null) {
            GlideUtil.loadImage(context, gift.avatarUrl!!, holder.itemView.findViewById<SquareImageView>(R.id.ivHeader))
        } else {
            holder.itemView.findViewById<SquareImageView>(R.id.ivHeader).setImageDrawable(null)
        }
        holder.itemView.findViewById<TextView>(R.id.tvNickname).text = gift.nickname
        holder.itemView.findViewById<TextView>(R.id.tvGift).text = gift.name
        // Null and 0 both count as no date, and then the time text is left untouched, so a
        // recycled row may keep an earlier gift's day. Any other value is read as epoch
        // milliseconds and shown as year-month-day.
        if (gift.gmtDate != null && gift.gmtDate != 0L) {
            holder.itemView.findViewById<TextView>(R.id.tvTime).text =
                SimpleDateFormat("yyyy-MM-dd").format(Date(gift.gmtDate!!))
        }
    }
}
