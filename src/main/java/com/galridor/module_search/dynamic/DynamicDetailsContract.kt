/*
 * Defines the three roles of the dynamic-details screen. The presenter takes user actions and asks
 * the model to send the matching network request. The model returns results only through the
 * RequestUtil listener it is given, so they arrive asynchronously. The presenter then reports them
 * back through the view's callbacks.
 */
package com.galridor.module_search.dynamic

import android.content.Context

import com.galridor.module_base.bean.User
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_search.bean.DynamicDetailsReplyBean

class DynamicDetailsContract {
    interface IDynamicDetailsView {
        fun getContext(): Context?

        fun setDetailsView()

        /**
         * Receives the parsed replies for one page. An empty list is passed when the response body
         * is empty.
         */
        fun updateReplyList(replyListData: MutableList<DynamicDetailsReplyBean>)

        fun setRequestError()

        fun showToast(message: String)

        fun loadingDialogDismiss()

        fun addReplyData()

        fun deleteDynamic()
    }

    interface IDynamicDetailsModel {
        fun getDynamicReplyList(context: Context, pageIndex: Int, dynamicId: Int, listener: RequestUtil.IRequestListener)

        fun dynamicReply(context: Context, replyContent: String, replyUserId: String, dynamicId: Int, param: RequestUtil.IRequestListener)

        fun deleteDynamic(context: Context, dynamicId: Int, param: RequestUtil.IRequestListener)

        fun getUserInfo(context: Context): User
    }

    interface IDynamicDetailsPresenter {
        fun getReplyListData(pageIndex: Int, dynamicId: Int)

        fun sendReply(replyContent: String, replyUserId: String, dynamicId: Int)

        fun deleteDynamic(dynamicId: Int)

        fun checkUserInfo(userId: String, gender: Int?)
    }
}
