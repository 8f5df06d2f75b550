/*
 * Declares the view, model and presenter interfaces for the dynamic list: the presenter asks for a
 * page, the model sends the request, and the view gets either the parsed list or an error signal.
 */
package com.galridor.module_search.fragment

import android.content.Context

import com.galridor.module_base.util.RequestUtil
import com.galridor.module_search.bean.DynamicListBean

import io.reactivex.Observable

import okhttp3.ResponseBody

class DynamicContract {

    interface IDynamicView {

        /**
         * Nullable, because the presenter sends no request when no context is available.
         */
        fun getContext(): Context?

        //设置动态数据
        fun setDynamicData(dynamic: DynamicListBean)

        //动态数据接口返回失败
        fun setRequestError()

    }

    interface IDynamicModel {

        /**
         * 获取动态
         */
        fun getDynamicListData(context: Context, params: Observable<ResponseBody>, requestListener: RequestUtil.IRequestListener)

        /**
         * 获取当前登录用户id
         */
        fun getUserId(context: Context): String?

    }

    interface IDynamicPresenter {

        fun getDynamicList(pageIndex: Int)

    }

}
