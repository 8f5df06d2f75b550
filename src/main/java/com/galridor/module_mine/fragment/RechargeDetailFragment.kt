/*
 * Shows a paged list of recharge records under a total-spend line, driven by the pull-to-refresh
 * and load-more gestures of a SmartRefreshLayout. initView binds the views and calls
 * initRecyclerView, which installs the adapter and listeners and starts an automatic refresh.
 * onRefreshData fetches page 1 and fills the list from scratch, while onLoadMoreData fetches the
 * next page and adds it. Both share pageIndex, pageSize and the CompositeDisposable, parse the raw
 * response body with fastjson on the main thread, and report failures through a toast or a
 * centered message.
 */
package com.galridor.module_mine.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.utils.toast
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.TransctionRecordInfo
import com.galridor.module_base.fragment.BaseFragment
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.TransactionRecordAdapter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class RechargeDetailFragment : BaseFragment() {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: TransactionRecordAdapter
    /**
     * One-based number of the page most recently requested; onRefreshData sets it back to 1 and
     * onLoadMoreData increments it.
     */
    private var pageIndex = 1
    /**
     * Sent with every request and also compared with the number of records a load-more returns to
     * decide whether more pages exist; only onRefreshData writes it, setting it back to 20.
     */
    private var pageSize = 20
    private lateinit var emptyLayout: LinearLayout
    private lateinit var ivEmptyIcon: ImageView
    private lateinit var msg: TextView
    /**
     * Collects every request subscription in onSubscribe so onDestroyView can cancel requests
     * still in flight before their callbacks touch views that are gone.
     */
    private val disposables = CompositeDisposable()

    /**
     * Registers header and footer creators on SmartRefreshLayout's global defaults, so they affect
     * every SmartRefreshLayout created afterwards; the registration is repeated each time this
     * fragment is constructed.
     */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.black, R.color.white) //全局设置主题颜色
            // The header and the footer both use a finish duration of 100 ms.
            ClassicsHeader(context).setFinishDuration(100) //指定为经典Header
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20f) //指定为经典Footer
        }
    }

    override fun initLayout(): Int {
        return R.layout.fragment_recharge_detail
    }

    override fun initView() {
        // These non-null assertions require the fragment's view to be inflated already; called any
        // earlier, initView throws.
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)!!
        emptyLayout = view?.findViewById<LinearLayout>(R.id.empty_layout)!!
        ivEmptyIcon = view?.findViewById<ImageView>(R.id.ivEmptyIcon)!!
        // The message text is looked up inside the empty-state layout, not the whole fragment
        // view.
        msg = emptyLayout.findViewById(R.id.tvMsg)
        initRecyclerView()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        refreshLayout.autoRefresh()
        // While the first page doesn't fill the screen, load-more stays off, so a short list never
        // fires onLoadMoreData by itself.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                onRefreshData(refreshlayout)
            }
        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                onLoadMoreData(refreshlayout)
            }
        })
        // The adapter starts empty and is filled only by the two request callbacks; activity!!
        // requires the fragment to be attached.
        mAdapter = TransactionRecordAdapter(activity!!, R.layout.item_transaction_record, ArrayList<TransctionRecordInfo>())
        recyclerView.adapter = mAdapter
        // Tapping the empty-state placeholder runs the same refresh as a pull-down gesture.
        emptyLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            onRefreshData(refreshLayout)
        }))
    }

    private fun onRefreshData(refreshlayout: RefreshLayout) {
        // With no auth token the method returns before any request is sent, and pageIndex is left
        // unchanged.
        val token: String = UserUtil.getAuthToken(activity!!) ?: return
        pageIndex = 1
        pageSize = 20
        // A new ApiService is built on every call.
        val apiService = Request.Builder().baseUrl("https://api.recharge.example/").create(ApiService::class.java)
        val publicParams = ParamsUtil.getPublicParams(activity!!)
        publicParams["pageIndex"] = pageIndex
        publicParams["pageSize"] = pageSize
        // The page values must be put into publicParams before this packing step so they are part
        // of the request.
        val params = ParamsUtil.packageParams(publicParams)
        apiService.getRechargeRecord(token, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: ResponseBody) {
                        val result = t.string()
                        val jsonObject = JSON.parseObject(result)
                        if (jsonObject.getIntValue("code") == ErrorCode.OK) {
                            val data = jsonObject.getString("data")
                            // When the response has no data field, the total and the list are left
                            // as they were, but the refresh is still finished as successful.
                            if (data != null) {
                                val jsonObject1 = JSON.parseObject(data)
                                val consumeAmount = jsonObject1.getString("consumeAmount")
                                view!!.findViewById<TextView>(R.id.tvCostMoney).text =
                                        "总消费：$consumeAmount"
                                val orderList = jsonObject1.getString("orderList")
                                // An empty or missing orderList becomes an empty list, which then
                                // shows the empty-state placeholder.
                                val transactions: List<TransctionRecordInfo> = if (TextUtils.isEmpty(orderList)) {
                                    ArrayList()
                                } else {
                                    JSON.parseArray(orderList, TransctionRecordInfo::class.java)
                                }
                                // Passes true here and false in onLoadMoreData, which is the only
                                // difference in how the two paths hand records to the adapter.
                                mAdapter.addListData(transactions, true)
                                // Zero records show the placeholder layout, its icon and a
                                // message; any records hide the layout and icon again.
                                if (transactions.size == 0) {
                                    emptyLayout.visibility = View.VISIBLE
                                    ivEmptyIcon.visibility = View.VISIBLE
                                    msg.text = "暂无数据"
                                } else {
                                    emptyLayout.visibility = View.GONE
                                    ivEmptyIcon.visibility = View.GONE
                                }
                            }
                            refreshlayout.finishRefresh(true)
                        } else {
                            // A non-OK code fails the refresh and shows the server's message field
                            // as a toast.
                            refreshlayout.finishRefresh(false)
                            val message = jsonObject.getString("message")
                            message.toast(activity!!)
                        }
                    }

                    // HTTP errors show the text of the response's error body; any other throwable,
                    // such as a connection failure, shows a fixed no-network message.
                    override fun onError(e: Throwable) {
                        refreshlayout.finishRefresh(false)
                        if (e is HttpException) {
                            val responseBody = e.response().errorBody()
                            val resultTips = responseBody?.string()
                            activity!!.centerShowWithGreyBg(resultTips!!)
                        } else {
                            activity!!.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                        }
                    }
                })
    }

    private fun onLoadMoreData(refreshlayout: RefreshLayout) {
        val token: String = UserUtil.getAuthToken(activity!!) ?: return
        // pageIndex is advanced before the request and is rolled back on failure, so after a
        // failed load-more the next attempt asks for the same page again; a refresh resets it
        // to 1.
        pageIndex ++
        val apiService = Request.Builder().baseUrl("https://api.recharge.example/").create(ApiService::class.java)
        val publicParams = ParamsUtil.getPublicParams(activity!!)
        // The page number sent is the one already incremented above, so the first load-more after
        // a refresh requests page 2.
        publicParams["pageIndex"] = pageIndex
        publicParams["pageSize"] = pageSize
        val params = ParamsUtil.packageParams(publicParams)
        apiService.getRechargeRecord(token, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: ResponseBody) {
                        val result = t.string()
                        val jsonObject = JSON.parseObject(result)
                        if (jsonObject.getIntValue("code") == ErrorCode.OK) {
                            val data = jsonObject.getString("data")
                            if (data != null) {
                                // This local value shadows the outer jsonObject, so the nested
                                // reads below use the data object.
                                val jsonObject = JSON.parseObject(data)
                                val orderList = jsonObject.getString("orderList")
                                val transactions: List<TransctionRecordInfo> = if (TextUtils.isEmpty(orderList)) {
                                    ArrayList()
                                } else {
                                    JSON.parseArray(jsonObject.getString("orderList"), TransctionRecordInfo::class.java)
                                }
                                mAdapter.addListData(transactions, false)
                                // Any page shorter than pageSize ends paging: with pageSize 20, a
                                // page of 20 records leaves load-more on, while a page of 7 calls
                                // setNoMoreData(true) and stops further load-more.
                                if (transactions.size != pageSize) {
                                    refreshlayout.setNoMoreData(true)
                                }
                            }
                            // Reached whenever the code is OK, including when data is missing and
                            // no records are added.
                            refreshlayout.finishLoadMore(true)
                        } else {
                            // A non-OK code undoes the increment in the same way onError does.
                            pageIndex--
                            refreshlayout.finishLoadMore(false)
                            val message = jsonObject.getString("message")
                            message.toast(activity!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Transport or HTTP failures also undo the increment before the load-more
                        // is finished as failed.
                        pageIndex--
                        refreshlayout.finishLoadMore(false)
                        if (e is HttpException) {
                            val responseBody = e.response().errorBody()
                            val resultTips = responseBody?.string()
                            activity!!.centerShowWithGreyBg(resultTips!!)
                        } else {
                            activity!!.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                        }
                    }
                })
    }
}
