/*
 * Binds a home feed list in which each User entry becomes a user card, a VIP strip, an
 * advertisement strip or a placeholder row. getItemViewType picks the row kind from the entry's
 * memID, onCreateViewHolder inflates the matching layout and convert fills it in. The VIP and
 * advertisement rows show nested horizontal lists taken from lists stored by setHomeData, not from
 * the main data. Taps on a user card or its add-wechat area return through onClick, which reads
 * the position held in the view's tag and passes it to the registered OnItemClickListener.
 */
package com.galridor.module_home.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.GlideUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.BannerBean
import com.galridor.module_base.bean.User
import com.galridor.module_base.recyclerview.MyLinearLayoutManager
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_home.R
import com.galridor.module_home.bean.HomeDataBean
import com.galridor.module_home.bean.HomeUserPicInfo
import com.galridor.module_home.emnu.HomeViewType

class UserListAdapter(mContext: Context, resLayout: Int, mData: MutableList<User>) :
    BaseAdapter<User>(mContext, resLayout, mData), View.OnClickListener {

    private var mBannerBean: BannerBean ?= null

    /**
     * Tells the listener whether the whole card or only its add-wechat area was tapped.
     */
    enum class ViewName {
        ITEM,
        ADD_WECHAT
    }

    private var mOnItemClickListener: OnItemClickListener? = null

    var mContext: Context = mContext
    /**
     * Backs the VIP strip. setHomeData replaces it, and the strip reads it again each time that
     * row is bound.
     */
    var mVipList: MutableList<User> = ArrayList()
    private var mAdvertisementList: MutableList<HomeDataBean.AdvertisementBean> = ArrayList()

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, viewName: ViewName, position: Int)

        fun onItemLongClick(v: View)
    }

    /**
     * Dispatches on the type chosen by getItemViewType. Each branch expects the layout that
     * onCreateViewHolder inflated for the same type.
     */
    override fun convert(holder: BaseHolder, position: Int) {
        when (holder.itemViewType) {
            HomeViewType.NO_DATA.ordinal, HomeViewType.NOT_MUCH.ordinal -> {
                // placeholder rows have nothing to bind
            }
            // HOME_TOP and any unmatched type both bind as a user card, just as onCreateViewHolder
            // inflates item_new_home for both.
            HomeViewType.HOME_TOP.ordinal -> setUserInfo(holder, position)
            HomeViewType.VIP_SHOWN.ordinal -> setVIPView(holder)
            HomeViewType.HOME_ADVERTISEMENT.ordinal -> setAdvertisementView(holder)
            else -> setUserInfo(holder, position)
        }
    }

    private fun setAdvertisementView(holder: BaseHolder) {
        val itemView = holder.itemView
        // Each bind builds a new layout manager and adapter over the current mAdvertisementList,
        // so the strip shows whatever setHomeData last stored.
        val rvAdvertisement = itemView.findViewById(R.id.rv_advertisement) as RecyclerView
        rvAdvertisement.setLayoutManager(
            LinearLayoutManager(
                mContext,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )
        val advertisementAdapter = AdvertisementAdapter(
            mContext,
            R.layout.item_home_adver_info, mAdvertisementList
        )
        rvAdvertisement.setAdapter(advertisementAdapter)
        advertisementAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
            }
        })
    }

    private fun setVIPView(holder: BaseHolder) {
        val itemView = holder.itemView
        val rvHomeTopUser = itemView.findViewById(R.id.rv_home_top_user) as RecyclerView
        rvHomeTopUser.setLayoutManager(
            LinearLayoutManager(
                mContext,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        )

        // A new adapter is built on every bind over the current mVipList, so clicks below index
        // into that same list.
        var homeVipAdapter = HomeVipAdapter(mContext, R.layout.item_new_home_vip_user, mVipList)
        rvHomeTopUser.setAdapter(homeVipAdapter)

        itemView.findViewById<TextView>(R.id.tv_home_top_right)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Nothing happens for a logged-out user. A logged-in non-VIP is routed to the
                    // open-VIP screen, and a VIP sees a tip dialog instead.
                    if (UserUtil.isLogin(mContext)) {
                        if (!UserUtil.isVIP(mContext)) {
                            ARouter.getInstance().build("/module_mine/openVip").navigation()
                        } else DialogUtil
                            .showTipMessageDialog(mContext, mContext.getResources().getString(R.string.home_vip_tip))
                    }
                }
            }))

        homeVipAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                // Opening a VIP user's detail needs both checks to pass, and the detail screen
                // receives that user's userId. Otherwise the tap is ignored.
                if(UserUtil.isAuditSuccessUser(mContext)) {
                    if(UserUtil.isChoosingSpouseSuccess(mContext)){
                        ARouter.getInstance().build("/module_home/userDetail").withString("userId", mVipList[position].userId).navigation()
                    }
                }
            }
        })
    }


    private fun setUserInfo(holder: BaseHolder, position: Int) {
        var userInfo = getMData()[position]
        val itemView = holder.itemView
        val avatarUrl = userInfo.avatarUrl
        if (avatarUrl != null) {
            GlideUtil.loadImage(
                mContext, avatarUrl,
                itemView.findViewById(R.id.civ_user_head) as ImageView
            )
        } else {
            itemView.findViewById<ImageView>(R.id.civ_user_head).setImageDrawable(null)
        }
        itemView.findViewById<TextView>(R.id.tv_user_auth_info).setText(getAuthInfo(userInfo))
        // Only an explicit 0 hides the VIP tag. A null status shows it, just as any non-zero value
        // does.
        if (userInfo.vipStatus != null && userInfo.vipStatus == 0) {
            itemView.findViewById<ImageView>(R.id.iv_vip_tag).setVisibility(View.GONE)
        } else {
            itemView.findViewById<ImageView>(R.id.iv_vip_tag).setVisibility(View.VISIBLE)
        }
        // Age is shown with a years suffix. A null age would print as the text "null".
        itemView.findViewById<TextView>(R.id.tv_user_age).setText(userInfo.age.toString() + "岁")
        itemView.findViewById<TextView>(R.id.tv_user_city).setText(userInfo.city)

        // A fixed default line replaces a missing introduction.
        itemView.findViewById<TextView>(R.id.tv_user_introduce).setText(
            if (userInfo.introduce == null) "以真心换真心" else userInfo.introduce
        )
        // Both the card and its add-wechat area carry the bind-time position, which onClick casts
        // back to Int. This adapter handles both clicks, wrapped through DotOnclickListener.
        itemView.setTag(position)
        itemView.findViewById<LinearLayout>(R.id.ll_add_wechat).setTag(position)
        itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        itemView.findViewById<LinearLayout>(R.id.ll_add_wechat).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))

        // Builds the preview strip with the video cover first, when a video exists, followed by
        // the album images in order.
        var userPicList: MutableList<HomeUserPicInfo> = ArrayList()
        var userVideo = userInfo.video
        if (userVideo != null) {
            var videoPic = HomeUserPicInfo(userInfo.video?.coverUrl.toString(), true)
            userPicList.add(videoPic)
        }
        if (userInfo.albums != null&& userInfo.albums?.size!! > 0) {
            var picList = userInfo.albums
            if (picList != null) {
                for (picUrl in picList) {
                    var imgPic = HomeUserPicInfo(picUrl, false)
                    userPicList.add(imgPic)
                }
            }
        }
        var rv_user_pic = itemView.findViewById(R.id.rv_user_pic) as RecyclerView
        // With no video and no albums, the strip is hidden but still gets an adapter over the
        // empty list.
        rv_user_pic.setVisibility( if (userPicList.size > 0) View.VISIBLE else View.GONE)
        rv_user_pic.setLayoutManager(MyLinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false))

        // At most three previews are shown. For example, a video plus four album images gives five
        // entries, so the cover and the first two albums are displayed.
        var homeUserPicAdapter = HomeUserPicAdapter(mContext,R.layout.item_home_user_pic_view,
            if (userPicList.size > 3) userPicList.subList(0, 3) else userPicList)

        rv_user_pic.setAdapter(homeUserPicAdapter)
        // Freezing stops the inner list from scrolling or re-laying out, so the previews stay a
        // static row inside the card.
        rv_user_pic.setLayoutFrozen(true)
    }

    /**
     * Joins the verified items with a middle dot. For example, identity and house verified gives
     * "已认证身份·房". When identity is not verified, the text starts with the dot. When nothing is
     * verified, the result is empty.
     */
    private fun getAuthInfo(userInfo:User):String{
        var authList = StringBuilder()
        if(userInfo.identityStatus == 1){
            authList.append("已认证身份")
        }
        if(userInfo.buyCarStatus == 1){
            authList.append("·").append("车")
        }
        if(userInfo.buyHouseStatus == 1){
            authList.append("·").append("房")
        }
        if(userInfo.occuStatus == 1){
            authList.append("·").append("职业")
        }
        if(userInfo.educationStatus == 1){
            authList.append("·").append("学历")
        }
        return authList.toString()
    }


    override fun getItemCount(): Int {
        return getMData().size
    }


    /**
     * A null field in the bean keeps the previous list. The lists are only read when the VIP or
     * advertisement row is next bound.
     */
    fun setHomeData(homeDataBean: HomeDataBean) {
        if (homeDataBean.vip != null) {
            mVipList = homeDataBean.vip
        }
        if (homeDataBean.advertisement != null) {
            mAdvertisementList = homeDataBean.advertisement
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        var holder : BaseHolder
        if (viewType == HomeViewType.NO_DATA.ordinal) {
            var itemView = LayoutInflater.from(mContext).inflate(R.layout.item_no_data, parent, false)
            holder= BaseHolder(itemView)
        }else if(viewType == HomeViewType.NOT_MUCH.ordinal){
            var itemView = LayoutInflater.from(mContext).inflate(R.layout.item_not_much, parent, false)
            holder= BaseHolder(itemView)
        }
        else if(viewType == HomeViewType.HOME_TOP.ordinal){
            var itemView = LayoutInflater.from(mContext).inflate(R.layout.item_new_home, parent, false)
            holder= BaseHolder(itemView)
        }
        else if(viewType == HomeViewType.VIP_SHOWN.ordinal){
            var itemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_vip_shown, parent, false)
            holder= BaseHolder(itemView)
        }else if(viewType == HomeViewType.HOME_ADVERTISEMENT.ordinal){
            var itemView = LayoutInflater.from(mContext).inflate(R.layout.item_home_adver, parent, false)
            holder= BaseHolder(itemView)
        }
        else {
            var itemView = LayoutInflater.from(mContext).inflate(R.layout.item_new_home, parent, false)
            holder= BaseHolder(itemView)
        }
        return holder
    }


    /**
     * A non-empty memID is parsed as the view type, so it should hold a HomeViewType ordinal. An
     * empty one means a normal user card. Any other number falls back to the user card layout and
     * binding.
     */
    override fun getItemViewType(position: Int): Int {
        var memId = getMData()[position].memID
        return if (!TextUtils.isEmpty(memId)) {
            memId.toInt()
        } else HomeViewType.USER_DATA.ordinal
    }


    override fun onClick(v: View?) {
        // The tag was set in setUserInfo, so only those two views are expected here. Without a
        // listener, the tap is dropped.
        val position = v?.getTag() as Int
        if (v!!.id == R.id.ll_add_wechat) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener?.onItemClick(v, ViewName.ADD_WECHAT, position)
            }
        } else if (mOnItemClickListener != null) {
            mOnItemClickListener?.onItemClick(v, ViewName.ITEM, position)
        }
    }
}
