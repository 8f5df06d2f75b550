/*
 * Shows the private-letter conversation with one user as a paged list that can be pulled down to
 * refresh and scrolled up to load more. ARouter fills in the target user and the type before
 * anything reads them. The title and avatar come from that user, and the title's right button
 * routes to a compose screen with the user's id. Refresh and load-more build the same request and
 * differ only in the page number and in the flag passed to the adapter. Both share pageIndex,
 * which load-more advances before sending and rolls back on failure. Requests are sent only while
 * an auth token is stored.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.request.Request
import com.hzy.selector.util.GlideUtil
import com.hzy.utils.toast
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.LetterBean
import com.galridor.module_base.bean.User
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.LetterDetailAdapter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_letter_detail.*
import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class LetterDetailActivity : BaseActivity() {
    /**
     * Filled from the "user" extra by the generated injector; if it is null, the title is blank
     * and the request's userId is unset.
     */
    @JvmField
    var user: User? = null

    /**
     * Filled from the "type" extra; it is sent with each page request and handed to the adapter.
     */
    @JvmField
    var type = 0

    private lateinit var mAdapter: LetterDetailAdapter
    /**
     * One-based number of the last page requested; refresh resets it to 1.
     */
    private var pageIndex = 1
    /**
     * Also serves as the full-page size: a load-more page with any other item count ends paging.
     */
    private var pageSize = 20
    private lateinit var msg: TextView
    private lateinit var ivEmptyIcon: ImageView

    /**
     * These creators are static defaults on SmartRefreshLayout, so every refresh layout inflated
     * afterwards uses this header and footer, including this activity's own.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.black, R.color.white)
            ClassicsHeader(context).setFinishDuration(100)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ ->
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20f)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_letter_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first, because the title, avatar, adapter and both loaders read the user and
        // type it fills.
        ARouter.getInstance().inject(this)
        titleView.setTitleText(user?.nickname ?: "")
        titleView.setRightClickListener {
            if (!FastClickUtil.isFastClick()) {
                ARouter.getInstance().build("/module_mine/passLetter")
                        .withString("userId", user?.userId).navigation()
            }
        }
        GlideUtil.loadImage(applicationContext, user?.avatarUrl ?: "", ivHeader)


        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.itemAnimator = DefaultItemAnimator()
        // Starts the first load, which reaches onRefreshData through the refresh listener
        // registered below.
        refreshLayout.autoRefresh()
        // Load-more stays off while the rows do not fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)

        refreshLayout.setOnRefreshListener { refreshlayout -> onRefreshData(refreshlayout) }
        refreshLayout.setOnLoadMoreListener { refreshlayout -> onLoadMoreData(refreshlayout) }

        // Starts with an empty list; rows arrive only through addListData from the two loaders.
        mAdapter = LetterDetailAdapter(this, R.layout.item_letter_detail, ArrayList(), type)
        recyclerView.adapter = mAdapter
        // Kept in fields so the refresh callback can switch the empty-state icon and text without
        // looking them up again.
        msg = (empty_layout.findViewById(R.id.tvMsg) as TextView)
        ivEmptyIcon = (empty_layout.findViewById(R.id.ivEmptyIcon) as ImageView)
        // Tapping the empty state retries a refresh directly, without the pull gesture.
        empty_layout.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            onRefreshData(refreshLayout)
        })
    }


    /**
     * 刷新数据
     */
    private fun onRefreshData(refreshLayout: RefreshLayout) {
        // Without a token the method does nothing.
        val authToken = UserUtil.getAuthToken(this@LetterDetailActivity)
        authToken?.let {
            // Resetting here means the next load-more asks for page 2.
            pageIndex = 1
            pageSize = 20
            val apiService = Request.Builder().baseUrl("https://api.letters.example/").create(ApiService::class.java)
            // Common params come from ParamsUtil, and the paging fields, type and peer id are
            // added; the map is then packed by ParamsUtil.packageParams before sending.
            val params = ParamsUtil.getPublicParams(this@LetterDetailActivity)
            params["pageIndex"] = pageIndex
            params["pageSize"] = pageSize
            params["type"] = type
            params["userId"] = user?.userId
            // The request runs on the io scheduler and the callbacks run on the main thread, so
            // they can update views.
            apiService.getLetterDetail(authToken, ParamsUtil.packageParams(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(value: ResponseBody) {
                            // Only a "code" equal to ErrorCode.OK counts as success; otherwise the
                            // "message" field is shown.
                            val jsonObject = JSON.parseObject(value.string())
                            val code = jsonObject.getIntValue("code")
                            if (code == ErrorCode.OK) {
                                val data = jsonObject.getString("data")
                                // Missing or empty data yields an empty list, which leads to the
                                // empty state rather than a parse failure.
                                val infos = if (TextUtils.isEmpty(data)) ArrayList<LetterBean>() else JSON.parseArray(data, LetterBean::class.java)
                                // Passes true here, where onLoadMoreData passes false for later
                                // pages.
                                mAdapter.addListData(infos, true)

                                // Example: a first page with 0 items shows the empty layout with
                                // its icon and message, while any rows hide both.
                                if (infos.size == 0) {
                                    findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
                                    ivEmptyIcon.visibility = View.VISIBLE
                                    msg.text = "暂无数据"
                                } else {
                                    findViewById<View>(R.id.empty_layout).visibility = View.GONE
                                    ivEmptyIcon.visibility = View.GONE
                                }
                                refreshLayout.finishRefresh(true)
                            } else {
                                // On a server-side failure the indicator closes as failed and the
                                // adapter is not touched, so the current rows stay.
                                refreshLayout.finishRefresh(false)
                                val msg = jsonObject.getString("message")
                                toast(msg, this@LetterDetailActivity)
                            }
                        }

                        // An HTTP error status shows the raw error body in the centre; any other
                        // error is reported as lost connectivity.
                        override fun onError(e: Throwable) {
                            refreshLayout.finishRefresh(false)
                            if (e is HttpException) {
                                val body = e.response().errorBody()!!.string()
                                centerShowWithGreyBg(this@LetterDetailActivity!!, body!!)
                            } else {
                                centerShowWithGreyBg(this@LetterDetailActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }


    /**
     * 加载更多
     */
    private fun onLoadMoreData(refreshLayout: RefreshLayout) {
        val authToken = UserUtil.getAuthToken(this@LetterDetailActivity)
        authToken?.let {
            // Incremented before sending so the params carry the next page; both failure paths
            // decrement it, so a retry asks for the same page. Example: after a refresh pageIndex
            // is 1, load-more sends 2, and a failure brings it back to 1.
            pageIndex++
            val apiService = Request.Builder().baseUrl("https://api.letters.example/").create(ApiService::class.java)
            val params = ParamsUtil.getPublicParams(this@LetterDetailActivity)
            params["pageIndex"] = pageIndex
            params["pageSize"] = pageSize
            params["type"] = type
            params["userId"] = user?.userId
            apiService.getLetterDetail(authToken, ParamsUtil.packageParams(params))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<ResponseBody> {

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onNext(value: ResponseBody) {
                            val jsonObject = JSON.parseObject(value.string())
                            val code = jsonObject.getIntValue("code")
                            if (code == ErrorCode.OK) {
                                val data = jsonObject.getString("data")
                                val infos = if (TextUtils.isEmpty(data)) ArrayList<LetterBean>() else JSON.parseArray(data, LetterBean::class.java)

                                mAdapter.addListData(infos, false)

                                // Example with pageSize 20: a page of 20 keeps paging on, while 7
                                // or 0 items mark no more data and stop further load-more.
                                if (infos.size != pageSize) {
                                    refreshLayout.setNoMoreData(true)
                                }
                                refreshLayout.finishLoadMore(true)
                            } else {
                                // Rolls back the optimistic increment so the failed page is
                                // requested again.
                                pageIndex--
                                refreshLayout.finishLoadMore(false)
                                val msg = jsonObject.getString("message")
                                toast(msg, this@LetterDetailActivity)
                            }
                        }

                        override fun onError(e: Throwable) {
                            // Same rollback as the error-code path above.
                            pageIndex--
                            refreshLayout.finishLoadMore(false)
                            if (e is HttpException) {
                                val body = e.response().errorBody()!!.string()
                                centerShowWithGreyBg(this@LetterDetailActivity!!, body!!)
                            } else {
                                centerShowWithGreyBg(this@LetterDetailActivity, "似乎没网了，请检查您的网络设置")
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }
}
