/*
 * Fills the home list page by page. The refresh layout calls getHomeData with page 1 or the next
 * page, and each reply becomes rows in mData, which UserListAdapter draws. Page one rebuilds the
 * whole list and adds marker rows for the VIP strip, the adverts and an end notice; later pages
 * only append users. The fragment registers with EventBus in initView and unregisters in
 * onDestroyView. Card taps pass login and audit gates before they open a profile or the WeChat QR
 * screen.
 */
package com.galridor.module_home.fragment

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.bean.SearchCondition
import com.galridor.module_base.bean.User
import com.galridor.module_base.consts.ARouterConstant
import com.galridor.module_base.consts.Consts
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.fragment.BaseFragment
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_home.R
import com.galridor.module_home.adapter.UserListAdapter
import com.galridor.module_home.bean.HomeDataBean
import com.galridor.module_home.emnu.HomeViewType

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Home tab (相亲): the VIP strip, the adverts and the user cards of /member/main/page, with
 * pull-to-refresh, load-more and the search entry. The search screen caches its condition under
 * "searchCondition" and posts event 14; every page is then asked with that condition.
 */
class NewHomeFragment : BaseFragment() {

    /**
     * Last page shown. Load-more asks for pageIndex + 1, and only a successful reply moves it, so
     * a failed load-more retries the same page.
     */
    private var pageIndex = 1
    /**
     * Holds both real users and marker rows made by rowOf; tap positions from the adapter index
     * straight into it.
     */
    private val mData: MutableList<User> = ArrayList()
    private lateinit var mAdapter: UserListAdapter

    override fun initLayout(): Int {
        return R.layout.fragment_new_home
    }

    override fun initView() {
        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        EventBus.getDefault().register(this)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_home_user)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        mAdapter = UserListAdapter(requireActivity(), R.layout.item_new_home, mData)
        mAdapter.setOnItemClickListener(object : UserListAdapter.OnItemClickListener {
            override fun onItemClick(v: View, viewName: UserListAdapter.ViewName, position: Int) {
                // A repeat tap inside FastClickUtil's window is dropped.
                if (FastClickUtil.isFastClick()) {
                    return
                }
                // The ADD_WECHAT button goes to addWechat; every other tapped view of the card
                // opens the profile.
                if (viewName == UserListAdapter.ViewName.ADD_WECHAT) addWechat(mData[position]) else openUser(mData[position])
            }

            override fun onItemLongClick(v: View) {
            }
        })
        recyclerView.adapter = mAdapter

        requireView().findViewById<View>(R.id.iv_home_search).setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (!FastClickUtil.isFastClick()) {
                ARouter.getInstance().build(ARouterConstant.SEARCH_CONDITION).navigation()
            }
        })

        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener { getHomeData(1) }
        refreshLayout.setOnLoadMoreListener { getHomeData(pageIndex + 1) }
        // autoRefresh runs the refresh listener, so page one loads as soon as the view is set up.
        refreshLayout.autoRefresh()
    }

    private fun getHomeData(index: Int) {
        // A sorted map, so the condition's fields always go into the request in key order.
        val params = sortedMapOf<String, Any>()
        // Every set field of the cached condition goes along; -1 means "不限".
        CacheUtil.getObject(requireActivity(), Consts.SEARCH_CONDITION, SearchCondition::class.java)?.let {
            // Round-trips the cached object through JSON to get a field map, skipping null fields;
            // a condition with one non-null field adds exactly one entry.
            JSON.parseObject(JSON.toJSONString(it)).forEach { (key, value) -> if (value != null) params[key] = value }
        }
        RequestUtil(
            requireActivity(),
            RequestParamsUtil(requireActivity()).getHomeDataList(index, params)
        ).sendRequest("getHomeDataList", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // The reply can arrive after the view is gone; in that case nothing is touched.
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout) ?: return
                // An empty body counts as a page with no users, which on page one ends in the
                // no-data row.
                val bean = if (TextUtils.isEmpty(data)) HomeDataBean() else JSON.parseObject(data, HomeDataBean::class.java)
                // A page shorter than pageSize is the last one.
                refreshLayout.setNoMoreData(bean.list.size < RequestParamsUtil.pageSize)
                // Both spinners are finished because either gesture may have started this request.
                refreshLayout.finishRefresh(true)
                refreshLayout.finishLoadMore(true)
                // Set only on success, so the next load-more is counted from the last page
                // actually shown.
                pageIndex = index
                if (index == 1) {
                    // On page one the adapter gets the whole bean before the rows that refer to it
                    // are set.
                    mAdapter.setHomeData(bean)
                    val rows = ArrayList<User>()
                    if (bean.vip.isNotEmpty()) rows.add(rowOf(HomeViewType.VIP_SHOWN))
                    if (bean.advertisement.isNotEmpty()) rows.add(rowOf(HomeViewType.HOME_ADVERTISEMENT))
                    // Row order is the VIP strip, then the adverts, then the users, then at most
                    // one closing row.
                    rows.addAll(bean.list)
                    // No match at all, or fewer than one page: a closing row says so.
                    if (bean.list.isEmpty()) rows.add(rowOf(HomeViewType.NO_DATA))
                    else if (bean.list.size < RequestParamsUtil.pageSize) rows.add(rowOf(HomeViewType.NOT_MUCH))
                    // The old rows are replaced only after the new ones are built, and the list is
                    // redrawn at once.
                    mData.clear()
                    mData.addAll(rows)
                    mAdapter.notifyDataSetChanged()
                } else {
                    // Later pages append users only; the marker rows from page one stay where they
                    // are.
                    mAdapter.addListData(bean.list, false)
                }
            }

            override fun onRequestError(code: Int?) {
                val refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout) ?: return
                // On failure both spinners stop in the failed state, and pageIndex and the rows
                // stay as they were.
                refreshLayout.finishRefresh(false)
                refreshLayout.finishLoadMore(false)
            }
        })
    }

    /** A row that is not a user: its memID is the view type the adapter reads. */
    private fun rowOf(type: HomeViewType): User {
        // A blank User whose only set field is memID; a marker for the type with ordinal 2 carries
        // memID "2".
        val user = User()
        user.memID = type.ordinal.toString()
        return user
    }

    /** A card opens the profile for a logged-in, audited user with complete mate criteria. */
    private fun openUser(user: User) {
        val activity = requireActivity()
        // The gates are checked in order, and the check stops at the first one that fails.
        if (!UserUtil.isLogin(activity) || !UserUtil.isAuditSuccessUser(activity) || !UserUtil.isChoosingSpouseSuccess(activity)) {
            return
        }
        ARouter.getInstance().build("/module_home/userDetail").withString("userId", user.userId).navigation()
    }

    /** The card's "加微信" takes the same checks as the profile's before opening the QR screen. */
    private fun addWechat(user: User) {
        val activity = requireActivity()
        // This WeChat gate checks the viewer's own status; the target user's WeChat state is
        // checked next.
        if (!UserUtil.isLogin(activity) || !UserUtil.isAuditSuccessUser(activity) || !UserUtil.isWeChatStatuesSuccessUser(activity)) {
            return
        }
        // A target WeChat status of 0 or 5 shows the unverified dialog and stops.
        if (user.wxStatus == 0 || user.wxStatus == 5) {
            DialogUtil.showOtherWechatUnAuthedDialog(activity)
            return
        }
        // The taken-down check runs only after the verification status has passed.
        if (user.wxUpLowerStatus == 0) {
            DialogUtil.showOtherWechatTakeOffDialog(activity)
            return
        }
        ARouter.getInstance()
            .build("/module_home/downloadWechat")
            .withString("userNickName", user.nickname)
            .withString("userId", user.userId)
            .withString("wxCertPhotos", user.wxCertPhotos?.get(0))
            .navigation()
    }

    /** Event 13 (a like, unlike or block elsewhere) and event 14 (new search condition) reload the feed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.eventType) {
            // Both event types trigger the same autoRefresh, which reloads page one and reads the
            // condition fresh from the cache; with no view, nothing happens.
            MessageEvent.REFRESH_USER_LIST, MessageEvent.SEARCH_CONDITION -> view?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering together with the view keeps events from reaching a fragment that has no
        // view.
        EventBus.getDefault().unregister(this)
    }
}
