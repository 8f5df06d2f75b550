/*
 * Binds record rows in a RecyclerView and lets the user delete them on the server. convert fills
 * in the VIP badge, nickname, text, identity label and creation time, and wires up two taps. A
 * delete tap asks for confirmation, then calls deleteRecord. If the server returns OK, a callback
 * removes the row from data. An avatar tap opens the user detail route, but only when both
 * UserUtil checks pass.
 */
package com.galridor.module_chat.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.circle.CircleImageView
import com.hzy.request.Request
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.ImRecordListBean
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_chat.R
import com.galridor.module_chat.util.ConfirmDialogUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class InvitedRecordAdapter(
    val context: Context,
    resLayout: Int,
    data: MutableList<ImRecordListBean>
) : BaseAdapter<ImRecordListBean>(context, resLayout, data) {

    /**
     * This is the same list object given to the superclass, and the delete callback removes items
     * from it before notifying.
     */
    var data = data

    override fun convert(holder: BaseHolder, position: Int) {
        val bean = data[position]
        val user = bean.user
        // The badge shows only when vipStatus is 1. Any other value, or a null user, hides it.
        holder.itemView.findViewById<ImageView>(R.id.tvVip).visibility = if (user?.vipStatus == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvNickname).text = user?.nickname
        holder.itemView.findViewById<TextView>(R.id.tvHeartStatus).text = bean.text
        // The identity label appears only when identityStatus is 1. Otherwise the text is blank.
        holder.itemView.findViewById<TextView>(R.id.tvAuthStatus).text = if (user?.identityStatus == 1) "已认证身份" else ""
        // Uses a year/month/day hour:minute pattern in the default locale and time zone.
        holder.itemView.findViewById<TextView>(R.id.tvHeartTime).text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(bean.gmtCreate)
        GlideUtil.loadImage(context, user?.avatarUrl ?: "", holder.itemView.findViewById<CircleImageView>(R.id.ivHead))
        holder.itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            // A row with no user or no userId ignores the tap. Otherwise, confirming runs
            // deleteRecord with that user's id.
            if (user != null && user.userId != null) {
                ConfirmDialogUtil.showConfirmDialog(context, "您确定删除该条记录？", Runnable {
                    deleteRecord(bean.user?.userId!!, "删除中...", Runnable {
                        // The bound position goes stale once earlier rows are removed
                        val index = data.indexOf(bean)
                        // If the bean is already gone, for example after a second confirmed delete
                        // of the same row, indexOf gives -1 and nothing is removed or notified.
                        if (index >= 0) {
                            data.removeAt(index)
                            notifyItemRemoved(index)
                        }
                    })
                })
            }
        }))
        holder.itemView.findViewById<CircleImageView>(R.id.ivHead).setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            // The userId passed to the route is null when the row has no user.
            if (UserUtil.isAuditSuccessUser(context) && UserUtil.isChoosingSpouseSuccess(context)) {
                ARouter.getInstance().build("/module_home/userDetail").withString("userId", user?.userId).navigation()
            }
        }))
    }

    /**
     * callback runs on the main thread only when the response code equals ErrorCode.OK. Any other
     * code shows the server's message as a toast. A failure shows either the HTTP error body or a
     * no-network message.
     */
    fun deleteRecord(id: String, msg: String, callback: Runnable) {
        val currentUser = UserUtil.getCurrentUser(context)
        // With no logged-in user, only a login prompt is shown and no request is sent.
        if (currentUser == null) {
            centerShowWithGreyBg(context, "请先登录！")
            return
        }
        val authToken = UserUtil.getAuthToken(context)
        // A null token returns with no request and no message.
        if (authToken != null) {
            val service = Request.Builder().baseUrl("https://api.service.example/").create(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(context)!!
            // id is added before packageParams so that it is included in the packaged request.
            params["id"] = id
            val packageParams = ParamsUtil.packageParams(params)
            // Tapping outside does not close the dialog, so it stays until onNext or onError
            // dismisses it.
            val loading = LoadingDialog.Builder(context).cancelOutside(false).setMessage(msg).create()
            loading.show()
            service.removeMsgActive(authToken, packageParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        loading.dismiss()
                        val json = JSON.parseObject(t.string())
                        val code = json.getIntValue("code")
                        if (code == ErrorCode.OK) {
                            callback.run()
                        } else {
                            val msg = json.getString("message")
                            msg.toast(context)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loading.dismiss()
                        // An HttpException carries the error response, and its body text is shown
                        // as it is. Any other throwable is reported as a lost network.
                        if (e is HttpException) {
                            val errorBody = e.response().errorBody()
                            val string = errorBody?.string()
                            centerShowWithGreyBg(context, string!!)
                        } else {
                            centerShowWithGreyBg(context, "似乎没网了，请检查您的网络设置")
                        }
                    }

                })
        }
    }
}
