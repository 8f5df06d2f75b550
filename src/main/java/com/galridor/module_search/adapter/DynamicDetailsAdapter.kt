/*
 * Binds a list in which one row shows a single post taken from dynamicDetailsData and the other
 * rows show its replies taken from mData. getItemViewType picks the row kind from each item's
 * itemType, onCreateViewHolder inflates the matching layout, and convert fills it. The adapter is
 * also the click listener for the delete, avatar, more and reply-row views. Each of these views
 * carries its adapter position in its tag, and onClick maps the view id to a ViewName before
 * passing the view and position to the registered OnItemClickListener. The like button instead
 * calls setDynamicReply, which sends a request and changes the like fields of dynamicDetailsData
 * when it succeeds.
 */
package com.galridor.module_search.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.GlideUtil
import com.hzy.views.loading.LoadingDialog
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.User
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.TextUtil
import com.galridor.module_base.util.TimeUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.glide.GlideUtil1
import com.galridor.module_base.widget.ListTextItemView
import com.galridor.module_search.R
import com.galridor.module_search.bean.DynamicDetailsReplyBean
import com.galridor.module_search.bean.DynamicListBean
import com.galridor.module_search.view.NineGridTestLayout
import kotlinx.android.synthetic.main.item_dynamic_list_view.view.*

class DynamicDetailsAdapter(context: Context, resLayout: Int, mData: List<DynamicDetailsReplyBean>, private val dynamicDetailsData: DynamicListBean.ListBean, isNeedMore: Boolean) :
    BaseAdapter<DynamicDetailsReplyBean>(context, resLayout, mData),
    View.OnClickListener {
    var context = context
    // Read on each bind of a post row, so a change shows only once that row is bound again.
    var isNeedMore = isNeedMore
    // Row kinds returned by getItemViewType: an itemType of 0 maps to mDETAILS and every other
    // value maps to mREPLY.
    private val mDETAILS = 0
    private val mREPLY = 1

    // Post rows use mData[position] only for its type and draw the post from dynamicDetailsData,
    // while reply rows draw from mData[position]. Both layouts are reached through the synthetic
    // ids of item_dynamic_list_view, so the reply layout must contain views with the ids used for
    // reply rows.
    override fun convert(holder: BaseHolder, position: Int) {
        if (holder.itemViewType == mDETAILS) {
            val userInfo = dynamicDetailsData.user
            // The delete view is made visible only when the post author's userId equals the
            // signed-in user's; otherwise its visibility is not touched here.
            if (userInfo?.userId == UserUtil.getCurrentUser(context)?.userId) {
                holder.itemView.tv_dynamic_delete.visibility = View.VISIBLE
                holder.itemView.tv_dynamic_delete.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
                // The tag holds the position that onClick reads back to report which row was
                // tapped.
                holder.itemView.tv_dynamic_delete.tag = position
            }
            setUserInfo(holder, userInfo)
            holder.itemView.tv_dynamic_time.text = TimeUtil.calculateTime(dynamicDetailsData.gmtCreate)
            holder.itemView.v_line_10.visibility = View.VISIBLE
            // 设置视频布局
            holder.itemView.fl_video.visibility =
                if (dynamicDetailsData.video?.url != null) View.VISIBLE else View.GONE

            // The cover is loaded only when coverUrl is also non-null. A tap opens the video
            // preview route with the video URL passed as videoPath.
            if (dynamicDetailsData.video != null && dynamicDetailsData.video?.url != null) {
                dynamicDetailsData.video?.coverUrl?.let {
                    GlideUtil1.loadCustomWidthImage(holder.itemView.iv_video_cover, it, context)
                }
                // 点击播放视频
                holder.itemView.fl_video.setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        ARouter
                            .getInstance()
                            .build("/module_media/video/video_preview")
                            .withString("videoPath", dynamicDetailsData.video?.url)
                            .navigation()
                    }
                }))
            }

            // 设置图片九宫格布局
            if (dynamicDetailsData.photos == null || dynamicDetailsData.photos?.size == 0) {
                // A null or empty photo list hides the grid instead of calling setUrlList.
                holder.itemView.fil_more_pic.visibility = View.GONE
            } else {
                holder.itemView.fil_more_pic.visibility = View.VISIBLE
                holder.itemView.fil_more_pic.setUrlList(dynamicDetailsData.photos)
            }

            // 设置文字布局
            if (dynamicDetailsData.content == null || dynamicDetailsData.content == "") {
                // Null and empty content both hide the text view.
                holder.itemView.tv_dynamic_content.visibility = View.GONE
            } else {
                holder.itemView.tv_dynamic_content.visibility = View.VISIBLE
                holder.itemView.tv_dynamic_content.text = dynamicDetailsData.content
            }

//         阅读数量
            holder.itemView.tv_read_number.setTextTitle(dynamicDetailsData.lookNum.toString())
            //         评论数量
            holder.itemView.tv_comments_number.setTextTitle(dynamicDetailsData.replyNum.toString())
            //         点赞数量
            holder.itemView.tv_thumb_up_for.setIconRes(if (dynamicDetailsData.likeStatus == 1) R.drawable.icon_dynamic_support_selected else R.drawable.icon_dynamic_support_normal)
            holder.itemView.tv_thumb_up_for.setTextTitle(dynamicDetailsData.likeNum.toString())
            // The like icon shows as selected only when likeStatus is exactly 1. A tap passes this
            // view to setDynamicReply so the result can be redrawn in place without a rebind.
            holder.itemView.tv_thumb_up_for.setOnClickListener(DotOnclickListener.getDotOnclickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    setDynamicReply(v as ListTextItemView)
                }
            }))
            // 是否有更多操作
            holder.itemView.iv_dynamic_more.visibility = if (isNeedMore) View.VISIBLE else View.GONE
            // The more icon is given its position tag even when isNeedMore hides it.
            holder.itemView.iv_dynamic_more.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
            holder.itemView.iv_dynamic_more.tag = position
        } else {
            // fromUser is the person who replied, and toUser, when present, is the person replied
            // to.
            val replyUserInfo = mData[position].fromUser
            val toChallengeUser = mData[position].toUser
            val replyBean = mData[position]
            setUserInfo(holder, replyUserInfo)
            holder.itemView.tv_dynamic_time.text = TimeUtil.calculateTime(mData[position].gmtCreate)
            // With a target user the text reads "回复 nickname:content", with the nickname coloured
            // through TextUtil.setSpecialText. If that nickname is null, the let yields null and
            // the content text is cleared.
            if (toChallengeUser != null) {
                val text = "回复 ${toChallengeUser.nickname}:${replyBean.content}"
                holder.itemView.tv_dynamic_content.text = toChallengeUser.nickname?.let {
                    TextUtil.setSpecialText(context.resources.getColor(R.color.color_dda658), text,
                            it
                    )
                }
            } else {
                holder.itemView.tv_dynamic_content.text = replyBean.content
            }
            // The whole reply row is a click target, and since its id is none of those in
            // onClick's first branch, it reports ViewName.ITEM.
            holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
            holder.itemView.tag = position
        }
        // The avatar is wired for both row kinds, and onClick reports it as ViewName.PRACTISE.
        holder.itemView.civ_user_head.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        holder.itemView.civ_user_head.tag = position
    }

    /**
     * 设置用户信息
     * @param holder BaseHolder
     * @param userInfo User
     */
    private fun setUserInfo(
        holder: BaseHolder,
        userInfo: User?
    ) {
        // A null user leaves the avatar, name, age, city and VIP views untouched.
        if (userInfo == null) {
            return
        }
        GlideUtil.loadImage(context, userInfo.avatarUrl ?: "", holder.itemView.civ_user_head)
        // The VIP tag is hidden only when vipStatus is exactly 0; null or any other value shows
        // it.
        holder.itemView.iv_vip_tag.visibility =
                if (userInfo.vipStatus != null && userInfo.vipStatus == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
        holder.itemView.tv_user_name.text = userInfo.nickname.toString()
        holder.itemView.tv_user_age.text = "${userInfo.age}岁"
        holder.itemView.tv_user_city.text = userInfo.city
    }

    /**
     * 动态点赞 / 取消点赞
     * @param thumbUpFor ListTextItemView
     */
    private fun setDynamicReply(thumbUpFor: ListTextItemView) {
        // The dialog cannot be dismissed by a tap outside it and stays open until the request
        // succeeds or fails.
        val loadingDialog = LoadingDialog.Builder(context)
            .isShowMessage(false)
            .cancelOutside(false)
            .create()
        loadingDialog.show()

        val params = sortedMapOf<String, Any?>()
        params["dynamicId"] = dynamicDetailsData.dynamicId
        // Asks for the opposite of the current state: 0 becomes 1, and any other value becomes 0.
        params["likeStatus"] = if (dynamicDetailsData.likeStatus == 0) 1 else 0
        params["type"] = 1
        RequestUtil(context,
                RequestParamsUtil(context)
                    .dynamicReply(params)).sendRequest("dynamicReply", object :
            RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // likeNum must be updated before likeStatus flips, because it reads the old
                // status. For example, likeStatus 0 with likeNum 5 becomes likeNum 6 and
                // likeStatus 1, and from there the next success gives 5 and 0.
                dynamicDetailsData.likeNum = if (dynamicDetailsData.likeStatus == 0) dynamicDetailsData.likeNum + 1 else dynamicDetailsData.likeNum - 1
                dynamicDetailsData.likeStatus = if (dynamicDetailsData.likeStatus == 0) 1 else 0
                // Only the tapped view is redrawn; other bindings pick up the new values later
                // because dynamicDetailsData itself was changed.
                thumbUpFor.setIconRes(if (dynamicDetailsData.likeStatus == 1) R.drawable.icon_dynamic_support_selected else R.drawable.icon_dynamic_support_normal)
                thumbUpFor.setTextTitle(dynamicDetailsData.likeNum.toString())
                loadingDialog.dismiss()
            }

            // On failure no field changes, so the button keeps its old icon and count.
            override fun onRequestError(code: Int?) {
                loadingDialog.dismiss()
            }
        })
    }

    // mREPLY inflates the reply layout, and any other view type gets the post layout.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val view: View
        if (viewType == mREPLY) {
            view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_reply_view, parent, false)
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_list_view, parent, false)
        }
        return BaseHolder(view)
    }

    // For example, an item with itemType 0 shows as the post, and an item with itemType 2 shows as
    // a reply.
    override fun getItemViewType(position: Int): Int {
        return if (mData[position].itemType == 0) {
            mDETAILS
        } else mREPLY
    }

    override fun onClick(v: View?) {
        // Every view routed here had its position stored in its tag during convert.
        val position = v?.tag as Int
        when (v.id) {
            // Delete, avatar and the more icon share ViewName.PRACTISE, so the listener must tell
            // them apart by v.id.
            R.id.tv_dynamic_delete, R.id.civ_user_head, R.id.iv_dynamic_more -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener?.onItemClick(v, ViewName.PRACTISE, position)
                }
            }
            else -> {
                // Taps are dropped when no listener has been set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener?.onItemClick(v, ViewName.ITEM, position)
                }
            }
        }
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    // Only one listener is held, and a later call replaces the earlier one.
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mOnItemClickListener = listener
    }

    /**
     * 自定义点击事件接口
     */
    interface OnItemClickListener {
        fun onItemClick(v: View, viewName: ViewName, position: Int)
    }

    // ITEM marks a tap on a reply row; PRACTISE marks a tap on the delete view, the avatar or the
    // more icon.
    enum class ViewName {
        ITEM, PRACTISE
    }
}
