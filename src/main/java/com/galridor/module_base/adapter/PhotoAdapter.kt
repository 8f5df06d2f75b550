/*
 * Grid adapter whose first cell is a fixed add button. The cells after it show the data paths,
 * shifted by one. The total number of cells is capped at MAX_COUNT. When more photos exist than
 * fit, the last cell overlays a "view more" label.
 */
package com.galridor.module_base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.R

class PhotoAdapter constructor(var context: Context, var data: List<String>) :
    BaseAdapter() {
    /**
     * The cap counts the add button too, so at most MAX_COUNT - 1 photos (5) are shown.
     */
    private var MAX_COUNT = 6

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val viewHolder: ViewHolder?
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false)
            viewHolder = ViewHolder()
            viewHolder.imageView = view.findViewById(R.id.ivPhoto)
            viewHolder.textView = view.findViewById(R.id.tvMoreCount)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder?
        }
        //位置0，固定显示 添加图片按钮
        if (position == 0) {
            viewHolder?.imageView?.setImageResource(R.drawable.ic_grey_add)
        } else if (position < MAX_COUNT)//添加【用户上传的图片】,不得超过 MAX_COUNT
        {
            // Uses position - 1 because cell 0 is the add button.
            GlideUtil.loadImage(context, data[position - 1], viewHolder?.imageView!!)
            //最后一张展示 查看更多
            if (position == MAX_COUNT - 1 && data.size > MAX_COUNT - 1) {
                viewHolder?.textView?.text = "查看更多"
                viewHolder?.textView?.visibility = View.VISIBLE
            } else {
                viewHolder?.textView?.text = ""
                viewHolder?.textView?.visibility = View.GONE
            }
        }
        return view
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getCount(): Int {
        // An empty list still yields one cell, the add button. Otherwise the count is photos + 1,
        // capped at MAX_COUNT.
        val number = if (data.isEmpty()) {
            1
        } else {
            data.size + 1
        }
        return if (number <= MAX_COUNT) {
            number
        } else {
            MAX_COUNT
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder {
        var textView: TextView? = null
        var imageView: ImageView? = null
    }
}
