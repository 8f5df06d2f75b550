/*
 * Shows a paged list of dynamic messages with pull-to-refresh and load-more, and opens a message's
 * dynamic in a details screen on tap. A refresh or load-more sets pageIndex and isRefresh first.
 * getMessageList then requests that page, and success goes to updateMessageList, which either
 * replaces or appends. Failures go to setRequestError, which also rolls back the page counter. A
 * tap fetches the dynamic's details behind a loading dialog and launches DynamicDetailsActivity
 * with the parsed bean.
 */
package com.galridor.module_search.dynamic

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.utils.AppUtil
import com.hzy.views.loading.LoadingDialog
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.recyclerview.ItemDecoration
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_search.R
import com.galridor.module_search.adapter.DynamicMessageAdapter
import com.galridor.module_search.bean.DynamicListBean
import com.galridor.module_search.bean.DynamicMessageBean

import kotlinx.android.synthetic.main.activity_dynamic_message.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicMessageActivity : BaseActivity() {

    /**
     * Stays null until the first successful refresh builds it in setMessageView, so the later `?.`
     * calls do nothing before then.
     */
    var mAdapter: DynamicMessageAdapter? = null
    var pageIndex: Int = 1
    /**
     * Chooses in every response handler whether the result replaces the list and finishes a
     * refresh, or appends and finishes a load-more.
     */
    var isRefresh = true
    /**
     * The adapter is built from this same list object, so refreshes refill it in place instead of
     * replacing it.
     */
    var messageDataList: MutableList<DynamicMessageBean> = ArrayList()

    /*
   * 初始化下拉刷新头部和加载更多 footer
   */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.black, R.color.white)//全局设置主题颜色
            ClassicsHeader(context).setFinishDuration(100)
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            //指定为经典Footer
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20f)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_dynamic_message
    }

    override fun initView(savedInstanceState: Bundle?) {

        EventBus.getDefault().register(this)

        //适配刘海屏 增大高度
        val params: RelativeLayout.LayoutParams = fakeStatusBar.layoutParams as RelativeLayout.LayoutParams
        params.height = AppUtil.getStatusBarHeight(this)
        fakeStatusBar.layoutParams = params

        refreshLayout.autoRefresh()
        // Load-more stays off while the items do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        //下拉刷新
        refreshLayout.setOnRefreshListener {
            onRefreshData()
        }

        //加载更多
        refreshLayout.setOnLoadMoreListener {
            onLoadMoreData()
        }

    }

    //上拉加载
    private fun onLoadMoreData() {
        // The page is advanced before the request; setRequestError steps it back if the request
        // fails.
        pageIndex++
        isRefresh = false
        getMessageList(pageIndex)
    }

    //下拉刷新
    private fun onRefreshData() {
        // Always restarts from page 1, so the response replaces the whole list.
        pageIndex = 1
        isRefresh = true
        getMessageList(pageIndex)
    }

    /*
    * 获取动态消息列表
    */
    private fun getMessageList(pageIndex: Int) {

        val dynamicMessageListData = RequestParamsUtil(this).dynamicMessageList(pageIndex)
        RequestUtil(this, dynamicMessageListData).sendRequest("dynamicMessageList", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // An empty body on refresh shows the empty view and ends the refresh as failed. On
                // load-more it falls through to parsing, and a null parse result becomes an empty
                // list.
                if (isRefresh && data.isEmpty()) {
                    setEmptyView()
                    setRequestError()
                } else {
                    val dynamicMessageList = JSON.parseArray(data, DynamicMessageBean::class.java)
                    updateMessageList(dynamicMessageList ?: ArrayList())
                }
            }

            override fun onRequestError(integer: Int?) {
                setRequestError()
            }
        })
    }

    /**
     * Marks the refresh or load-more as failed. For load-more it also undoes the increment, so a
     * retry asks for the same page: at page 2, a load-more moves to 3, and a failure returns to 2.
     */
    private fun setRequestError() {
        if (isRefresh) {
            refreshLayout.finishRefresh(false)
        } else {
            pageIndex--
            refreshLayout.finishLoadMore(false)
        }
    }

    /*
    * 更新消息列表
    */
    fun updateMessageList(messageListData: List<DynamicMessageBean>) {
        // On refresh the list is cleared and refilled. The adapter is created only the first time,
        // and later refreshes just notify it.
        if (isRefresh) {
            messageDataList.clear()
            messageDataList.addAll(messageListData)
            refreshLayout.finishRefresh(true)
            if (mAdapter == null) {
                setMessageView(messageDataList)
            }
            mAdapter?.notifyDataSetChanged()
        } else {
            // A short page marks the end, for example 4 items when pageSize is 10, so load-more
            // stops.
            if (messageListData.size < RequestParamsUtil.pageSize) {
                refreshLayout.setNoMoreData(true)
            }
            mAdapter?.addListData(messageListData, false)
            refreshLayout.finishLoadMore(true)
        }
        // The listener is attached after each update. The tapped position indexes messageDataList,
        // and a missing dynamic gives a null id.
        mAdapter?.setOnItemClickListener(object : DynamicMessageAdapter.OnItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                //防止快速点击
                if (!FastClickUtil.isFastClick()) {
                    val dynamic = messageDataList[position].dynamic
                    val getDynamicId = dynamic?.dynamicId
                    getDynamicDetailsData(getDynamicId) //跳转动态详情
                }
            }
        })
    }

    /*
    *展示消息列表
    * */
    private fun setMessageView(messageDataList: MutableList<DynamicMessageBean>) {
        // Switches between the list and the empty view before the adapter and vertical divider are
        // installed.
        if (messageDataList.size > 0) {
            empty_view.visibility = View.GONE
            refreshLayout.visibility = View.VISIBLE
        } else {
            setEmptyView()
        }
        mAdapter = DynamicMessageAdapter(this,R.layout.item_dynamic_message_view,messageDataList)
        rv_dynamic_message_list.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)
        rv_dynamic_message_list.adapter = mAdapter
        rv_dynamic_message_list.addItemDecoration(ItemDecoration(LinearLayoutManager.VERTICAL, resources.getColor(R.color.color_e5e5e5, null),2))
    }

    //获取动态详细信息
    private fun getDynamicDetailsData(dynamicId: Int?) {
        // The dialog cannot be closed by touching outside; each response path dismisses it.
        val dialogs =
            LoadingDialog.Builder(this@DynamicMessageActivity).cancelOutside(false)
                .create()
        dialogs.show()
        if (dynamicId != null) {
            val dynamicDetailsData = RequestParamsUtil(this@DynamicMessageActivity).dynamicDetailsData(dynamicId)
            dynamicDetailsData?.let { RequestUtil(this@DynamicMessageActivity, it).sendRequest("getDynamicDetails", object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(data: String) {
                    if (data.isEmpty()) {
                        dialogs.dismiss()
                        return
                    }
                    // The details body is parsed as one DynamicListBean.ListBean and passed to the
                    // details screen with its launch flags.
                    val dynamicDetailsBean = JSON.parseObject(data, DynamicListBean.ListBean::class.java)
                    dialogs.dismiss()
                    DynamicDetailsActivity.launch(dynamicDetailsBean, isAutoRefresh = true, isNeedUpdate = false, isNeedMore = true)
                }
                override fun onRequestError(integer: Int?) {
                    dialogs.dismiss()
                }
            })
            }
        }
    }

    //空数据页面
    fun setEmptyView() {
        empty_view.visibility = View.VISIBLE
        refreshLayout.visibility = View.GONE
        tvMsg.text = "暂无消息"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventType) {

        }
    }

    companion object {
        //跳转到该页面
        fun launch() {
            // Opens this screen by its router path.
            ARouter.getInstance().build("/module_search/dynamic_message").navigation()
        }
    }

}
