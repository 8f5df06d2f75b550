/*
 * Builds and sends the network requests behind the dynamic-details screen. Each request method
 * creates a new RequestParamsUtil to describe the request, wraps it in a new RequestUtil and sends
 * it under a fixed tag. The caller's listener is passed straight through, so results and errors
 * reach the presenter only through that listener. getUserInfo makes no request and reads the
 * current user from UserUtil.
 */
package com.galridor.module_search.dynamic

import android.content.Context

import com.galridor.module_base.bean.User
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import java.util.SortedMap

class DynamicDetailsModel :  DynamicDetailsContract.IDynamicDetailsModel{
    override fun getDynamicReplyList(context: Context, pageIndex: Int, dynamicId: Int, listener: RequestUtil.IRequestListener) {
        val requestInfo = RequestParamsUtil(context).dynamicReplyList(pageIndex, dynamicId)
        val request = RequestUtil(context, requestInfo)
        request.sendRequest("dynamicReplyList", listener)
    }

    override fun dynamicReply(context: Context, replyContent: String, replyUserId: String, dynamicId: Int, param: RequestUtil.IRequestListener) {
        // The sorted map keeps the reply parameters in key order (content, dynamicId, type,
        // userId) before they are handed to RequestParamsUtil.dynamicReply. The type value is
        // fixed at 2 for every reply sent from here.
        val paramsMap: SortedMap<String, Any> = sortedMapOf()
        paramsMap["userId"] = replyUserId
        paramsMap["dynamicId"] = dynamicId
        paramsMap["content"] = replyContent
        paramsMap["type"] = 2

        val requestInfo = RequestParamsUtil(context).dynamicReply(paramsMap)
        val request = RequestUtil(context, requestInfo)
        request.sendRequest("dynamicReply", param)
    }

    override fun deleteDynamic(context: Context, dynamicId: Int, param: RequestUtil.IRequestListener) {
        val requestInfo = RequestParamsUtil(context).deleteDynamic(dynamicId)
        val request = RequestUtil(context, requestInfo)
        request.sendRequest("deleteDynamic", param)
    }

    override fun getUserInfo(context: Context): User {
        return UserUtil.getCurrentUser(context)!!
    }
}
