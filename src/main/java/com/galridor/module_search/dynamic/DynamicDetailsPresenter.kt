/*
 * Drives the dynamic-details screen. Each of the three request-sending methods reads the context
 * from the attached view and returns early if there is none. It then passes the model a listener
 * whose callbacks update the view. Inside the callbacks the view is read again with safe calls, so
 * they do nothing if view is null when the response arrives. checkUserInfo sends no request: it
 * checks the local user's state and routes to a profile page.
 */
package com.galridor.module_search.dynamic

import android.text.TextUtils

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.galridor.module_base.activity.BaseMVPPresenter
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_search.bean.DynamicDetailsReplyBean

class DynamicDetailsPresenter : BaseMVPPresenter<DynamicDetailsContract.IDynamicDetailsView, DynamicDetailsModel>(), DynamicDetailsContract.IDynamicDetailsPresenter {
    override fun createModel(): DynamicDetailsModel {
        return DynamicDetailsModel()
    }

    override fun initData() {
        view?.setDetailsView()
    }

    override fun getReplyListData(pageIndex: Int, dynamicId: Int) {
        val context = view?.getContext() ?: return
        model?.getDynamicReplyList(context, pageIndex, dynamicId, object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // An empty body is treated as no replies, so the view gets an empty list instead
                // of the body being parsed.
                if (TextUtils.isEmpty(data)) {
                    view?.updateReplyList(arrayListOf())
                    return
                }
                // fastjson parses the body as a JSON array of reply beans. If the parse yields
                // null, the view is not updated at all.
                val replyList = JSON.parseArray(data, DynamicDetailsReplyBean::class.java)
                replyList?.let { list ->
                    view?.updateReplyList(list)
                }
            }

            override fun onRequestError(code: Int?) {
                view?.setRequestError()
            }
        })
    }

    override fun sendReply(replyContent: String, replyUserId: String, dynamicId: Int) {
        val context = view?.getContext() ?: return
        model?.dynamicReply(context, replyContent, replyUserId, dynamicId, object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                view?.addReplyData()
            }

            override fun onRequestError(code: Int?) {
                view?.loadingDialogDismiss()
            }
        })
    }

    override fun deleteDynamic(dynamicId: Int) {
        val context = view?.getContext() ?: return

        model?.deleteDynamic(context, dynamicId, object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                view?.showToast("删除动态成功")
                view?.deleteDynamic()
            }

            override fun onRequestError(code: Int?) {

            }
        })
    }

    override fun checkUserInfo(userId: String, gender: Int?) {
        val context = view?.getContext()
        // Navigation happens only for a user who passes both the audit check and the spouse-choice
        // check; otherwise the call does nothing. If the current user's gender matches the
        // target's, a message is shown instead of opening the profile.
        if (UserUtil.isAuditSuccessUser(context!!) && UserUtil.isChoosingSpouseSuccess(context)) {
            val homeUser = UserUtil.getCurrentUser(context)
            if (homeUser?.gender == gender) {
                centerShowWithGreyBg(context, "不可查看同性信息")
                return
            }
            ARouter.getInstance()
                .build("/module_home/userDetail")
                .withString("userId", userId)
                .navigation()
        }
    }
}
