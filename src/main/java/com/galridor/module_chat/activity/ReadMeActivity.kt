/*
 * Shows a paged, pull-to-refresh list of the users who viewed the current user's profile.
 * onRefreshData resets pageIndex to 1 and onLoadMoreData advances it; both call getReadMeListInfo.
 * Its success callback replaces or appends listData, sets the visibility of the empty and list
 * views, sets the no-more-data flag, and then notifies mAdapter. LookedMeAdapter holds a reference
 * to listData, so the list is changed in place and never reassigned. A user whose increaseStatus
 * is 0 gets no load-more listener and sees a grid of further viewers; tapping one opens a purchase
 * prompt.
 */
package com.galridor.module_chat.activity

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.dot.DotOnItemClickListener
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.IMRecordEnum
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.ImRecordListBean
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_chat.R
import com.galridor.module_chat.adapter.InterestedUserAdapter
import com.galridor.module_chat.adapter.LookedMeAdapter
import kotlinx.android.synthetic.main.activity_read_me.*
import java.util.ArrayList

class ReadMeActivity : BaseActivity() {

    /**
     * Created in initView. It is nullable, so the request callback reaches it through a safe call.
     */
    internal var mAdapter: LookedMeAdapter? = null
    var tvMsg : TextView ?= null

    // 分页，第几页
    private var pageIndex: Int = 1


    //items
    var listData = mutableListOf<ImRecordListBean>()

    /**
     * Sets process-wide default header and footer creators for every SmartRefreshLayout. They are
     * registered again each time this activity is constructed.
     */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.black, R.color.white)//全局设置主题颜色
            // Finish animations last 100 ms.
            ClassicsHeader(context).setFinishDuration(100)
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            //指定为经典Footer
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20F)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_read_me
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
          tvMsg = findViewById<TextView>(R.id.tvMsg)

        // 添加分割线
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be resolved.
        divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_line)!!)
        recyclerView.addItemDecoration(divider)

        recyclerView.itemAnimator = DefaultItemAnimator()

        // The adapter keeps this same listData instance, so the in-place edits in the callback
        // become visible after a notify call.
        mAdapter = LookedMeAdapter(this, R.layout.item_looked_me, listData)
        recyclerView.adapter = mAdapter

        // 内容不满一页时不加载更多
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        // 刷新数据
        refreshLayout.setOnRefreshListener {
            onRefreshData()
        }

        //未开通增值服务（increaseStatus为0）时不能加载更多
        var user = UserUtil.getCurrentUser(this)

        // A null user or any increaseStatus other than 0 attaches load-more. For example,
        // increaseStatus 1 attaches it, while 0 leaves pull-up with no listener.
        if (user?.increaseStatus == null || user?.increaseStatus != 0){
            // 加载更多
            refreshLayout.setOnLoadMoreListener {
                onLoadMoreData()
            }
        }


        // autoRefresh fires the refresh listener, so the first page arrives through onRefreshData.
        refreshLayout.autoRefresh()

            // 点击空布局重新加载
        read_empty_layout.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            onRefreshData()
        })
    }


    /**
     * 功能：获取看过我的人列表信息
     */
    private fun getReadMeListInfo(page : Int, isRefresh : Boolean) {
        // Requests one page of IM_LOOK_AT_ME records. The result is handled by the callback below.
        RequestUtil(this, RequestParamsUtil(this)
                .getImRecordListInfo(page, IMRecordEnum.IM_LOOK_AT_ME)).sendRequest("getLookMe", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // dataList holds the records shown in the list. unDataList holds the extra viewers
                // shown in the grid. A key that is missing or empty gives an empty list.
                var json = JSON.parseObject(data)
                var dataStr = json.getString("dataList")
                var unDataStr = json.getString("unDataList")

                var dataList: MutableList<ImRecordListBean>
                if (dataStr.isNullOrEmpty()){
                    dataList = ArrayList()
                }else{
                    dataList = JSON.parseArray(dataStr, ImRecordListBean::class.java) as MutableList<ImRecordListBean>
                }
                var unDataList : MutableList<ImRecordListBean>
                if (unDataStr.isNullOrEmpty()){
                    unDataList = ArrayList()
                }else{
                    unDataList = JSON.parseArray(unDataStr, ImRecordListBean::class.java) as MutableList<ImRecordListBean>
                }

                // 不足一页时没有更多数据
                if (dataList.size== 0 || dataList.size < RequestParamsUtil.pageSize) {
                    // A page shorter than pageSize ends paging. If pageSize were 20, a page of 19
                    // items disables load-more, and a page of 20 leaves it enabled.
                    refreshLayout.setNoMoreData(true)
                }

                // 刷新时替换列表数据
                if (isRefresh){
                    //处理显示/隐藏逻辑
                    if (dataList.size == 0) {
                        // On an empty refresh, listData is not cleared; its old items stay in the
                        // list but the list is hidden.
                        read_empty_layout.setVisibility(View.VISIBLE)
                        if (tvMsg != null)
                            tvMsg?.text = "暂无数据"
                        recyclerView.setVisibility(View.GONE)
                    } else {
                        read_empty_layout.setVisibility(View.GONE)
                        recyclerView.setVisibility(View.VISIBLE)
                        listData.clear()
                        listData.addAll(dataList)
                    }

                    // The user is read again here, so the grid decision uses the increaseStatus
                    // current when the response arrives.
                    var user = UserUtil.getCurrentUser(this@ReadMeActivity)

                    // The grid appears only when increaseStatus is exactly 0 and there are hidden
                    // viewers.
                    if (unDataList.isNotEmpty() && (user?.increaseStatus != null && user?.increaseStatus == 0)){
                        llInterestedUser.visibility = View.VISIBLE
                        // With 3 hidden viewers, the tip text contains the count 3.
                        tvTips.text = "还有其他"+unDataList.size+"位用户，对您感兴趣查看了您"
                        gridview.adapter = InterestedUserAdapter(this@ReadMeActivity,unDataList)
                        gridview.onItemClickListener = DotOnItemClickListener.getDotOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->

                            if (!FastClickUtil.isFastClick()) {
                                // The FastClickUtil check above keeps a rapid double tap from
                                // stacking two dialogs.
                                val promptDialog = PromptDialog()
                                // With the dialog non-cancelable, only its two buttons can close
                                // it.
                                promptDialog.setCancelable(false)
                                promptDialog.message = "此功能为增值服务，您还未开通"
                                promptDialog.cancel = "放弃"
                                promptDialog.confirm = "购买增值服务"
                                promptDialog.setCancelClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        promptDialog.dismiss()
                                    }
                                })
                                promptDialog.setConfirmClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // Opens the value-added service page, then closes the
                                        // prompt.
                                        ARouter.getInstance().build("/module_mine/incrementService").navigation()
                                        promptDialog.dismiss()
                                    }
                                })
                                promptDialog.show(supportFragmentManager, "increment")
                            }
                        })
                    }

                    refreshLayout.finishRefresh(true)
                }else{
                    // Appends at the end of the list. pageIndex has already been advanced by
                    // onLoadMoreData.
                    listData.addAll(listData.size,dataList)
                    refreshLayout.finishLoadMore(true)
                }

                // Runs after both refresh and load-more, including an empty refresh, and redraws
                // the whole list.
                mAdapter?.notifyDataSetChanged()
            }

            // A failed load-more steps pageIndex back, so the next attempt asks for the same page again.
            override fun onRequestError(code: Int?) {
                if (isRefresh){
                    refreshLayout.finishRefresh(false)
                }else{
                    // The rollback happens only while pageIndex still equals the failed page. For
                    // example, if a refresh reset pageIndex to 1 while page 3 was failing, 1 ≠ 3,
                    // so pageIndex is left unchanged.
                    if (pageIndex == page) pageIndex--
                    refreshLayout.finishLoadMore(false)
                }
            }
        })
    }

    /**
     * 功能：刷新重新获取数据
     * 逻辑：所有的pageIndex重置
     */
    private fun onRefreshData() {
        // Starting again from page 1 lets the success callback replace listData instead of
        // appending to it.
        pageIndex = 1
        getReadMeListInfo(pageIndex, true)
    }

    /**
     * 功能：加载更多
     * 逻辑：pageIndex + 1
     */
    private fun onLoadMoreData() {
        // pageIndex is advanced before the request is sent; onRequestError steps it back if the
        // load fails.
        pageIndex++
        getReadMeListInfo(pageIndex, false)
    }


}
