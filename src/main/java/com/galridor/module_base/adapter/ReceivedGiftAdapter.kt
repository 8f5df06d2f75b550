/*
 * Binds each Gift into a row. The photo, when non-null, is loaded into a circular image, and the
 * text shows the name, "x" and the count.
 */
package com.galridor.module_base.adapter

import android.content.Context
import android.widget.TextView
import com.hzy.circle.CircleImageView
import com.hzy.selector.util.GlideUtil
import com.galridor.module_base.R
import com.galridor.module_base.bean.Gift
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder

class ReceivedGiftAdapter(var context: Context, var res: Int, var data: MutableList<Gift>) :
    BaseAdapter<Gift>(context, res, data) {
    override fun convert(holder: BaseHolder, position: Int) {
        // A null photo skips loading, so the image view keeps whatever it held before.
        data[position].photo?.let {
            GlideUtil.loadImage(
                context, it,
                holder.itemView.findViewById<CircleImageView>(R.id.ivGift)
            )
        }
        // For example, name "Rose" with num 3 renders as "Rosex3", with no spaces.
        holder.itemView.findViewById<TextView>(R.id.tvGiftCount).text =
            data[position].name + "x" + data[position].num
        holder.itemView.setOnClickListener {
        }
    }

}
