/*
 * Implements the model by handing the prepared request observable to RequestUtil under the
 * "getDynamicList" name, and by reading the id from the stored current user.
 */
package com.galridor.module_search.fragment

import android.content.Context

import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil

import io.reactivex.Observable

import okhttp3.ResponseBody

class DynamicModel: DynamicContract.IDynamicModel {

    override fun getDynamicListData(
        context: Context,
        params: Observable<ResponseBody>,
        requestListener: RequestUtil.IRequestListener
    ) {
        val requestUtil = RequestUtil(context, params)
        // The outcome reaches the caller only through requestListener, since this method returns
        // nothing.
        requestUtil.sendRequest("getDynamicList", requestListener)
    }

    override fun getUserId(context: Context): String? {
        val user = UserUtil.getCurrentUser(context)
        return user?.userId
    }

}
