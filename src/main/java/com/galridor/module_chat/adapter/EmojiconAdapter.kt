/*
 * Shows emoji icons in an AdapterView. The first time a row is built, getView inflates resLayout
 * and keeps its emojicon_icon ImageView in a ViewHolder stored in the view's tag. Later calls
 * reuse that holder. Each call sets the image from the bean's value, and rows are identified by
 * their position.
 */
package com.galridor.module_chat.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.galridor.module_base.bean.EmojiBean
import com.galridor.module_chat.R

class EmojiconAdapter(context: Context, resLayout: Int, data: List<EmojiBean>) : BaseAdapter() {

    val context = context
    var resLayout = resLayout
    var data = data

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        var holder: ViewHolder
        // A new row has to store its holder in tag here, because a recycled convertView is later
        // cast back to ViewHolder without any check.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(resLayout,parent,false)
            holder = ViewHolder()
            holder.icon = view.findViewById(R.id.emojicon_icon)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }
        // value is used as a drawable resource id. The safe call skips rows whose layout has no
        // emojicon_icon.
        holder.icon?.setImageResource(data[position].value)
        return view
    }

    override fun getItem(position: Int): EmojiBean {
        return data[position]
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder {
        var icon: ImageView?= null
    }


}
