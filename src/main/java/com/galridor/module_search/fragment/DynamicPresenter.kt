/*
 * Loads one page of dynamic data for the attached view: it builds request parameters from the
 * view's context, lets the model send them, parses the JSON reply with fastjson and passes the
 * bean or an error back to the view.
 */
package com.galridor.module_search.fragment

import android.text.TextUtils

import com.alibaba.fastjson.JSON
import com.galridor.module_base.activity.BaseMVPPresenter
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_search.bean.DynamicListBean

class DynamicPresenter: BaseMVPPresenter<DynamicContract.IDynamicView, DynamicModel>(), DynamicContract.IDynamicPresenter {

    override fun createModel(): DynamicModel {
        return DynamicModel()
    }

    override fun initData() {

    }

    override fun getDynamicList(pageIndex: Int) {
        // Without an attached view or context, the call returns and sends no request.
        val context = view?.getContext() ?: return
        val params = RequestParamsUtil(context).getDynamicList(pageIndex, "")
        model?.getDynamicListData(context, params, object :RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // An empty reply is dropped, so the view is called with neither setDynamicData nor
                // setRequestError.
                if (TextUtils.isEmpty(data)) {
                    return
                }
                val dynamicListBean = JSON.parseObject(data, DynamicListBean::class.java)
                // When parsing yields null, the view is not notified either.
                if (dynamicListBean != null) {
                    view?.setDynamicData(dynamicListBean)
                }
            }
            override fun onRequestError(integer: Int?) {
                view?.setRequestError()
            }
        })
    }

}
