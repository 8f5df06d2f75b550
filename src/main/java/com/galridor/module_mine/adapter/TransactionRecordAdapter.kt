/*
 * Binds each transaction row: the record type as the product name, the paid amount as text, and
 * the payment time as full date plus 24-hour time.
 */
package com.galridor.module_mine.adapter

import android.content.Context
import android.widget.TextView

import com.galridor.module_base.bean.TransctionRecordInfo
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_mine.R

import java.text.SimpleDateFormat
import java.util.Date

/**
 * 交易记录适配器
 */
class TransactionRecordAdapter(context: Context, resLayout: Int, val data: MutableList<TransctionRecordInfo>) : BaseAdapter<TransctionRecordInfo>(context, resLayout, data) {

    override fun convert(holder: BaseHolder, position: Int) {
        var info= data[position]
        holder.itemView.findViewById<TextView>(R.id.tvProductName).text=info.type
        holder.itemView.findViewById<TextView>(R.id.tvProductPrice).text=info.payAmount

        // gmtPay must be non-null for every row, since !! throws a NullPointerException otherwise.
        holder.itemView.findViewById<TextView>(R.id.tvTime).text=SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(info.gmtPay!!))
    }
}
