/*
 * Shows a paged list of Blacklist entries fetched with the user's auth token, with pull-to-refresh
 * reloading page 1 and pull-up appending the next page. initView sets up the RecyclerView, the
 * adapter and the refresh callbacks, then starts an automatic refresh. onRefreshData and
 * onLoadMoreData build the same request from the public params plus pageIndex and pageSize, run it
 * on the io scheduler and handle the reply on the main thread. The two share pageIndex: refresh
 * resets it to 1, and load-more advances it before the request and steps it back if the request
 * fails. An empty first page shows empty_layout, and tapping it reloads page 1.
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
import com.hzy.utils.toast
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.Blacklist
import com.galridor.module_base.service.ApiService
import com.galridor.module_base.util.ParamsUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_mine.R
import com.galridor.module_mine.adapter.BlackListAdapter

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_blacklist.*

import okhttp3.ResponseBody
import com.galridor.module_base.code.ErrorCode

class BlacklistActivity : BaseActivity() {


    private lateinit var mAdapter: BlackListAdapter
    /**
     * 1-based page number sent as pageIndex. Refresh resets it to 1, and each load-more moves it
     * up by one, or back down when that load fails.
     */
    private var pageIndex = 1
    /**
     * Page length sent as pageSize. Load-more also compares each returned page against it to
     * detect the last page.
     */
    private var pageSize = 20
    /**
     * The message text and icon inside empty_layout are looked up once in initView and changed
     * only when a refresh returns a result.
     */
    private lateinit var msg: TextView
    private lateinit var ivEmptyIcon: ImageView

    companion object {
        /**
         * Opens this screen through ARouter by its route path and passes no extras.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/blacklist").navigation()
        }
    }

    /**
     * Runs when the activity object is constructed, before any lifecycle callback, so the creators
     * are set before the layout holding refreshLayout is built. The creators are static on
     * SmartRefreshLayout, so they also apply to any refresh layout created later in the process.
     */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(com.galridor.module_mine.R.color.black, com.galridor.module_mine.R.color.white)//全局设置主题颜色
            ClassicsHeader(context).setFinishDuration(100)
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20f)//指定为经典Footer
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_blacklist
    }

    override fun initView(savedInstanceState: Bundle?) {
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        refreshLayout.autoRefresh()//第一次进入触发自动刷新
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)//是否在列表不满一页时候开启上拉加载功能
        refreshLayout.setOnRefreshListener { refreshlayout -> onRefreshData(refreshlayout) }
        refreshLayout.setOnLoadMoreListener { refreshlayout -> onLoadMoreData(refreshlayout) }
        // Starts with an empty list. Rows arrive only through addListData in the two request
        // callbacks.
        mAdapter = BlackListAdapter(this, R.layout.item_blacklist, ArrayList<Blacklist>())
        recyclerView.adapter = mAdapter
        msg = findViewById<View>(R.id.empty_layout).findViewById(R.id.tvMsg)
        ivEmptyIcon = findViewById<View>(R.id.empty_layout).findViewById(R.id.ivEmptyIcon)
        // Tapping the empty view calls onRefreshData directly, which reloads page 1 without the
        // pull gesture.
        findViewById<View>(R.id.empty_layout).setOnClickListener (DotOnclickListener.getDotOnclickListener (object :View.OnClickListener{
            override fun onClick(v: View?) {
                onRefreshData(refreshLayout)
            }
        }))
    }


    /**
     * Reloads from page 1 and returns before any request if there is no auth token. On an OK reply
     * the adapter gets the rows with its flag set to true, and the empty view is shown or hidden
     * by row count. On another code, or if the call fails, the refresh is finished as failed and a
     * message is shown.
     */
    private fun onRefreshData(refreshlayout: RefreshLayout) {
        var authToken = UserUtil.getAuthToken(this@BlacklistActivity)
        if(authToken == null) return;
        //重置参数
        pageIndex = 1
        pageSize = 20

        // A new service is built on every call, with the same base address that load-more uses.
        val service = Request.Builder().baseUrl("https://api.sample.example/").create(ApiService::class.java)
        // The public params are treated as a mutable map so the paging keys can be added before
        // packageParams wraps them.
        val params = ParamsUtil.getPublicParams(this@BlacklistActivity) as MutableMap<String, Any>
        params["pageIndex"] = pageIndex //页码;
        params["pageSize"] = pageSize //每页条数;

        service.getBlackList(authToken, ParamsUtil.packageParams(params)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        // The body is read once as a string and parsed as a JSON object. Only
                        // code, data and message are read from it.
                        var json = JSON.parseObject(t.string())
                        if (json.getIntValue("code") == ErrorCode.OK) {
                            var dataStr = json.getString("data")
                            // A missing or empty data field gives an empty list instead of going
                            // through parseArray.
                            val dailyRankList: MutableList<Blacklist> = if (TextUtils.isEmpty(dataStr)) ArrayList<Blacklist>() else {
                                JSON.parseArray(dataStr, Blacklist::class.java)
                            }
                            mAdapter.addListData(dailyRankList, true)//刷新
                            //列表为空则显示图标
                            if (dailyRankList.size == 0) {
                                findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
                                ivEmptyIcon.visibility = View.VISIBLE
                                msg.text = "暂无数据"
                            } else {
                                findViewById<View>(R.id.empty_layout).visibility = View.GONE
                                ivEmptyIcon.visibility = View.GONE
                            }
                            refreshlayout.finishRefresh(true)
                        } else {
                            refreshlayout.finishRefresh(false)
                            // On a non-OK code the server's message field is shown as a toast.
                            var msg = json.getString("message")
                            toast(msg, this@BlacklistActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        refreshlayout.finishRefresh(false)
                        // An HTTP error shows the error body text. Any other throwable shows the
                        // fixed no-network message.
                        if (e is HttpException) {
                            var errorBody = e.response().errorBody()?.string();
                            centerShowWithGreyBg(this@BlacklistActivity, errorBody!!)

                        } else {
                            centerShowWithGreyBg(this@BlacklistActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }

                })
    }


    /**
     * Requests the page after pageIndex and appends it, passing the adapter flag as false. If
     * there is no auth token it returns before pageIndex is changed.
     */
    private fun onLoadMoreData(refreshlayout: RefreshLayout) {
        var authToken = UserUtil.getAuthToken(this@BlacklistActivity)
        if(authToken == null) return;
        //下一页
        pageIndex++

        val service = Request.Builder().baseUrl("https://api.sample.example/").create(ApiService::class.java)
        val params = ParamsUtil.getPublicParams(this@BlacklistActivity) as MutableMap<String, Any>
        params["pageIndex"] = pageIndex //页码;
        params["pageSize"] = pageSize //每页条数;

        service.getBlackList(authToken, ParamsUtil.packageParams(params)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: ResponseBody) {
                        var json = JSON.parseObject(t.string())
                        if (json.getIntValue("code") == ErrorCode.OK) {
                            var dataStr = json.getString("data")
                            val dailyRankList: MutableList<Blacklist> = if (TextUtils.isEmpty(dataStr)) ArrayList<Blacklist>() else {
                                JSON.parseArray(dataStr, Blacklist::class.java)
                            }
                            mAdapter.addListData(dailyRankList, false)//追加
                            // A short page marks the end. With pageSize 20, a page of 13 rows
                            // turns off further loading. If the last page holds exactly 20 rows,
                            // the next request returns 0 rows and the end is marked then.
                            if (dailyRankList.size != pageSize) {
                                refreshlayout.setNoMoreData(true)
                            }
                            refreshlayout.finishLoadMore(true)
                        } else {
                            // Stepping back keeps pageIndex at the last page that loaded, so the
                            // next pull asks for the same page again. For example, a failed
                            // request for page 3 leaves pageIndex at 2, and the retry asks for 3.
                            pageIndex--
                            refreshlayout.finishLoadMore(false)
                            var msg = json.getString("message")
                            toast(msg, this@BlacklistActivity)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The same rollback as for a non-OK code, here for HTTP and network
                        // failures.
                        pageIndex--
                        refreshlayout.finishLoadMore(false)
                        if (e is HttpException) {
                            var errorBody = e.response().errorBody()?.string();
                            centerShowWithGreyBg(this@BlacklistActivity, errorBody!!)

                        } else {
                            centerShowWithGreyBg(this@BlacklistActivity, "似乎没网了，请检查您的网络设置")
                        }
                    }

                })
    }


}
