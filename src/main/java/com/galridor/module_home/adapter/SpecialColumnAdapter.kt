/*
 * Fills the home page's featured-column list: each row gets a title chosen by its position, VIP
 * extras on the third row, and a horizontal nested list of members built by
 * SpecialColumnDataAdapter. Before that nested list is built, an empty entry is appended to a copy
 * of the row's members so the last cell acts as an action tile. Clicking a member opens a user
 * detail route once login and account checks pass. Clicking the action tile or the question link
 * goes to the VIP route or to a tip dialog, depending on the row's type.
 */
package com.galridor.module_home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_home.R
import com.galridor.module_home.bean.SpecialColumnBean
import com.galridor.module_home.emnu.HomeViewType
import com.galridor.module_home.emnu.SpecialColumnType
import kotlinx.android.synthetic.main.item_special_column_data.view.*

/**
 * Description 首页特色专栏
 */
class SpecialColumnAdapter(
    var mContext: Context,
    resLayout: Int,
    mData: List<SpecialColumnBean.ListBean>
) : BaseAdapter<SpecialColumnBean.ListBean>(mContext, resLayout, mData) {

    // Row titles are indexed directly by adapter position, so the order of the data must match the
    // order of these six titles.
    val list = mutableListOf<String>("星级推荐", "认证推荐", "VIP推荐", "视频推荐", "真人认证推荐", "新人真诚推荐")


    override fun convert(holder: BaseHolder, position: Int) {

        holder.run {

            // Rows with a null or empty member list are hidden rather than removed, so positions
            // still line up with the title list.
            if (mData[position].memberList != null && mData[position].memberList.size != 0) {

                itemView.visibility = View.VISIBLE

                //标题
                itemView.tv_find_title_name.text = list[position]
                //vip图标显示
                itemView.iv_vip_tag.visibility = if (position == 2)View.VISIBLE else View.GONE
                //查看vip详情显示
                itemView.tv_vip_right.visibility = if (position == 2) View.VISIBLE else View.GONE

                // Only the third row shows this link, but the listener is set on every bound row,
                // wrapped by DotOnclickListener before being attached.
                itemView.tv_vip_right.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
                    setQuestionClick(mData[position].type, mData[position].tip)
                }))

                //用户展示列表
                if (mData[position].memberList != null && mData[position].type != null) {
                    setUserListView(holder, mData[position].memberList.toMutableList(), mData[position].type, mData[position].tip)
                }

            } else {

                itemView.visibility = View.GONE
            }
        }
    }

    /**
     * 设置问号点击事件
     */
    private fun setQuestionClick(type: String, tipMessage: String) {

        //如果是VIP问号，直接跳转解锁vip
        if (type == SpecialColumnType.VIP.name) {

            ARouter.getInstance().build("/module_mine/openVip").navigation()

        } else {
            //其他提示弹框
            DialogUtil.showQuestionInfoDialog(
                mContext,
                tipMessage,
                type == SpecialColumnType.CERT.name
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return BaseHolder(
            LayoutInflater.from(mContext).inflate(
                R.layout.item_special_column_data,
                parent,
                false
            )
        )
    }

    override fun getItemViewType(position: Int): Int {
        return HomeViewType.USER_DATA.ordinal
    }

    private fun setUserListView(
        holder: BaseHolder,
        memberList: MutableList<SpecialColumnBean.ListBean.MemberListBean>,
        type: String,
        tipMessage: String
    ) {
        val recyclerView = holder.itemView.rv_user_list_data
        recyclerView.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        // Appends an empty member to the copy made by toMutableList, leaving the row's own data
        // untouched; with three members the list grows to four, and index 3 becomes the action
        // tile.
        memberList.add(memberList.size, SpecialColumnBean.ListBean.MemberListBean())

        val adapter = SpecialColumnDataAdapter(mContext, R.layout.item_special_column_user, memberList, type)
        recyclerView.adapter = adapter

        adapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (!UserUtil.isLogin(mContext)) return

                // The last index is the appended empty member, so a click there goes to
                // setUserItemClick instead of to a detail page.
                if (position != memberList.size - 1) {

                    // Logged-in users who fail the audit check or the spouse-selection check get
                    // no response.
                    if (!UserUtil.isAuditSuccessUser(mContext) || !UserUtil.isChoosingSpouseSuccess(mContext))
                        return

                    ARouter.getInstance().build("/module_home/userDetail")
                        .withString("userId", memberList[position].userId)
                        .navigation()
                } else {
                    setUserItemClick(type, tipMessage)
                }

            }
        })

    }

    /**
     * 用户点击，若不是会员，跳转解锁会员
     */
    private fun setUserItemClick(type: String, tipMessage: String) {
        // On VIP rows, non-members are sent to the open-VIP route and members only get a tip
        // dialog. Other types show the question dialog, flagged when the type is CERT.
        if (type == SpecialColumnType.VIP.name) {
            if (!UserUtil.isVIP(mContext)) {
                ARouter.getInstance().build("/module_mine/openVip").navigation()
            } else {
                DialogUtil.showTipMessageDialog(mContext, mContext.resources.getString(R.string.home_vip_tip))
            }
        } else {
            //其他提示弹框
            DialogUtil.showQuestionInfoDialog(
                mContext,
                tipMessage,
                type == SpecialColumnType.CERT.name
            )
        }
    }

}
