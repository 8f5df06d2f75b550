/*
 * Lists blocked users and lets each row lift its block through the server. convert fills a row
 * from the Blacklist entry at its position and wires that row's delete button to deleteBlackList
 * with the same position. deleteBlackList shows a loading dialog and sends the request off the
 * main thread. On a success code it drops the entry and refreshes the list; a failure shows a
 * toast or a centered message. The shared mDialog field links the start of a request to the
 * callbacks that close its dialog.
 */
package com.galridor.module_mine.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.toast
import com.hzy.views.loading.LoadingDialog
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.Blacklist
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.recyclerview.holder.BaseHolder
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Date

import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class BlackListAdapter(context: Context, resLayout: Int, data: List<Blacklist>) :
    BaseAdapter<Blacklist>(context, resLayout, data) {
    /**
     * Kept from the constructor so convert and deleteBlackList can reach them; data is read by
     * index, so any position used must stay below its size.
     */
    var context: Context = context
    val data = data

    /**
     * Avatar and block time are set only when present; a missing avatar clears the reused row's
     * image, while a reused row can keep the previous user's time.
     */
    override fun convert(holder: BaseHolder, position: Int) {
        val blacklist = data[position]
        val avatarUrl = blacklist.avatarUrl
        if (avatarUrl != null)
            GlideUtil.loadImage(
                context,
                avatarUrl,
                holder.itemView.findViewById<ImageView>(R.id.ivAvatar)
            )
        else
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar).setImageDrawable(null)

        holder.itemView.findViewById<TextView>(R.id.tvName).text = blacklist.nickname
        val time = blacklist.gmtCreate
        if (time != null) {
            val timeLong = time.toLong()
            // gmtCreate is passed to Date as epoch milliseconds and shown to the minute, as
            // year-month-day hour:minute in the device's default time zone.
            holder.itemView.findViewById<TextView>(R.id.tvPullBlackTime).text =
                "您于${SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(blacklist.gmtCreate!!))}拉黑Ta"
        }
        // The position is captured when the row is bound and can go stale when rows move. A
        // successful delete calls notifyDataSetChanged, which rebinds every row and so rewires
        // these listeners with fresh positions.
        holder.itemView.findViewById<TextView>(R.id.tvDeleteBlacklist).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            deleteBlackList(position)
        })
    }

    /**
     * Holds the dialog of the latest delete request so the response callbacks, which run later on
     * the main thread, can dismiss it.
     */
    private var mDialog: LoadingDialog? = null
    @SuppressLint("CheckResult")
    private fun deleteBlackList(position: Int) {
        val authToken = UserUtil.getAuthToken(context)
        // Without a stored auth token nothing happens: no dialog is shown and no request is sent.
        if (authToken != null) {
            // cancelOutside(false) keeps the dialog up on outside taps until the request ends.
            mDialog = LoadingDialog.Builder(context)
                .cancelOutside(false)
                .setMessage("删除中...")
                .create()
            mDialog?.show()
            val service =
                Request.Builder()
                    .baseUrl("https://api.service.example/").create(ApiService::class.java)
            val param =
                ParamsUtil.getPublicParams(context)
            param.put("activeValue",0)//激活数值：0取消拉黑操作
            param.put("type", 4)//用户更新类型：4黑名单
            //被拉黑的userId
            param.put("userId", data[position].userId.toString())

            val packageParams = ParamsUtil.packageParams(param)
            // Network work runs on the io scheduler and the callbacks run on the Android main
            // thread, so they can touch the dialog and the adapter directly.
            service.active(authToken!!, packageParams)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: ResponseBody) {
                        // onNext and onError each dismiss the dialog first, so it closes whatever
                        // the outcome.
                        mDialog?.dismiss()
                        val parseObject = JSON.parseObject(t.string())
                        // Only a code equal to ErrorCode.OK removes the row and shows the success
                        // message; any other code shows the server's message and leaves the list
                        // as is.
                        if (parseObject.getIntValue("code") == ErrorCode.OK) {
                            deletePositionData(position)
                            notifyDataSetChanged()
                            context.centerShowWithGreyBg("删除成功")
                        } else {
                            toast(parseObject.getString("message"), context)
                        }
                    }

                    override fun onError(e: Throwable) {
                        mDialog?.dismiss()
                        if (e is HttpException) {
                            // For an HTTP error status the raw error body text is shown as it is;
                            // any other failure is reported as a lost network connection.
                            context.centerShowWithGreyBg(e.response().errorBody()?.string()!!)
                        } else {
                            context.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                        }
                    }
                })
        }
    }
}
