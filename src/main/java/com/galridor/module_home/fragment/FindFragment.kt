/*
 * Groups the fields of one user picture as a web address plus a video flag.
 */
package com.galridor.module_home.fragment

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.hzy.utils.AppUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.galridor.module_base.fragment.BaseFragment
import com.galridor.module_base.recyclerview.ItemDecoration
import com.galridor.module_base.recyclerview.MyLinearLayoutManager
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_home.R
import com.galridor.module_home.adapter.SpecialColumnAdapter
import com.galridor.module_home.bean.SpecialColumnBean

class FindFragment : BaseFragment() {

    /**
     * Holds the current rows, including the appended blank entry, and is the same list object
     * handed to the adapter.
     */
    var listData: MutableList<SpecialColumnBean.ListBean> = mutableListOf()
    /**
     * Assigned only after a successful parse, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: SpecialColumnAdapter


    override fun initLayout(): Int {
        return R.layout.fragment_find
    }

    override fun initView() {
        val layoutParams = requireView().findViewById<View>(R.id.fakeStatusBar)
            .layoutParams as LinearLayout.LayoutParams
        // Makes the spacer exactly as tall as the system status bar, so the content starts below
        // it.
        layoutParams.height = AppUtil.getStatusBarHeight(requireActivity())
        // Reassigning the params is what applies the new height.
        requireView().findViewById<View>(R.id.fakeStatusBar).layoutParams = layoutParams

        requireView().findViewById<RecyclerView>(R.id.rv_find_user)
            .layoutManager = MyLinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_find_user).addItemDecoration(
            ItemDecoration(
                LinearLayoutManager.VERTICAL,
                resources.getColor(R.color.black),
                20
            )
        )
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        // Load-more is switched off here and again below, so the list only ever reloads as a
        // whole.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMoreWhenContentNotFull(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { onRefreshData() }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
    }

    private fun getSpecialColumnData() {
        RequestUtil(
            requireActivity(),
            RequestParamsUtil(requireActivity()).getSpecialColumnData()
        ).sendRequest("getSpecialColumnData", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // The response can arrive after the view is destroyed, and returning early avoids
                // touching a missing layout.
                val root = view ?: return
                root.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh(true)

                // A null or empty body stops the refresh but keeps the rows already shown.
                if (TextUtils.isEmpty(data)) {
                    return
                }
                val mBean = JSON.parseObject(data, SpecialColumnBean::class.java)
                // A missing list also keeps the previous adapter and rows unchanged.
                if (mBean.list == null) {
                    return
                }
                // Replaces the old rows rather than merging with them.
                listData = mBean.list
                // Adds one default entry, so 5 parsed entries give 6 rows.
                listData.add(SpecialColumnBean.ListBean())
                // Builds a fresh adapter on every successful refresh instead of updating the
                // existing one.
                mAdapter = SpecialColumnAdapter(requireActivity(), R.layout.item_special_column_data, listData)
                requireView().findViewById<RecyclerView>(R.id.rv_find_user).adapter = mAdapter
            }

            // The error code is ignored, and only the refresh indicator is stopped.
            override fun onRequestError(code: Int?) {
                view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    ?.finishRefresh(true)
            }
        })
    }

    private fun onRefreshData() {
        // Visitor logins never send the request, and the refresh is ended at once so the indicator
        // does not keep spinning.
        if (!UserUtil.isVisitorLogin()) {
            getSpecialColumnData()
        } else {
            view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(true)
        }
    }

    /**
     * Runs at construction, before initView inflates the layout, so the static creator applies to
     * every SmartRefreshLayout created afterwards.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.black, R.color.white)
            // The header finishes its completion animation in 100 milliseconds.
            ClassicsHeader(context).setFinishDuration(100)
        }
    }
}
