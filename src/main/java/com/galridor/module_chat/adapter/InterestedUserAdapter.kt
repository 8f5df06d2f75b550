/*
 * Fills an AdapterView with square avatar cells, one for each record. Each getView call inflates
 * item_interested_user and uses GlideUtil to load the record's user avatar into ivHeader. getItem
 * returns the record itself, and getItemId returns its position.
 */
package com.galridor.module_chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.bean.ImRecordListBean
import com.galridor.module_base.widget.SquareImageView
import com.galridor.module_chat.R

class InterestedUserAdapter(context: Context, data: List<ImRecordListBean>) : BaseAdapter() {

    val context = context
    val data = data

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_interested_user, parent, false)
        val bean = data[position]
        // If the record has no user or the avatar URL is null, an empty string is passed to
        // GlideUtil.
        GlideUtil.loadImage(
            context,
            bean.user?.avatarUrl ?: "",
            view.findViewById<SquareImageView>(R.id.ivHeader)
        )
        return view
    }

    override fun getItem(position: Int): ImRecordListBean {
        return data[position]
    }

    override fun getCount(): Int {
        return data.size
    }

    /**
     * Ids are positions, so they move whenever the list changes order or size.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
