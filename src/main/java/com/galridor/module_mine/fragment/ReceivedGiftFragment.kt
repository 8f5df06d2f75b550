/*
 * Shows the signed-in user's received gifts in a three-column grid, loaded page by page from the
 * gift-list API with pull-to-refresh and load-more. initView finds the views, then
 * initRecyclerView sets up the grid, listeners and adapter and starts a refresh, which leads to
 * onRefreshData. Refresh resets paging and fills the adapter with page 1; load-more adds the next
 * page. Both paths parse a JSON envelope of code, data and message on the main thread, and both
 * share pageIndex and pageSize. Every subscription goes into one CompositeDisposable that is
 * cleared when the view is destroyed.
 */
package com.galridor.module_mine.fragment

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.hzy.request.Request
import com.hzy.utils.toast
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.Gift
import com.galridor.module_base.fragment.BaseFragment
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.GiftAdapter

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class ReceivedGiftFragment : BaseFragment() {

    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: androidx.recyclerview.widget.RecyclerView
    private lateinit var mAdapter: GiftAdapter
    private lateinit var giftEmptyLayout: LinearLayout
    private lateinit var msg: TextView
    /**
     * Page numbering starts at 1; refresh resets it to 1 and each successful load-more call moves it
     * one page forward.
     */
    private var pageIndex: Int = 1
    /**
     * Sent as the page size and compared with each load-more result to detect the last page;
     * refresh resets it to 20.
     */
    private var pageSize: Int = 20
    /**
     * Holds the Disposable of every request from both paths so they can all be cancelled together.
     */
    private val disposables = CompositeDisposable()

    /**
     * The default creators are set on SmartRefreshLayout itself, not on one instance, so they
     * apply to each refresh layout created afterwards, including the one inflated from this
     * fragment's layout.
     */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(
            ReceivedGiftRefreshHeaderCreator()
        )
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator(ReceivedGiftRefreshFooterCreator())
    }

    override fun initLayout(): Int {
        return R.layout.fragment_received_gift
    }

    /**
     * Clearing before super disposes pending requests, so their callbacks no longer touch views or
     * the activity after the view is gone.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun initView() {
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)!!
        giftEmptyLayout = view?.findViewById<LinearLayout>(R.id.gift_empty_layout)!!
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Three gifts per row.
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Starts the first load through the refresh listener, so the list is filled without a user
        // gesture.
        refreshLayout.autoRefresh()
        // When the items do not fill the screen, pulling up does not trigger load-more; a short
        // first page causes no extra request.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener {
            onRefreshData(it)
        }
        refreshLayout.setOnLoadMoreListener {
            onLoadMoreData(it)
        }
        // The adapter starts empty; the first refresh supplies its data.
        mAdapter = GiftAdapter(activity!!, R.layout.item_gift, mutableListOf())
        recyclerView.adapter = mAdapter

        msg = giftEmptyLayout.findViewById(R.id.tvMsg)
        // Tapping the empty-state panel retries the refresh, passing the same refreshLayout so the
        // callbacks can finish its indicator.
        giftEmptyLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            onRefreshData(refreshLayout)
        }))

    }

    /**
     * Reloads from page 1. Without an auth token no request is sent.
     */
    private fun onRefreshData(refreshlayout: RefreshLayout) {
        val authToken = UserUtil.getAuthToken(activity!!)
        if (authToken != null) {
            pageIndex = 1
            pageSize = 20
            val rxJava2Request = Request.Builder().baseUrl("https://api.gift-service.example/").create(ApiService ::class.java)
            val params = ParamsUtil.getPublicParams(activity!!)
            params["pageIndex"] = pageIndex
            params["pageSize"] = pageSize
            // The public params plus paging are packed by ParamsUtil and sent with the token; the
            // request runs on the io scheduler and its callbacks on the main thread.
            rxJava2Request.getReceivedGiftList(authToken, ParamsUtil.packageParams(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: ResponseBody) {
                        // string() reads the whole response body, which can be read only once.
                        val jsonObject : JSONObject = JSON.parseObject(t.string())
                        val code = jsonObject.getIntValue("code")
                        if(code == ErrorCode.OK){
                            val dataString = jsonObject.getString("data")
                            // A missing or empty data field counts as an empty page rather than a
                            // parse error.
                            var data : MutableList<Gift> = if(TextUtils.isEmpty(dataString)) mutableListOf() else JSON.parseArray(dataString, Gift::class.java)
                            // The flag is true for refresh and false for load-more.
                            mAdapter.addListData(data,true)
                            // The empty state depends only on this first page: 0 gifts shows the
                            // panel, and any gifts hide it.
                            if(data.size == 0){
                                giftEmptyLayout.visibility = View.VISIBLE
                                msg.text = "暂时还没有收到礼物"
                            }else{
                                giftEmptyLayout.visibility = View.GONE
                            }
                            refreshlayout.finishRefresh(true)
                        }else{
                            // A non-OK code ends the refresh as failed and shows the server's
                            // message as a toast.
                            refreshlayout.finishRefresh(false)
                            val message = jsonObject.getString("message")
                            message.toast(activity!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        refreshlayout.finishRefresh(false)
                        val message: String
                        // An HTTP error shows the server's error body. Any other throwable, such
                        // as a connection failure, gets the fixed no-network message.
                        if (e is HttpException) {
                            val body = e.response().errorBody()?.string()
                            val context = activity!!
                            message = body!!
                            context.centerShowWithGreyBg(message)
                        } else {
                            message = "似乎没网了，请检查您的网络设置"
                            activity!!.centerShowWithGreyBg(message)
                        }
                    }

                    override fun onComplete() {
                    }
                })
        }
    }

    /**
     * Fetches the page after pageIndex and adds it to the list. Like refresh, it does nothing
     * without an auth token.
     */
    private fun onLoadMoreData(refreshlayout: RefreshLayout) {
        val authToken = UserUtil.getAuthToken(activity!!)
        if (authToken != null) {
            // pageIndex is incremented before the request and is rolled back on failure, so a
            // retry after an error asks for the same page again.
            pageIndex++
            val rxJava2Request = Request.Builder().baseUrl("https://api.gift-service.example/").create(ApiService ::class.java)
            val params = ParamsUtil.getPublicParams(activity!!)
            params["pageIndex"] = pageIndex
            params["pageSize"] = pageSize
            rxJava2Request.getReceivedGiftList(authToken, ParamsUtil.packageParams(params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)
                    }

                    override fun onNext(t: ResponseBody) {
                        val jsonObject : JSONObject = JSON.parseObject(t.string())
                        val code = jsonObject.getIntValue("code")
                        if(code == ErrorCode.OK){
                            val dataString = jsonObject.getString("data")
                            var data : MutableList<Gift> = if(TextUtils.isEmpty(dataString)) mutableListOf() else JSON.parseArray(dataString, Gift::class.java)
                            mAdapter.addListData(data,false)
                            // Example with pageSize 20: a page of 7 items turns load-more off. A
                            // full page of 20 leaves it on, so if that was the last page, the next
                            // call returns 0 items and then turns it off.
                            if(data.size != pageSize){
                                refreshlayout.setNoMoreData(true)
                            }
                            refreshlayout.finishLoadMore(true)
                        }else{
                            // Undoes the increment so the next pull asks for the same page again.
                            pageIndex--
                            refreshlayout.finishLoadMore(false)
                            val message = jsonObject.getString("message")
                            message.toast(activity!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Same rollback for transport and HTTP failures, which also skip onNext.
                        pageIndex--
                        refreshlayout.finishLoadMore(false)
                        val message: String
                        if (e is HttpException) {
                            val body = e.response().errorBody()?.string()
                            val context = activity!!
                            message = body!!
                            context.centerShowWithGreyBg(message)
                        } else {
                            message = "似乎没网了，请检查您的网络设置"
                            activity!!.centerShowWithGreyBg(message)
                        }
                    }

                    override fun onComplete() {
                    }
                })
        }
    }
}
