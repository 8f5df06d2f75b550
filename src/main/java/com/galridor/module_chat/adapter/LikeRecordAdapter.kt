/*
 * Binds a list of ImRecordListBean records into rows and lets the user cancel a like or delete a
 * record, depending on flag. convert fills each row's views and attaches click handlers. The
 * unlike and delete buttons open a confirmation dialog whose callback calls cancelHeart or
 * removeMsgActive. Those post a request through ApiService on an IO thread, handle the reply on
 * the main thread, and run the given callback only when the response code equals ErrorCode.OK.
 * That callback removes the row from the shared data list and notifies the adapter.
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

import okhttp3.ResponseBody

import java.text.SimpleDateFormat
import com.galridor.module_base.code.ErrorCode

/**
 * flag selects the row mode: 1 shows the heart text and the unlike button, 2 shows the delete
 * button, and any other value hides all three. data is the list passed to BaseAdapter, so removals
 * here change what is displayed.
 */
class LikeRecordAdapter(
    val context: Context, resLayout: Int,
    var data: MutableList<ImRecordListBean>,
    val flag: Int
) : BaseAdapter<ImRecordListBean>(context, resLayout, data) {

    /**
     * Runs on every bind, including recycled holders, so each visibility is set for both cases and
     * each click listener is replaced rather than stacked.
     */
    override fun convert(holder: BaseHolder, position: Int) {
        val bean = data[position]
        // Only a vipStatus of exactly 1 shows the badge; a null user hides it too.
        holder.itemView.findViewById<ImageView>(R.id.tvVip).visibility = if (bean.user?.vipStatus == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvNickname).text = bean.user?.nickname
        holder.itemView.findViewById<TextView>(R.id.tvHeartStatus).text = bean.text
        holder.itemView.findViewById<TextView>(R.id.tvAuthStatus).text = if (bean.user?.identityStatus == 1) "已认证身份" else ""
        val tvTime = holder.itemView.findViewById<TextView>(R.id.tvHeartTime)
        // Uses the device's default time zone and locale, so the same gmtCreate can render
        // differently on different devices.
        tvTime.text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(bean.gmtCreate)
        GlideUtil.loadImage(context, bean.user?.avatarUrl ?: "", holder.itemView.findViewById<CircleImageView>(R.id.ivHead))
        holder.itemView.findViewById<CircleImageView>(R.id.ivHead).setOnClickListener {
            // Both user checks must pass; otherwise the avatar tap does nothing.
            if (UserUtil.isAuditSuccessUser(context) && UserUtil.isChoosingSpouseSuccess(context)) {
                ARouter.getInstance().build("/module_home/userDetail")
                    .withString("userId", bean.user?.userId)
                    .navigation()
            }
        }
        holder.itemView.findViewById<TextView>(R.id.tvHeartStatus).visibility = if (flag == 1) View.VISIBLE else View.GONE
        holder.itemView.findViewById<TextView>(R.id.tvDelete).visibility = if (flag == 2) View.VISIBLE else View.GONE
        // tvLikeStatus is looked up as nullable, so layouts without that view skip this whole
        // block.
        holder.itemView.findViewById<TextView?>(R.id.tvLikeStatus)?.run {
            visibility = if (flag == 1) View.VISIBLE else View.GONE
            setOnClickListener {
                // From the dialog callback, cancelHeart is sent with activeValue 0 and type 2 for
                // this row's user.
                ConfirmDialogUtil.showConfirmDialog(this@LikeRecordAdapter.context, "您确定取消喜欢？") {
                    cancelHeart(0, 2, bean.user?.userId!!, "取消中...") {
                        // The row's current index is looked up when the response arrives, since
                        // notifyItemRemoved leaves rows below with their old bind-time positions.
                        val index = data.indexOfFirst { it === bean }
                        if (index >= 0) {
                            data.removeAt(index)
                            notifyItemRemoved(index)
                        }
                    }
                }
            }
        }
        // userId is read when the delete button is tapped, not when the row is bound, and is later
        // passed as the request's id.
        holder.itemView.findViewById<TextView>(R.id.tvDelete).setOnClickListener {
            val userId = bean.user?.userId
            ConfirmDialogUtil.showConfirmDialog(context, "您确定删除该条记录？") {
                removeMsgActive(userId!!, "删除中...") {
                    val index = data.indexOfFirst { it === bean }
                    if (index >= 0) {
                        data.removeAt(index)
                        notifyItemRemoved(index)
                    }
                }
            }
        }
    }


    /**
     * Builds the body from the shared public params plus activeValue, type and userId, and sends
     * the auth token as a separate argument.
     */
    private fun cancelHeart(activeValue: Int, type: Int, userId: String, message: String, success: Runnable) {
        // With no current user, a prompt is shown and nothing is sent. If a user exists but the
        // token is null, the method returns without any message.
        if (UserUtil.getCurrentUser(context) == null) {
            context.centerShowWithGreyBg("请先登录！")
            return
        }
        val token = UserUtil.getAuthToken(context)
        if (token != null) {
            // A new service client is created for each call, against the fixed base URL.
            val apiService = Request.Builder()
                .baseUrl("https://api.service.example/")
                .create(ApiService::class.java)

            val params: MutableMap<String, Any> = ParamsUtil.getPublicParams(context)
            params["activeValue"] = activeValue
            params["type"] = type
            params["userId"] = userId
            val requestBody = ParamsUtil.packageParams(params)

            // cancelOutside(false) keeps outside touches from closing the dialog, so it stays up
            // until onNext or onError dismisses it.
            val loadingDialog = LoadingDialog.Builder(context)
                .cancelOutside(false)
                .setMessage(message)
                .create()
            loadingDialog.show()

            // Network work runs on the IO scheduler, and callbacks are delivered on the main
            // thread, where the dialog, toasts and adapter can be touched.
            apiService.active(token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseBody) {
                        loadingDialog.dismiss()
                        // The body is read once as a string and parsed as a JSON object; only code
                        // and message are used. For example, a reply whose code equals
                        // ErrorCode.OK runs success, and any other code toasts its message.
                        val response = JSON.parseObject(t.string())
                        val code = response.getIntValue("code")
                        if (code == ErrorCode.OK) {
                            success.run()
                        } else {
                            val respMsg = response.getString("message")
                            respMsg.toast(context)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        // An HttpException shows the raw error body text. Any other failure, such
                        // as a connection error, shows the fixed network hint.
                        if (e is HttpException) {
                            val errorMsg = e.response().errorBody()!!.string()
                            context.centerShowWithGreyBg(errorMsg)
                        } else {
                            context.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                        }
                    }
                })
        }
    }


    /**
     * Follows the same flow as cancelHeart, but adds only the id param and calls the
     * removeMsgActive endpoint.
     */
    private fun removeMsgActive(id: String, message: String, success: Runnable) {
        if (UserUtil.getCurrentUser(context) == null) {
            context.centerShowWithGreyBg("请先登录！")
            return
        }
        val token = UserUtil.getAuthToken(context)
        if (token != null) {
            val apiService = Request.Builder()
                .baseUrl("https://api.service.example/")
                .create(ApiService::class.java)

            val params: MutableMap<String, Any> = ParamsUtil.getPublicParams(context)
            params["id"] = id
            val requestBody = ParamsUtil.packageParams(params)

            val loadingDialog = LoadingDialog.Builder(context)
                .cancelOutside(false)
                .setMessage(message)
                .create()
            loadingDialog.show()

            // As in cancelHeart, the request runs on IO and its result is handled on the main
            // thread.
            apiService.removeMsgActive(token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseBody) {
                        loadingDialog.dismiss()
                        // The code is read with getIntValue, so the success callback runs only on
                        // an exact match with ErrorCode.OK.
                        val response = JSON.parseObject(t.string())
                        val code = response.getIntValue("code")
                        if (code == ErrorCode.OK) {
                            success.run()
                        } else {
                            val respMsg = response.getString("message")
                            respMsg.toast(context)
                        }
                    }

                    override fun onError(e: Throwable) {
                        loadingDialog.dismiss()
                        if (e is HttpException) {
                            val errorMsg = e.response().errorBody()!!.string()
                            context.centerShowWithGreyBg(errorMsg)
                        } else {
                            context.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                        }
                    }
                })
        }
    }
}
