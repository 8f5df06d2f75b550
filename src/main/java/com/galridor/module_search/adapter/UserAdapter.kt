/*
 * Binds a list of User records into search result rows, filling the name, VIP badge, info line,
 * avatar, introduction, marriage date, verification summary and like label. Each row and its chat
 * and like buttons use this adapter as click handler and store their position in the view tag.
 * onClick reads that tag back and reports an ITEM or PRACTISE event to the registered listener.
 */
package com.galridor.module_search.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.hzy.selector.util.GlideUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.User
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_search.R

class UserAdapter(
    context: Context, resLayout: Int, mData: List<User>
) : BaseAdapter<User>(context, resLayout, mData), View.OnClickListener {
    /**
     * Kept as a property so convert can hand it to GlideUtil for avatar loading.
     */
    var context: Context = context

    override fun convert(holder: BaseHolder, position: Int) {
        var bean = mData[position]
        holder.itemView.findViewById<TextView>(R.id.tvNickname).text = bean.nickname
        // The badge is hidden only when vipStatus is exactly 0; a null status still shows it.
        holder.itemView.findViewById<ImageView>(R.id.ivVip).visibility =
            if (bean.vipStatus == null || bean.vipStatus != 0) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvUserInfo).text =
            getUserInfoString(mData[position])
        GlideUtil.loadImage(context, bean.avatarUrl ?: "", holder.itemView.findViewById(R.id.ivAvatar))
        holder.itemView.findViewById<TextView>(R.id.tvIntroduction).text = bean.introduce ?: ""
        // Shows "expect to marry in <date>" only for a non-empty exDateOfMarri, otherwise sets ""
        // so no earlier text remains.
        holder.itemView.findViewById<TextView>(R.id.tvMarryDate).text =
            if (TextUtils.isEmpty(bean.exDateOfMarri)) "" else "期望${bean.exDateOfMarri}结婚"
        holder.itemView.findViewById<TextView>(R.id.tvIdentityStatus).text =
            getIdentityStatusString(mData[position])
        // The view is hidden when no check is verified, that is when the summary is empty.
        holder.itemView.findViewById<TextView>(R.id.tvIdentityStatus).visibility =
            if (TextUtils.isEmpty(getIdentityStatusString(mData[position]))) View.GONE else View.VISIBLE
        // A null or non-zero heartStatus gives the unlike label 取消喜欢; only 0 gives 喜欢.
        holder.itemView.findViewById<TextView>(R.id.tvLike).text =
            "${if (bean.heartStatus == null || bean.heartStatus != 0) "取消" else ""}喜欢"

        holder.itemView.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        holder.itemView.findViewById<TextView>(R.id.tvChat)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        holder.itemView.findViewById<TextView>(R.id.tvLike)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        // onClick casts these tags back to Int, so all three views must be tagged on every bind.
        holder.itemView.tag = position
        holder.itemView.findViewById<TextView>(R.id.tvChat).tag = position
        holder.itemView.findViewById<TextView>(R.id.tvLike).tag = position
    }

    /**
     * Skips null fields, so age 28, height 170 and a null constellation and city give "28岁·170cm";
     * the result is "" when all four are null.
     */
    private fun getUserInfoString(userBean: User): String {
        val infoList: MutableList<String> = ArrayList()
        if (null != userBean.age) infoList.add("${userBean.age}岁")
        if (null != userBean.height) infoList.add("${userBean.height}cm")
        if (null != userBean.constellation) infoList.add(userBean.constellation.toString())
        if (null != userBean.city) infoList.add(userBean.city.toString())
        return if (infoList.isEmpty()) "" else infoList.joinToString("·")
    }

    /**
     * Adds a label only for a status equal to 1 and puts 已认证 before the first label, so
     * identityStatus 1 with buyHouseStatus 1 gives "已认证身份-房".
     */
    private fun getIdentityStatusString(userBean: User): String {
        val infoList: MutableList<String> = ArrayList()
        if (null != userBean.identityStatus)
            if (userBean.identityStatus == 1) {
                infoList.add("身份")
            }
        if (null != userBean.occuStatus)
            if (userBean.occuStatus == 1) {
                infoList.add("职业")
            }
        if (null != userBean.educationStatus)
            if (userBean.educationStatus == 1) {
                infoList.add("学历")
            }
        if (null != userBean.buyCarStatus)
            if (userBean.buyCarStatus == 1) {
                infoList.add("车")
            }
        if (null != userBean.buyHouseStatus)
            if (userBean.buyHouseStatus == 1) {
                infoList.add("房")
            }
        return if (infoList.isEmpty()) "" else infoList.joinToString(separator = "-", prefix = "已认证")
    }

    /**
     * Chat and like both report PRACTISE, so the listener tells them apart by v.id; the row itself
     * reports ITEM.
     */
    override fun onClick(v: View?) {
        val position = v?.tag as Int
        when (v?.id) {
            R.id.tvChat,
            R.id.tvLike -> {
                mOnItemClickListener?.onItemClick(v, ViewName.PRACTISE, position)
            }
            else -> mOnItemClickListener?.onItemClick(v, ViewName.ITEM, position)
        }
    }

    enum class ViewName {
        ITEM, PRACTISE
    }

    /**
     * Null until setOnItemClickListener is called; until then the safe calls drop every click.
     */
    private var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    interface OnItemClickListener {
        fun onItemClick(v: View?, viewName: ViewName, position: Int)
        fun onItemLongClick(v: View?)
    }
}
