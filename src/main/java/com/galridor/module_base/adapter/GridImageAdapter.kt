/*
 * Adapter that shows one image per path string in data, loaded through GlideUtil. A video marker
 * is shown when FileUtils.isVideo accepts the path. Each row's view lookups are cached in a
 * ViewHolder kept in the view's tag.
 */
package com.galridor.module_base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.R
import com.galridor.module_base.util.FileUtils

class GridImageAdapter constructor(val context: Context, var data: List<String>) :
    BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        val viewHolder: ViewHolder
        val view: View
        // A new row is inflated and gets its holder, while a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false)
            viewHolder = ViewHolder()
            viewHolder.imageView = view.findViewById(R.id.ivPhoto)
            viewHolder.iv_video_tag = view.findViewById(R.id.iv_video_tag)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = convertView.tag as ViewHolder
        }

        GlideUtil.loadImage(context, data[position], viewHolder.imageView!!)

        // Visibility is set in both cases, so a recycled row never keeps the marker from a
        // previous path.
        viewHolder.iv_video_tag?.visibility = if (FileUtils.isVideo(data[position])) View.VISIBLE else View.GONE

        return view
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself, so ids are not stable across data changes.
        return position.toLong()
    }

    class ViewHolder {
        var imageView: ImageView? = null
        var iv_video_tag: ImageView? = null
    }
}
