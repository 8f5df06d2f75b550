/*
 * Binds each row of a message-record list: VIP badge, nickname, message text, identity label, a
 * month/day time and the avatar image. Each row gets two taps. The avatar opens that user's detail
 * page, but only after two account checks pass. The whole row opens the letter-detail screen,
 * passing the row's user and the adapter's type as extras.
 */
package com.galridor.module_mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.GlideUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.ImRecordListBean
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_mine.R

import java.text.SimpleDateFormat

import com.galridor.module_base.util.UserUtil

/**
 * 通信记录
 */
class LetterRecordAdapter(
    val context: Context,
    resLayout: Int,
    val data: MutableList<ImRecordListBean>,
    val type: Int
) :
    BaseAdapter<ImRecordListBean>(context, resLayout, data) {


    @SuppressLint("SimpleDateFormat")
    override fun convert(holder: BaseHolder, position: Int) {
        val bean = data[position]
        // The badge shows only when vipStatus is exactly 1; a null user or any other value hides
        // it.
        holder.itemView.findViewById<ImageView>(R.id.tvVip).visibility =
            if (bean.user?.vipStatus == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.user?.nickname
        holder.itemView.findViewById<TextView>(R.id.tvContent).text = bean.text
        // Both branches set the label, so a recycled row never keeps the previous user's verified
        // text.
        if (bean.user?.identityStatus == 1) {
            holder.itemView.findViewById<TextView>(R.id.tvAuthStatus).text = "已认证身份"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvAuthStatus).text = ""
        }
        // The pattern gives a two-digit month and a two-digit day joined by a slash, with no year.
        holder.itemView.findViewById<TextView>(R.id.tvTime).text = SimpleDateFormat("MM/dd").format(bean.gmtCreate)
        GlideUtil.loadImage(
            context,
            bean.user?.avatarUrl ?: "",
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar)
        )
        holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            // If either check fails, the tap does nothing and no message or fallback is shown.
            if (UserUtil.isAuditSuccessUser(context) && UserUtil.isChoosingSpouseSuccess(context)) {
                ARouter.getInstance().build("/module_home/userDetail")
                    .withString("userId", bean.user?.userId)
                    .navigation()
            }
        }))

    }

    // Set after BaseAdapter's own item listener (the list fragment's "open profile"), so a tap on a
    // letter row opens the letters with that user.
    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // A view holds only one click listener, so this replaces any listener the base bind set.
        // The user is read from data when the click happens, using the position given at bind
        // time.
        holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            ARouter.getInstance().build("/module_mine/letterDetail")
                .withInt("type", type)
                .withObject("user", data[position].user)
                .navigation()
        })
    }


}
