/*
 * Shows the gifts the signed-in user has given as a three-column grid, loaded page by page from
 * the gift-list endpoint. A pull-down, or a tap on the empty-state view, runs onRefreshData, which
 * resets paging to page 1 with 20 items and marks the reply as the first page. A pull-up runs
 * onLoadMoreData, which asks for the next page and marks the reply as appended. Both run the
 * request on the io scheduler, handle the reply on the main thread and add their Disposable to one
 * shared CompositeDisposable, which onDestroyView clears. initView must run first, because it
 * binds the views and adapter that both paths use.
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

class GivedGiftFragment : BaseFragment() {
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView

    /**
     * The page most recently requested: each refresh sets it back to 1, and each load-more raises
     * it before its request.
     */
    private var pageIndex = 1
    /**
     * Sent with every request, and load-more compares the length of each reply against it to
     * decide whether more pages remain.
     */
    private var pageSize = 20

    private lateinit var mAdapter: GiftAdapter
    private lateinit var giftEmptyLayout: LinearLayout
    private lateinit var msg: TextView

    /**
     * Holds the subscriptions from both request paths so they can be cancelled together.
     */
    private val disposables = CompositeDisposable()

    /**
     * These setters are static on SmartRefreshLayout, so they affect layouts created afterwards,
     * not only this fragment's; they run at construction, before the layout is inflated.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(GivedGiftRefreshHeaderCreator())
        SmartRefreshLayout.setDefaultRefreshFooterCreator(GivedGiftRefreshFooterCreator())
    }

    override fun initLayout(): Int {
        return R.layout.fragment_gived_gift
    }

    /**
     * clear disposes pending requests so their callbacks no longer update the views being torn
     * down, and the composite can still be used if the view is recreated.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun initView() {
        // view is non-null only once the fragment's view exists, so the !! throws if initView runs
        // earlier.
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!
        recyclerView = view?.findViewById<RecyclerView>(R.id.recyclerView)!!
        giftEmptyLayout = view?.findViewById<LinearLayout>(R.id.gift_empty_layout)!!

        initRecyclerView()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.itemAnimator = DefaultItemAnimator()

        // The first page is loaded through the pull-down path, so it comes from onRefreshData
        // rather than a separate initial request.
        refreshLayout.autoRefresh()
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false) // 不满一页不能加载更多
        refreshLayout.setOnRefreshListener { refreshlayout -> onRefreshData(refreshlayout) }
        refreshLayout.setOnLoadMoreListener { refreshlayout -> onLoadMoreData(refreshlayout) }

        // Starts with an empty list, which is filled later through addListData.
        mAdapter = GiftAdapter(activity!!, R.layout.item_gift, ArrayList())
        recyclerView.adapter = mAdapter

        msg = giftEmptyLayout.findViewById(R.id.tvMsg)
        // Calls onRefreshData directly instead of going through the pull gesture, so a tap on the
        // empty view retries the first page.
        giftEmptyLayout.setOnClickListener(DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            onRefreshData(refreshLayout)
        }))
    }

    /**
     * 下拉刷新
     */
    private fun onRefreshData(refreshlayout: RefreshLayout) {
        // Runs only when an auth token is available, and passes the token as the first argument of
        // getGivedGiftList.
        UserUtil.getAuthToken(activity!!)?.let {
            pageIndex = 1
            pageSize = 20

            // Builds a fresh ApiService on every call; both paths use the same base URL.
            val service = Request.Builder().baseUrl("https://api.app.example/")
                    .create(ApiService::class.java)

            // Merges the shared parameters with the paging values, and packageParams converts them
            // into the form getGivedGiftList takes.
            val params = ParamsUtil.getPublicParams(activity!!)
            params["pageIndex"] = pageIndex
            params["pageSize"] = pageSize
            val pair = ParamsUtil.packageParams(params)

            service.getGivedGiftList(it, pair)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onNext(t: ResponseBody) {
                            // Reads the whole body into one JSON object: code decides success,
                            // data carries the list and message carries the error text.
                            val json = JSON.parseObject(t.string())
                            if (json.getIntValue("code") == ErrorCode.OK) {
                                val data = json.getString("data")
                                // 转对象集
                                val giftList = if (TextUtils.isEmpty(data)) {
                                    ArrayList<Gift>()
                                } else {
                                    JSON.parseArray(data, Gift::class.java)
                                }
                                // This path passes true and the load-more path passes false, so
                                // the flag separates a first page from an appended page.
                                mAdapter.addListData(giftList, true)

                                // Only the refresh path changes the empty-state view, so it
                                // reflects whether the first page had any gifts.
                                if (giftList.size == 0) {
                                    giftEmptyLayout.visibility = View.VISIBLE
                                    msg.text = "暂时还没有送出礼物"
                                } else {
                                    giftEmptyLayout.visibility = View.GONE
                                }

                                refreshlayout.finishRefresh(true)
                            } else {
                                refreshlayout.finishRefresh(false)
                                val message = json.getString("message")
                                message.toast(activity!!)
                            }
                        }

                        // Any failure ends the refresh as unsuccessful. HTTP errors show the
                        // server's error body, and every other error is reported as a network
                        // problem.
                        override fun onError(e: Throwable) {
                            refreshlayout.finishRefresh(false)
                            if (e is HttpException) {
                                val resp = e.response().errorBody()?.string()
                                centerShowWithGreyBg(activity!!, resp!!)
                            } else {
                                centerShowWithGreyBg(activity!!, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    /**
     * 上拉加载
     */
    private fun onLoadMoreData(refreshlayout: RefreshLayout) {
        UserUtil.getAuthToken(activity!!)?.let {
            // pageIndex is raised before the request and is rolled back when the request
            // fails, so the next attempt asks for the same page again.
            pageIndex++

            val service = Request.Builder().baseUrl("https://api.app.example/")
                    .create(ApiService::class.java)

            val params = ParamsUtil.getPublicParams(activity!!)
            params["pageIndex"] = pageIndex
            params["pageSize"] = pageSize
            val pair = ParamsUtil.packageParams(params)

            service.getGivedGiftList(it, pair)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {
                        override fun onSubscribe(d: Disposable) {
                            disposables.add(d)
                        }

                        override fun onNext(t: ResponseBody) {
                            val json = JSON.parseObject(t.string())
                            if (json.getIntValue("code") == ErrorCode.OK) {
                                val data: String? = json.getString("data")
                                // 转对象集
                                val giftList = if (TextUtils.isEmpty(data)) {
                                    ArrayList<Gift>()
                                } else {
                                    JSON.parseArray(data, Gift::class.java)
                                }
                                // Appends this page after the gifts already shown.
                                mAdapter.addListData(giftList, false)

                                // A short page marks the end. With pageSize 20, a reply of 7 gifts
                                // turns on no-more-data, while a reply of exactly 20 leaves
                                // load-more enabled, even if the next page comes back empty.
                                if (giftList.size != pageSize) {
                                    refreshlayout.setNoMoreData(true)
                                }
                                refreshlayout.finishLoadMore(true)
                            } else {
                                // A failure reported by the server takes the same rollback as a
                                // transport error in onError.
                                pageIndex--
                                refreshlayout.finishLoadMore(false)
                                val message = json.getString("message")
                                message.toast(activity!!)
                            }

                        }

                        // For example, after page 2 has loaded, a failed request for page 3 leaves
                        // pageIndex at 2.
                        override fun onError(e: Throwable) {
                            pageIndex--
                            refreshlayout.finishLoadMore(false)
                            if (e is HttpException) {
                                val resp = e.response().errorBody()?.string()
                                centerShowWithGreyBg(activity!!, resp!!)
                            } else {
                                centerShowWithGreyBg(activity!!, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }
}
