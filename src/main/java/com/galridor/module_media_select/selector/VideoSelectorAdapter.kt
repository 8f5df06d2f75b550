/*
 * Binds each Video to a grid cell that shows its cover thumbnail, an mm:ss duration and a check
 * mark. Only one position is checked at a time. Tapping a check mark redraws the previously
 * checked cell and toggles the tapped one; -1 means nothing is checked.
 */
package com.galridor.module_media_select.selector

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.glide.GlideUtil1
import com.galridor.module_media_select.R
import java.util.concurrent.TimeUnit

class VideoSelectorAdapter(
    val context: Context,
    resLayout: Int,
    var data: List<Video>
) : BaseAdapter<Video>(context, resLayout, data) {
    var mCheckPosition: Int = -1//标记当前的值
    var mOldCheckPosition: Int = -1//标记之前的

    override fun convert(holder: BaseHolder, position: Int) {
        GlideUtil1.loadLocalVideoCover(holder.getView(R.id.iv_video_thumb) as ImageView, data[position].path, context)

        // Minutes are taken modulo one hour and seconds modulo one minute. 125000 ms gives 02:05,
        // and so does 3725000 ms, because the hour part (1h 2m 5s) is dropped.
        val mDuration = String.format(
            "%02d:%02d",
            TimeUnit.MILLISECONDS.toMinutes(data[position].duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(data[position].duration)),
            TimeUnit.MILLISECONDS.toSeconds(data[position].duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(data[position].duration))
        )
        (holder.getView(R.id.tv_duration_time) as TextView).text = mDuration
        (holder.getView(R.id.iv_check) as ImageView).setImageResource(if (mCheckPosition == position) R.mipmap.ic_image_checked else R.mipmap.ic_image_unchecked)
        (holder.getView(R.id.iv_check) as ImageView).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            // Redraws the previously checked cell so its mark clears.
            if (mOldCheckPosition != -1) {
                notifyItemChanged(mOldCheckPosition)
            }
            // Tapping the checked cell again unchecks it. With 3 checked, tapping 3 sets -1 and
            // tapping 5 sets 5.
            mCheckPosition = if (mCheckPosition == position) -1 else position
            notifyItemChanged(mCheckPosition)
            // Remembered so the next tap can redraw this cell.
            mOldCheckPosition = mCheckPosition
        })
    }
}
