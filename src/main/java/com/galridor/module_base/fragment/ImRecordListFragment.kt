/*
 * Shows a paged list of IM records of one IMRecordEnum type, filled through RequestUtil into the
 * adapter passed to the constructor, with pull-to-refresh and load-more from SmartRefreshLayout.
 * initView wires the views and calls autoRefresh, whose listener loads page 1; load-more raises
 * pageIndex and asks for the next page. Replies replace or extend listData, which item clicks read
 * to open a user's detail page. pageIndex, listData and isFinish are shared between the request
 * callbacks and the lifecycle.
 */
package com.galridor.module_base.fragment

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.selector.util.ScreenUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.IMRecordEnum
import com.galridor.module_base.R
import com.galridor.module_base.bean.ImRecordListBean
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.RequestUtil

class ImRecordListFragment() : BaseFragment() {
    /**
     * Both fields are set only by the two-argument constructor; the empty constructor leaves them
     * unset, which initLayout tests for mAdapter.
     */
    lateinit var imRecordEnum: Enum<IMRecordEnum>
    lateinit var mAdapter: BaseAdapter<ImRecordListBean>

    constructor(imRecordEnum: Enum<IMRecordEnum>, mAdapter: BaseAdapter<ImRecordListBean>) : this() {
        this.imRecordEnum = imRecordEnum
        this.mAdapter = mAdapter
    }

    /**
     * Set in onDestroy and read by the request callbacks to drop late responses.
     */
    var isFinish = false
    /**
     * Page last asked for, starting at 1: a refresh resets it, and a load-more raises it before
     * the request.
     */
    var pageIndex = 1
    /**
     * Item clicks index into this list by adapter position.
     */
    var listData: MutableList<ImRecordListBean> = ArrayList()

    /**
     * These creators are static on SmartRefreshLayout, so each new instance resets the default
     * header and footer for every refresh layout built afterwards.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.white, R.color.black)
            ClassicsHeader(context).setFinishDuration(100)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20f)
        }
    }


    override fun initLayout(): Int {
        // The copy the system restores when the screen is recreated has no adapter; it builds no
        // view, and the screen's own tab switch replaces it.
        return if (::mAdapter.isInitialized) R.layout.fragment_im_message_list else 0
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_message_list).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_message_list).itemAnimator = DefaultItemAnimator()

        // Only the two letter-record types get a 60 dp top margin; new FrameLayout params are
        // built from the current ones and assigned back.
        if (imRecordEnum == IMRecordEnum.IM_SEND_LETTER_RECORD || imRecordEnum == IMRecordEnum.IM_RECEIVER_LETTER_RECORD) {
            val refreshLayoutParams = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).layoutParams
            val layoutParams = FrameLayout.LayoutParams(refreshLayoutParams)
            layoutParams.topMargin = ScreenUtil.dp2px(activity!!, 60f)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).layoutParams = layoutParams
        }

        //不满一页不允许上拉加载
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMoreWhenContentNotFull(false)
        //刷新数据接口
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { onRefreshData() }
        //加载更多数据
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            onLoadMoreData()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_message_list).adapter = mAdapter
        requireView().findViewById<View>(R.id.empty_layout).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            onRefreshData()
        })
        // autoRefresh fires the refresh listener set above, which loads page 1, so the adapter and
        // listeners are in place before it.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()

        mAdapter.setOnItemClickListener(object : BaseAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                ARouter.getInstance().build("/module_home/userDetail").withString("userId", listData[position].user?.userId).navigation()
            }
        })
    }

    private fun getImRecordListInfo(pageIndex: Int, isRefresh: Boolean) {
        // The pageIndex parameter shadows the field, so the callbacks still know which page was
        // asked for after the field moves on.
        RequestUtil(activity!!, RequestParamsUtil(activity!!).getImRecordListInfo(pageIndex, imRecordEnum))
            .sendRequest("getSendLetterRecord", object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(data: String) {
                    // Once the fragment or its view is destroyed a late response is dropped,
                    // because requireView() would throw without a view.
                    if (isFinish || view == null)
                        return
                    // An empty body counts as an empty page; otherwise the body is parsed as a
                    // JSON array of rows.
                    val listBeans = if (TextUtils.isEmpty(data))
                        mutableListOf<ImRecordListBean>()
                    else
                        JSON.parseArray(data, ImRecordListBean::class.java)

                    // A short page marks the end of the list: with a page size of 10, a reply of 7
                    // rows turns off further load-more.
                    if (listBeans.size == 0 || listBeans.size < RequestParamsUtil.pageSize) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                    }
                    if (isRefresh) {
                        // An empty refresh swaps the list for the empty layout and its message.
                        if (listBeans.size == 0) {
                            requireView().findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tvMsg).text = "暂无数据"
                            requireView().findViewById<RecyclerView>(R.id.rv_message_list).visibility = View.GONE
                        } else {
                            requireView().findViewById<View>(R.id.empty_layout).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv_message_list).visibility = View.VISIBLE
                            // A refresh replaces all rows and hands the whole list to the adapter.
                            listData.clear()
                            listData.addAll(listBeans)
                            mAdapter.addListData(listData, true)
                        }
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
                    } else {
                        // Load-more appends to listData only; the adapter is redrawn by the
                        // notifyDataSetChanged below.
                        listData.addAll(listData.size, listBeans)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
                    }
                    mAdapter.notifyDataSetChanged()
                }

                // Failure ends the spinner; a failed load-more steps pageIndex back so the next
                // pull asks for the same page again.
                override fun onRequestError(code: Int?) {
                    // The step back applies only if the field still holds this page: a failed page
                    // 3 leaves 2, but after a refresh reset to 1 it stays 1. It runs even once the
                    // fragment is destroyed.
                    if (!isRefresh && this@ImRecordListFragment.pageIndex == pageIndex)
                        this@ImRecordListFragment.pageIndex -= 1
                    if (isFinish || view == null)
                        return
                    if (isRefresh)
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    else
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
            })
    }

    private fun onRefreshData() {
        pageIndex = 1
        getImRecordListInfo(pageIndex, true)
    }

    private fun onLoadMoreData() {
        pageIndex += 1
        getImRecordListInfo(pageIndex, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Set in onDestroy rather than onDestroyView; a response arriving between the two is
        // dropped by the view check in the callbacks.
        isFinish = true
    }
}
