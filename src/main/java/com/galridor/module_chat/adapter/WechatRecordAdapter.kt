/*
 * Binds rows like the plain record list and adds a delete button to each row. Delete runs in this
 * order: a confirmation dialog, then cancelHeart sends the row user's id to removeMsgActive behind
 * a blocking loading dialog. Only when the server's JSON code equals ErrorCode.OK is the row's
 * bean removed from `data` and that single removal announced to the adapter. The other outcomes
 * show a message and leave the list untouched. Because rows are removed in place, the list handed
 * to the constructor must be mutable.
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
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_chat.R
import com.galridor.module_chat.util.ConfirmDialogUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class WechatRecordAdapter(val context: Context, resLayout: Int, var data: List<ImRecordListBean>) :
    BaseAdapter<ImRecordListBean>(context, resLayout, data) {
    override fun convert(holder: BaseHolder, position: Int) {
        val bean = data[position]

        holder.itemView.findViewById<ImageView>(R.id.tvVip).visibility =
            if (bean.user?.vipStatus == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvNickname).text = bean.user?.nickname
        holder.itemView.findViewById<TextView>(R.id.tvHeartStatus).text = bean.text
        holder.itemView.findViewById<TextView>(R.id.tvAuthStatus).text =
            if (bean.user?.identityStatus == 1) "已认证身份" else ""
        holder.itemView.findViewById<TextView>(R.id.tvHeartTime).text =
            SimpleDateFormat("yyyy/MM/dd HH:mm").format(bean.gmtCreate)

        GlideUtil.loadImage(context, bean.user?.avatarUrl ?: "", holder.itemView.findViewById(R.id.ivHead))

        // The row's index is looked up from the bean when the delete completes, since later rows
        // keep their bind-time position until rebound.
        holder.itemView.findViewById<TextView>(R.id.tvDelete)
            .setOnClickListener(View.OnClickListener {
                ConfirmDialogUtil.showConfirmDialog(context, "您确定删除该信息？", Runnable {
                    cancelHeart(bean.user?.userId!!, "删除中...", Runnable {
                        val list = data as MutableList<ImRecordListBean>
                        val index = list.indexOf(bean)
                        // If the bean is no longer in the list, indexOf returns -1 and nothing is
                        // removed or notified.
                        if (index >= 0) {
                            list.removeAt(index)
                            // Only the removed row is announced, so the remaining rows are not
                            // rebound.
                            notifyItemRemoved(index)
                        }
                    })
                })
            }.let { DotOnclickListener.getDotOnclickListener(it) })

        holder.itemView.findViewById<CircleImageView>(R.id.ivHead).setOnClickListener(View.OnClickListener() {
            // Same gate as the avatar tap elsewhere. A failed check makes the tap do nothing.
            if(UserUtil.isAuditSuccessUser(context)
                && UserUtil.isChoosingSpouseSuccess(context)) {
                val postcard = ARouter.getInstance().build("/module_home/userDetail")
                postcard.withString("userId", bean.user?.userId).navigation()
            }
        }.let { DotOnclickListener.getDotOnclickListener(it) })
    }


    /**
     * Runs `complete` on the main thread only after a successful server response. With no current
     * user it shows a login prompt and returns. With a null token it returns silently, without
     * showing a dialog or sending a request.
     */
    private fun cancelHeart(userId: String, msg: String, complete: Runnable) {
        if (UserUtil.getCurrentUser(context) == null) {
            context.centerShowWithGreyBg("请先登录！")
            return
        }

        val token = UserUtil.getAuthToken(context)

        if (null != token) {
            // A new service instance is built on every call.
            val service = Request.Builder()
                .baseUrl("https://api.dating-service.example/")
                .create<ApiService>(ApiService::class.java)

            val params = ParamsUtil.getPublicParams(context)

            // The target user's id is added as "id" on top of the shared public parameters.
            params["id"] = userId

            val requestBody = ParamsUtil.packageParams(params as MutableMap<String, Any>)

            // The dialog cannot be dismissed by tapping outside it. It is closed only in onNext or
            // onError.
            val loadingDialog = LoadingDialog.Builder(context)
                .cancelOutside(false)
                .setMessage(msg)
                .create()
            loadingDialog.show()
            // The token goes with the packed body. The network work runs on the IO scheduler, and
            // the results are delivered on the main thread so the dialogs and the list can be
            // touched.
            service.removeMsgActive(token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(responseBody: ResponseBody) {
                        loadingDialog.dismiss()
                        // The body is read once and parsed as a JSON object carrying "code" and
                        // "message".
                        val json = JSON.parseObject(responseBody.string())
                        val code = json.getIntValue("code")

                        if (code == ErrorCode.OK) {
                            complete.run()
                        } else {
                            // Any non-OK code shows the server's message and keeps the row.
                            json.getString("message").toast(context)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        // An HTTP error status shows the raw error body text. Any other failure is
                        // reported as a network problem.
                        if (e is HttpException) {
                            val body = e.response().errorBody()
                            context.centerShowWithGreyBg(body?.string()!!)
                        } else {
                            context.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                        }
                    }

                    // Nothing is needed here, since onNext already dismissed the dialog and
                    // handled the result.
                    override fun onComplete() {}
                })
        }
    }
}
