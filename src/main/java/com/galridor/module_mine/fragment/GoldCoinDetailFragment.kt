/*
 * Shows the user's gold coin balance and a paged list of gold coin transaction records, loaded
 * from the server with pull-to-refresh and load-more. A refresh and a load-more both build the
 * shared paging parameters, request the same endpoint on an IO thread and handle the JSON reply on
 * the main thread, where they feed the adapter and the refresh layout. They share pageIndex and
 * pageSize: a refresh resets them, and load-more advances pageIndex. Each request's Disposable
 * goes into one CompositeDisposable, which onDestroyView clears so that late replies never reach
 * views that are gone.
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

class GoldCoinDetailFragment : BaseFragment() {

    /**
     * The view fields are lateinit and are only assigned in initView, so nothing may read them
     * before the view exists.
     */
    private lateinit var refreshLayout : SmartRefreshLayout
    private lateinit var recyclerView : RecyclerView
    private lateinit var mAdapter : TransactionRecordAdapter
    private lateinit var emptyLayout: LinearLayout
    private lateinit var ivEmptyIcon: ImageView
    private lateinit var msg : TextView
    /**
     * Page number of the last requested page, starting at 1. Load-more moves it forward one page
     * at a time and rolls it back when a request fails.
     */
    private var pageIndex = 1
    private var pageSize = 20
    private val disposables = CompositeDisposable()

    init {
        // These are static setters on SmartRefreshLayout, so they set the default header and
        // footer for layouts created after this fragment is constructed, including the one
        // inflated in initView.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(GoldCoinHeaderCreator)
        SmartRefreshLayout.setDefaultRefreshFooterCreator(GoldCoinFooterCreator)
    }

    override fun initLayout(): Int {
        return R.layout.fragment_gold_coin_detail
    }

    override fun onDestroyView() {
        // clear() disposes in-flight requests but keeps the container usable, so requests can
        // still be added if the view is created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun initView() {
        // view is only non-null after onCreateView, so this must run from there or later, or the
        // !! throws.
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)!!
        emptyLayout = view?.findViewById<LinearLayout>(R.id.empty_layout)!!
        ivEmptyIcon = view?.findViewById<ImageView>(R.id.ivEmptyIcon)!!

        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // autoRefresh starts the same refresh path a pull would, so the first page loads without
        // user action.
        refreshLayout.autoRefresh()
        // While the records do not fill the screen, scrolling does not trigger load-more, so a
        // short first page does not ask for page 2.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                onRefreshData(refreshLayout)
            }

        })

        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                onLoadMoreData(refreshLayout)
            }

        })

        // The adapter starts empty and is only filled from the network callbacks.
        mAdapter = TransactionRecordAdapter(activity!!, R.layout.item_transaction_record, mutableListOf())

        recyclerView.adapter = mAdapter

        msg = emptyLayout.findViewById(R.id.tvMsg)
        // Tapping the empty-state view retries through the same refresh path, which also resets
        // paging.
        emptyLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            onRefreshData(refreshLayout)
        }))
    }

    private fun onRefreshData(refreshLayout: RefreshLayout) {
        // With no auth token the whole block is skipped and no request is sent.
        val authToken = UserUtil.getAuthToken(activity!!)
        authToken?.let {
            // A refresh always starts again from the first page. For example, after loading pages
            // 1 to 3, a pull sends pageIndex 1 with pageSize 20.
            pageIndex = 1
            pageSize = 20

            val apiService : ApiService = Request.Builder()
                .baseUrl("https://api.sample-service.example/")
                .create(ApiService::class.java)

            // The shared parameter map is extended with the paging keys before it is packaged for
            // the request.
            val mapParams = ParamsUtil.getPublicParams(activity!!)

            mapParams["pageIndex"] = pageIndex
            mapParams["pageSize"] = pageSize

            apiService.getGoldCoinRecord(authToken, ParamsUtil.packageParams(mapParams))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        // The subscription is registered so that onDestroyView can cancel it.
                        disposables.add(d)
                    }

                    override fun onNext(result: ResponseBody) {
                        // result.string() reads the whole body once, then the body is parsed as a
                        // JSON object.
                        val resultJson = JSON.parseObject(result.string())
                        if (resultJson.getIntValue("code") == ErrorCode.OK) {
                            val goldCoinInfo = resultJson.getString("data")

                            // A null "data" field skips the balance and list update, but the
                            // refresh is still finished as a success below.
                            goldCoinInfo?.let {
                                val jsonGoldCoinInfo = JSON.parseObject(it)
                                val tempGoldCoin = jsonGoldCoinInfo.getString("goldCoin")

                                // The balance view is looked up through view!! on each reply,
                                // which is why onDestroyView must cancel pending requests.
                                val tvCostGoldCoin = view!!.findViewById<TextView>(R.id.tvCostGoldCoin)
                                tvCostGoldCoin.text = "橙币余额：${tempGoldCoin}橙币"

                                // A missing or empty "goldCoinList" yields an empty list, which
                                // then shows the empty state. Otherwise the list is parsed into
                                // TransctionRecordInfo items.
                                val transactionRecordList : MutableList<TransctionRecordInfo> = if (TextUtils.isEmpty(jsonGoldCoinInfo.getString("goldCoinList"))) {
                                    mutableListOf()
                                } else {
                                    JSON.parseArray(jsonGoldCoinInfo.getString("goldCoinList"), TransctionRecordInfo::class.java)
                                }

                                // The refresh path passes true as the second argument, while
                                // load-more passes false for the same call.
                                mAdapter.addListData(transactionRecordList, true)

                                // An empty first page shows the empty layout with its icon and
                                // message. Any records hide both.
                                if (transactionRecordList.size == 0) {
                                    emptyLayout.visibility = View.VISIBLE
                                    ivEmptyIcon.visibility = View.VISIBLE
                                    msg.text = "暂无数据"
                                } else {
                                    emptyLayout.visibility = View.GONE
                                    ivEmptyIcon.visibility = View.GONE
                                }
                            }

                            refreshLayout.finishRefresh(true)
                        } else {
                            // A non-OK code ends the refresh as failed and toasts the server's
                            // "message" field.
                            refreshLayout.finishRefresh(false)

                            val errorMsg = resultJson.getString("message")
                            errorMsg.toast(activity!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // A transport or HTTP failure also ends the refresh as failed.
                        refreshLayout.finishRefresh(false)
                        if ((e is HttpException)) {
                            // For an HTTP error status, the error body text from the server is
                            // shown as the message. Any other exception is treated as a lost
                            // network connection.
                            val responseBody =  e.response().errorBody()
                            val errorMsg = responseBody?.string()
                            activity!!.centerShowWithGreyBg(errorMsg!!)
                        } else {
                            activity!!.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                        }
                    }

                    // Nothing is needed on completion, because every outcome is handled in onNext
                    // or onError.
                    override fun onComplete() {

                    }

                })
        }
    }

    private fun onLoadMoreData(refreshLayout: RefreshLayout) {
        val authToken = UserUtil.getAuthToken(activity!!)
        authToken?.let {
            // The page index is advanced before the request and is rolled back on failure, so a
            // failed load-more asks for the same page on the next attempt; a refresh resets it to
            // 1.
            pageIndex++

            val apiService : ApiService = Request.Builder()
                .baseUrl("https://api.sample-service.example/")
                .create(ApiService::class.java)

            // Load-more reuses pageSize as set by the last refresh, so each page has the same
            // size.
            val mapParams = ParamsUtil.getPublicParams(activity!!)

            mapParams["pageIndex"] = pageIndex
            mapParams["pageSize"] = pageSize

            apiService.getGoldCoinRecord(authToken, ParamsUtil.packageParams(mapParams))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(result: ResponseBody) {
                        val resultJson = JSON.parseObject(result.string())
                        if (resultJson.getIntValue("code") == ErrorCode.OK) {
                            val goldCoinInfo = resultJson.getString("data")

                            goldCoinInfo?.let {
                                val jsonGoldCoinInfo = JSON.parseObject(it)

                                val transactionRecordList : MutableList<TransctionRecordInfo> = if (TextUtils.isEmpty(jsonGoldCoinInfo.getString("goldCoinList"))) {
                                    mutableListOf()
                                } else {
                                    JSON.parseArray(jsonGoldCoinInfo.getString("goldCoinList"), TransctionRecordInfo::class.java)
                                }

                                // Passing false here makes the same call as a refresh, but with
                                // the other flag value.
                                mAdapter.addListData(transactionRecordList, false)

                                // A page shorter than the page size means the last page was reached
                                if (transactionRecordList.size != pageSize) {
                                    // With pageSize 20, a page of 13 records turns off further
                                    // loading. A full page of 20 leaves it on, and if the next
                                    // page returns 0 records it is turned off then.
                                    refreshLayout.setNoMoreData(true)
                                }
                            }

                            // A null "data" field ends the load as a success without changing the
                            // list or the no-more-data state.
                            refreshLayout.finishLoadMore(true)
                        } else {
                            // A non-OK code also rolls back the page, so the next load-more asks
                            // for the same page again.
                            pageIndex--
                            refreshLayout.finishLoadMore(false)

                            val errorMsg = resultJson.getString("message")
                            errorMsg.toast(activity!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Transport and HTTP failures roll back the page in the same way before
                        // the error is shown.
                        pageIndex--
                        refreshLayout.finishLoadMore(false)
                        if ((e is HttpException)) {
                            val responseBody =  e.response().errorBody()
                            val errorMsg = responseBody?.string()
                            activity!!.centerShowWithGreyBg(errorMsg!!)
                        } else {
                            activity!!.centerShowWithGreyBg("似乎没网了，请检查您的网络设置")
                        }
                    }

                    // Nothing is needed on completion.
                    override fun onComplete() {

                    }

                })
        }
    }
}
