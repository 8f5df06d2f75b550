/*
 * Fills each list row from the ImRecordListBean at that position: a VIP badge shown only when
 * vipStatus is 1, the nickname and text, an identity label only when identityStatus is 1, the
 * creation time, and the avatar. Tapping the avatar opens the user-detail route for that row's
 * user, but only when both UserUtil checks pass. Rows read `data` by position, so the list must
 * match what the adapter was told it holds.
 */
package com.galridor.module_chat.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.circle.CircleImageView
import com.hzy.selector.util.GlideUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.ImRecordListBean
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.util.UserUtil
import com.galridor.module_chat.R
import java.text.SimpleDateFormat

class LookedMeAdapter(val context: Context, resLayout: Int, val data: List<ImRecordListBean>) :
    BaseAdapter<ImRecordListBean>(context, resLayout, data) {
    override fun convert(holder: BaseHolder, position: Int) {
        val bean = data[position]

        // GONE rather than INVISIBLE, so a non-VIP row leaves no gap where the badge would be.
        holder.itemView.findViewById<ImageView>(R.id.tvVip).visibility = if (bean.user?.vipStatus == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvNickname).text = bean.user?.nickname
        holder.itemView.findViewById<TextView>(R.id.tvHeartStatus).text = bean.text
        holder.itemView.findViewById<TextView>(R.id.tvAuthStatus).text = if (bean.user?.identityStatus == 1) "已认证身份" else ""
        // The pattern gives year/month/day then 24-hour hour:minute, with no seconds.
        holder.itemView.findViewById<TextView>(R.id.tvHeartTime).text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(bean.gmtCreate)

        // A missing user or avatar URL is passed as an empty string rather than null.
        GlideUtil.loadImage(context, bean.user?.avatarUrl ?: "", holder.itemView.findViewById(R.id.ivHead))

        holder.itemView.findViewById<CircleImageView>(R.id.ivHead).setOnClickListener(View.OnClickListener() {
            UserUtil.getCurrentUser(context)
            // Navigation is gated. If either check fails, the tap does nothing and shows no
            // message.
            if(UserUtil.isAuditSuccessUser(context)
                && UserUtil.isChoosingSpouseSuccess(context)) {
                val postcard = ARouter.getInstance().build("/module_home/userDetail")
                // The route receives the row's user id under the key "userId".
                postcard.withString("userId", bean.user?.userId).navigation()
            }
        }.let { DotOnclickListener.getDotOnclickListener(it) }
        )
    }

}
