/*
 * Shows one dynamic post with its paged reply list and a reply box, reached through the ARouter
 * path "/module_search/dynamic_details". launch packs the post and three flags into the route, and
 * the route injector fills the matching fields before initView runs. initView creates and attaches
 * the presenter, then wires pull-to-refresh and load-more to onRefreshData and onLoadMoreData,
 * which set pageIndex and isRefresh before asking for a page. The overridden view methods
 * (updateReplyList, setRequestError, addReplyData, deleteDynamic, setDetailsView) take the
 * results. detailsDataList is shared with the adapter and always keeps a placeholder at index 0
 * for the post itself, with replies from index 1; replyUserId, changed by taps, picks whom a sent
 * reply answers.
 */
package com.galridor.module_search.dynamic

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.StatusBarUtil
import com.hzy.utils.AppUtil
import com.hzy.views.loading.LoadingDialog
import com.qiniu.android.utils.StringUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.shielding.ShieldingUser
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.InputMethodUtil
import com.galridor.module_base.util.SoftKeyBoardListener
import com.galridor.module_base.util.centerShow
import com.galridor.module_search.R
import com.galridor.module_search.adapter.DynamicDetailsAdapter
import com.galridor.module_search.bean.DynamicDetailsReplyBean
import com.galridor.module_search.bean.DynamicListBean
import kotlinx.android.synthetic.main.activity_dynamic_details.*
import org.greenrobot.eventbus.EventBus

/**
 * This path must match the one built in launch.
 */
@Route(path = "/module_search/dynamic_details")
class DynamicDetailsActivity : BaseActivity(), DynamicDetailsContract.IDynamicDetailsView, SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    /**
     * Attached in initView and detached in onDestroy; every call goes through ?., so a null
     * presenter makes it a no-op.
     */
    var presenter: DynamicDetailsPresenter? = null
    /**
     * A new dialog is built for each send; it is dismissed through loadingDialogDismiss, which the
     * refresh branch of updateReplyList also calls.
     */
    var loadingDialog: LoadingDialog? = null
    /**
     * Filled from the "details" extra by the route injector; if it stays null, setDetailsView
     * builds no adapter and no reply request is made.
     */
    @JvmField
    var details: DynamicListBean.ListBean? = null
    /**
     * When true, initView starts a refresh as soon as the screen opens, so the first reply page
     * loads without a pull.
     */
    @JvmField
    var isAutoRefresh = false
    /**
     * Created in setDetailsView; calls made before that are skipped by ?..
     */
    var mAdapter: DynamicDetailsAdapter? = null
    /**
     * Index 0 holds an itemType 0 placeholder that stands for the post itself; replies start at
     * index 1, so position 0 in click callbacks means the post.
     */
    var detailsDataList: MutableList<DynamicDetailsReplyBean> = mutableListOf()
    /**
     * Kept by the keyboard callbacks; tapping the input only resets the reply target while this is
     * false, and sending hides the keyboard only while it is true.
     */
    var isKeyBoardShow = false
    @JvmField
    var isNeedUpdate = true
    /**
     * Handed to the adapter when it is built.
     */
    @JvmField
    var isNeedMore = true
    /**
     * One-based page number: reset to 1 on refresh and raised before load-more. A failed load-more
     * lowers it again, so after page 2 fails it is back at 1 and the next load-more asks for page
     * 2 once more.
     */
    var pageIndex = 1
    /**
     * Set just before each request; updateReplyList and setRequestError use it to tell a refresh
     * result from a load-more result.
     */
    var isRefresh = true
    /**
     * Runs at construction, before the route extras are injected, so details is still null here;
     * setDetailsView assigns the author id once details is available.
     */
    var replyUserId = details?.user?.userId.toString()

    companion object {
        // Both flags and the post travel as route extras; the post goes through withObject, so the
        // injector reads it back with SerializationService.
        fun launch(dynamicDetailsData: DynamicListBean.ListBean,
                   isAutoRefresh: Boolean,
                   isNeedUpdate: Boolean, isNeedMore: Boolean) {
            ARouter.getInstance()
                    .build("/module_search/dynamic_details")
                    .withObject("details", dynamicDetailsData)
                    .withBoolean("isAutoRefresh", isAutoRefresh)
                    .withBoolean("isNeedUpdate", isNeedUpdate)
                    .withBoolean("isNeedMore", isNeedMore)
                    .navigation()
        }
    }

    /**
     * These creators are static on SmartRefreshLayout, so setting them at construction puts them
     * in place before the layout is inflated, and they also apply to refresh layouts built later
     * elsewhere.
     */
    init {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(R.color.black, R.color.white)
            //指定为经典Header
            ClassicsHeader(context).setFinishDuration(100)
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            ClassicsFooter(context).setFinishDuration(100)
                    .setDrawableSize(20f)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_dynamic_details
    }

    /**
     * The presenter is attached before autoRefresh, so the first refresh has a presenter to call.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))

        presenter = DynamicDetailsPresenter()
        presenter?.attach(this)
        SoftKeyBoardListener.setListener(this, this)
        // Sizes the placeholder view to the real status bar height, so the content below it clears
        // the status bar.
        fakeStatusBar.layoutParams = (fakeStatusBar.layoutParams as RelativeLayout.LayoutParams).apply {
            height = AppUtil.getStatusBarHeight(this@DynamicDetailsActivity)
        }
        if (isAutoRefresh) refreshLayout.autoRefresh()
        // Load-more stays off while the replies don't fill the screen.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener {
            onRefreshData()
        }
        refreshLayout.setOnLoadMoreListener {
            onLoadMoreData()
        }
        et_reply_content.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            // While the keyboard is hidden, tapping the input makes the post author the reply
            // target again. A reply started from an item tap opens the keyboard first, so that
            // target is kept.
            if (!isKeyBoardShow) {
                replyUserId = details?.user?.userId.toString()
            }
        })
        tv_reply_send.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            val content = et_reply_content.text.toString()
            // Text that is empty or only whitespace sends nothing.
            if (!StringUtils.isNullOrEmpty(content) && content.trim().isNotEmpty()) {
                if (isKeyBoardShow) {
                    InputMethodUtil.hideKeyboard(et_reply_content)
                }
                // Cannot be dismissed by tapping outside; it stays until loadingDialogDismiss
                // runs.
                loadingDialog = LoadingDialog.Builder(this@DynamicDetailsActivity)
                        .cancelOutside(false)
                        .create()
                loadingDialog?.show()
                details?.let {
                    presenter?.sendReply(content, replyUserId, it.dynamicId)
                }
            }
        })
    }

    private fun onLoadMoreData() {
        pageIndex++
        isRefresh = false
        details?.let { presenter?.getReplyListData(pageIndex, it.dynamicId) }
    }

    private fun onRefreshData() {
        pageIndex = 1
        isRefresh = true
        details?.let { presenter?.getReplyListData(pageIndex, it.dynamicId) }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }

    override fun getContext(): Context {
        return this
    }

    override fun showToast(message: String) {
        centerShow(message)
    }

    /**
     * On refresh the list is rebuilt as the placeholder plus the new replies, so 3 replies give
     * size 4. On load-more the replies are appended through the adapter.
     */
    override fun updateReplyList(replyListData: MutableList<DynamicDetailsReplyBean>) {
        if (isRefresh) {
            detailsDataList.clear()
            detailsDataList.add(0, DynamicDetailsReplyBean().apply { itemType = 0 })
            if (replyListData.size > 0) {
                detailsDataList.addAll(1, replyListData)
            }
            refreshLayout.finishRefresh(true)
            // The reply count may differ from what is shown, so the whole list is rebound.
            mAdapter?.notifyDataSetChanged()
            loadingDialogDismiss()
        } else {
            // A short page means the end: if pageSize were 10 and 7 replies came back, load-more
            // is switched off.
            if (replyListData.size < RequestParamsUtil.pageSize) {
                refreshLayout.setNoMoreData(true)
            }
            mAdapter?.addListData(replyListData, false)
            refreshLayout.finishLoadMore(true)
        }
    }

    /**
     * Adds the index 0 placeholder and passes detailsDataList itself to the adapter, so later
     * changes to the list show after a notify.
     */
    override fun setDetailsView() {
        if (details != null) {
            detailsDataList.add(0, DynamicDetailsReplyBean().apply { itemType = 0 })
            replyUserId = details?.user?.userId.toString()
            mAdapter = DynamicDetailsAdapter(this, R.layout.item_dynamic_reply_view, detailsDataList, details!!, isNeedMore)
            rv_dynamic_reply_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rv_dynamic_reply_list.itemAnimator = DefaultItemAnimator()
            rv_dynamic_reply_list.adapter = mAdapter
            mAdapter?.setOnItemClickListener(object : DynamicDetailsAdapter.OnItemClickListener {
                override fun onItemClick(v: View, viewName: DynamicDetailsAdapter.ViewName, position: Int) {
                    // Tapping a reply row makes that reply's author the target, focuses the input,
                    // opens the keyboard and puts the author's nickname in the hint.
                    if (viewName === DynamicDetailsAdapter.ViewName.ITEM) {
                        et_reply_content.requestFocus()
                        replyUserId = detailsDataList[position].fromUser?.userId.toString()
                        InputMethodUtil.showKeyboard(et_reply_content)
                        et_reply_content.hint = "回复" + (detailsDataList[position].fromUser?.nickname
                                ?: "") + ":"
                    } else {
                        // Position 0 is the post placeholder, so its user is the post author;
                        // other positions use the reply's fromUser.
                        val user = if (position == 0) {
                            details?.user
                        } else {
                            detailsDataList[position].fromUser
                        }
                        when (v?.id) {
                            R.id.civ_user_head -> if (!FastClickUtil.isFastClick() && user != null) {
                                user.userId?.let { presenter?.checkUserInfo(it, user.gender) }
                            }
                            // Delete always targets the post itself, whatever position was tapped.
                            R.id.tv_dynamic_delete -> if (!FastClickUtil.isFastClick()) {
                                details?.let { showDeleteDialog(it.dynamicId) }
                            }
                            R.id.iv_dynamic_more -> if (!FastClickUtil.isFastClick() && user != null) {
                                user.userId?.let {
                                    ShieldingUser(this@DynamicDetailsActivity).pullBlackConfirmDialog(it, object : ShieldingUser.IShieldingUserSuccessListener {
                                        override fun shieldUserSuccess() {
                                            // Rebinds only the tapped row after the user is
                                            // blocked.
                                            mAdapter?.notifyItemChanged(position)
                                        }
                                    })
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The dialog can't be cancelled by back or outside taps; confirm hands the id to the
     * presenter, and success arrives in deleteDynamic.
     */
    internal fun showDeleteDialog(dynamicId: Int) {
        val dialog = PromptDialog()
        dialog.isCancelable = false
        dialog.setMessage("确定删除该记录？")
        dialog.setConfirm("确定")
        dialog.setCancel("取消")
        dialog.setCancelClickListener(View.OnClickListener { dialog.dismiss() })
        dialog.setConfirmClickListener(View.OnClickListener {
            presenter?.deleteDynamic(dynamicId)
            dialog.dismiss()
        })
        dialog.show(supportFragmentManager, "showDeleteDynamic")
    }

    /**
     * Stops the running refresh or load-more animation with a failed state.
     */
    override fun setRequestError() {
        if (isRefresh) {
            refreshLayout.finishRefresh(false)
        } else {
            pageIndex--
            refreshLayout.finishLoadMore(false)
        }
    }

    /**
     * After a successful send it clears the input, raises the post's reply count and rebinds the
     * placeholder row. It then refreshes from page 1 so the new reply shows, and that refresh also
     * closes the loading dialog.
     */
    override fun addReplyData() {
        et_reply_content.setText("")
        details?.let {
            it.replyNum = it.replyNum!! + 1
        }
        mAdapter?.notifyItemChanged(0)
        onRefreshData()
    }

    override fun deleteDynamic() {
        // 通知其他页面该动态已删除
        EventBus.getDefault().post(MessageEvent(MessageEvent.UPDATE_DYNAMIC_LIST, 0))
        finish()
    }

    override fun loadingDialogDismiss() {
        loadingDialog?.dismiss()
    }

    override fun keyBoardShow(height: Int) {
        isKeyBoardShow = true
    }

    override fun keyBoardHide(height: Int) {
        isKeyBoardShow = false
    }
}
