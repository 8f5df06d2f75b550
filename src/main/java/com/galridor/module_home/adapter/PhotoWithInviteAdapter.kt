/*
 * Supplies cells to an AdapterView. Position 0 is an upload cell, and later positions show photo
 * URLs from data, offset by one. Each newly inflated cell caches its views in a ViewHolder stored
 * in the view's tag. getItemViewType keeps the two layouts from being recycled into each other.
 */
package com.galridor.module_home.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.R
import com.galridor.module_base.bean.User
import com.galridor.module_base.util.UserUtil

class PhotoWithInviteAdapter(context: Context, data: MutableList<String>,user: User) : BaseAdapter() {
    var context: Context = context
    var data: MutableList<String> = data
    var user:User = user
    private var MAX_COUNT = 8

    // The first cell is the upload entry, followed by the photos, capped at MAX_COUNT cells
    override fun getCount(): Int {
        // Examples: empty data gives 1, three photos give 4, and ten photos give 11, which the cap
        // below cuts to 8.
        val count = if (data.isEmpty()) 1 else 1 + data.size
        return if (count > MAX_COUNT) MAX_COUNT else count
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            // The upload cell has its own type, so a recycled photo cell is never handed back for
            // position 0.
            return 2
        } else {
            return 1
        }
    }

    // Types 1 and 2 are used, so the count covers 0 to 2.
    override fun getViewTypeCount(): Int {
        return 3
    }

    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var currentUser = UserUtil.getCurrentUser(context)
        var convertView = convertView
        var viewHolder: ViewHolder?
        if (convertView == null) {
            viewHolder = ViewHolder()
            if (position == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_invite_upload, parent, false)
                viewHolder.inviteUpload = convertView.findViewById(R.id.tvInviteUpload)
                viewHolder.imageView = convertView.findViewById(R.id.ivPhoto)
                // The label is hidden when the shown user's id equals the current user's id. This
                // check runs only when the cell is first inflated.
                viewHolder.inviteUpload!!.visibility = if(user.userId == currentUser?.userId) View.GONE else View.VISIBLE
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false)
                viewHolder.imageView = convertView.findViewById(R.id.ivPhoto)
                viewHolder.textView = convertView.findViewById(R.id.tvMoreCount)
            }
            convertView.tag = viewHolder
        } else {
            viewHolder = convertView.tag as ViewHolder
        }
        if (position == 0) {
            viewHolder?.imageView?.setImageResource(R.drawable.ic_grey_add)
        } else {
            if (position < MAX_COUNT) {
                // Position p shows data[p - 1], because position 0 is the upload cell.
                GlideUtil.loadImage(context, data[position - 1], viewHolder?.imageView!!)
                // Only the last cell, position 7, carries the more label, and only when there are
                // more than 7 photos. For example, ten photos fill positions 1 to 7 and show the
                // label on position 7.
                if (position == MAX_COUNT - 1 && data.size > MAX_COUNT - 1) {
                    viewHolder?.textView?.text = "查看更多"
                    viewHolder?.textView?.visibility = View.VISIBLE
                } else {
                    // The label is cleared for other positions so that a recycled cell does not
                    // keep it.
                    viewHolder?.textView?.text = ""
                    viewHolder?.textView?.visibility = View.GONE
                }
            }
        }
        return convertView
    }

    class ViewHolder {
        var imageView: ImageView? = null
        var textView: TextView? = null
        var inviteUpload: TextView? = null
    }
}
