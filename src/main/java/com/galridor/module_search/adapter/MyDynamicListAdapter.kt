/*
 * Binds each dynamic post in the list to its row view and reports taps back through one listener.
 * convert fills the row from the item's user and post fields, and only when the user is non-null:
 * avatar, name, age, city, optional video, photo grid, text and relative time. It sets the adapter
 * itself as the click handler on the row, the delete text and the more icon, and stores the bound
 * position in each view's tag. onClick reads that tag back, maps the view id to a ViewName and
 * forwards both to the listener set by setOnItemClickListener.
 */
package com.galridor.module_search.adapter

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.GlideUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.User
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.TimeUtil
import com.galridor.module_base.util.glide.GlideUtil1
import com.galridor.module_search.R
import com.galridor.module_search.bean.DynamicListBean
import com.galridor.module_search.view.NineGridTestLayout

/**
 * 动态列表
 */
class MyDynamicListAdapter(context: Context, resLayout: Int, mData: MutableList<DynamicListBean.ListBean>, private val isCurrentUser: Boolean
) : BaseAdapter<DynamicListBean.ListBean>(context, resLayout, mData), View.OnClickListener {

    /**
     * Null until setOnItemClickListener is called; while it is null, onClick drops every tap.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    /**
     * Tells the listener which part was tapped: ITEM for the row itself, PRACTISE for the delete
     * text or the more icon.
     */
    enum class ViewName {
        ITEM,
        PRACTISE
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, viewName: ViewName, position: Int)
    }

    override fun convert(holder: BaseHolder, position: Int) {
        val user: User? = mData[position].user
        user?.let {
            GlideUtil.loadImage(context, it.avatarUrl ?: "", holder.itemView.findViewById(R.id.civ_user_head))
            // Delete is shown only on the current user's own list, and the more icon below does
            // the opposite, so exactly one of the two is visible; INVISIBLE keeps the hidden
            // view's space in the layout.
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_delete).visibility = if (isCurrentUser) View.VISIBLE else View.INVISIBLE
            // Any nonzero vipStatus shows the badge; zero hides it with GONE, so it takes no
            // space.
            holder.itemView.findViewById<ImageView>(R.id.iv_vip_tag).visibility = if (it.vipStatus!=0) View.VISIBLE else View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_user_name).text = it.nickname.toString()
            //视频
            holder.itemView.findViewById<FrameLayout>(R.id.fl_video).visibility = if (mData[position].video?.url != null) View.VISIBLE else View.GONE
            // The tap handler is set only when a video URL exists, and the cover is loaded only
            // when coverUrl is also non-null.
            if (mData[position].video !=null && mData[position].video?.url !=null) {
                mData[position].video?.let {
                    it.coverUrl?.let { coverUrl ->
                        GlideUtil1.loadCustomWidthImage(holder.itemView.findViewById(R.id.iv_video_cover), coverUrl, context)
                    }
                }
                holder.itemView.findViewById<FrameLayout>(R.id.fl_video).setOnClickListener(DotOnclickListener.getDotOnclickListener {
                    // The URL is read from mData at tap time, using the position captured when the
                    // row was bound.
                    ARouter.getInstance().build("/module_media/video/video_preview").withString("videoPath", mData[position].video?.url).navigation()
                })
            }

            // Age gets the suffix 岁 appended, so 25 is shown as 25岁.
            holder.itemView.findViewById<TextView>(R.id.tv_user_age).text = it.age.toString() + "岁"
            holder.itemView.findViewById<TextView>(R.id.tv_user_city).text = it.city
            // A null or empty photo list hides the grid; otherwise the whole list is handed to
            // NineGridTestLayout.
            if (mData[position].photos == null || mData[position].photos?.size == 0) {
                holder.itemView.findViewById<NineGridTestLayout>(R.id.fil_more_pic).visibility=View.GONE
            } else {
                holder.itemView.findViewById<NineGridTestLayout>(R.id.fil_more_pic).visibility=View.VISIBLE
                holder.itemView.findViewById<NineGridTestLayout>(R.id.fil_more_pic).setUrlList(mData[position].photos)
            }
            // Null and empty content both hide the text view rather than showing a blank line.
            if (mData[position].content == null || mData[position].content=="") {
                holder.itemView.findViewById<TextView>(R.id.tv_dynamic_content).visibility=View.GONE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_dynamic_content).visibility=View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_dynamic_content).text = mData[position].content
            }
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_time).text = TimeUtil.calculateTime(mData[position].gmtCreate)
            holder.itemView.findViewById<ImageView>(R.id.iv_dynamic_more).visibility = if (isCurrentUser) View.INVISIBLE else View.VISIBLE
            /**
             * 点击事件
             */
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener (this))
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_delete).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
            holder.itemView.findViewById<ImageView>(R.id.iv_dynamic_more).setOnClickListener(DotOnclickListener.getDotOnclickListener (this))
            // Tags carry the bound position so the shared onClick can tell which item was tapped;
            // they are rewritten on each bind, so a recycled view reports its new position.
            holder.itemView.tag = position
            holder.itemView.findViewById<TextView>(R.id.tv_dynamic_delete).tag = position
            holder.itemView.findViewById<ImageView>(R.id.iv_dynamic_more).tag = position
        }

    }
    override fun onClick(v: View) {
        // Each view given this handler in convert also receives an Int position tag there.
        val mTag = v.tag as Int
        when (v.id) {
            R.id.iv_dynamic_more,R.id.tv_dynamic_delete -> //更多功能
                if (mOnItemClickListener != null) {
                    if (null != mOnItemClickListener) {
                        mOnItemClickListener!!.onItemClick(v, MyDynamicListAdapter.ViewName.PRACTISE, mTag)
                    }
                }
            else -> if (mOnItemClickListener != null) {
                mOnItemClickListener!!.onItemClick(v, MyDynamicListAdapter.ViewName.ITEM, mTag)
            }
        }
    }


    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }
    var context: Context = context
}
