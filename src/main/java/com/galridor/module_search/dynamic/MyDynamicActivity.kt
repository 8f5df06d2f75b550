/*
 * Shows a paged list of one user's posts, fetched from the server, with pull-to-refresh and
 * load-more, and lets the owner add or delete posts or open one. initView settles userId, falling
 * back to the logged-in user when it is empty, then wires the refresh layout and calls
 * autoRefresh. Refresh and load-more each set pageIndex and isRefresh before calling
 * getDynamicList, whose parsed response goes to setDynamicListView. isRefresh decides whether that
 * response replaces dynamicList or is appended through the adapter. The title bar's right button
 * opens a picker dialog; the album or camera result arrives in onActivityResult and is passed to
 * SendDynamicActivity.
 */
package com.galridor.module_search.dynamic

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hbzhou.open.flowcamera.CaptureImageButton
import com.hzy.selector.MediaSelector
import com.hzy.selector.bean.MediaSelectorFile
import com.hzy.selector.resolver.Const
import com.hzy.selector.util.FileUtil
import com.hzy.selector.util.StatusBarUtil
import com.hzy.utils.AppUtil
import com.hzy.utils.toast
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.galridor.module_base.IPermissionState
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.dialog.AddPictureDialog
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.shielding.ShieldingUser
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.PermissionsUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.widget.TitleView
import com.galridor.module_media_select.camera.CameraActivity
import com.galridor.module_search.R
import com.galridor.module_search.adapter.MyDynamicListAdapter
import com.galridor.module_search.bean.DynamicListBean

import java.io.File

import kotlinx.android.synthetic.main.activity_my_dynamic.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的动态页面
 */
@Route(path = "/module_search/my_dynamic_list")
class MyDynamicActivity : BaseActivity() {

    /**
     * Only dismissed, through a null-safe call, when a delete request ends either way; it stays
     * null unless something else assigns it.
     */
    var loadingDialog: Dialog? = null

    /**
     * Created on the first successful refresh that returns a non-null list, then reused; load-more
     * appends only through it, so nothing is added while it is null.
     */
    var mAdapter: MyDynamicListAdapter? = null
    /**
     * Page number starting at 1, sent with every list request; refresh resets it to 1 and
     * load-more steps it forward.
     */
    var pageIndex = 1
    /**
     * Read by the shared success and error callbacks to pick the mode: true replaces the list and
     * finishes the refresh, false appends rows and finishes load-more.
     */
    var isRefresh = true
    /**
     * The same instance is given to the adapter and is cleared and refilled in place on refresh,
     * so notifyDataSetChanged sees the new rows.
     */
    private var dynamicList: MutableList<DynamicListBean.ListBean> = mutableListOf()

    /**
     * 要查看动态的用户id，为空时取当前登录用户id
     */
    @JvmField
    var userId: String = ""

    companion object {
        /**
         * Navigates by the path declared on this class and puts userId in the "userId" extra that
         * the injector copies back; an empty string makes initView use the logged-in user instead.
         */
        fun launch(userId: String) {
            ARouter.getInstance()
                .build("/module_search/my_dynamic_list")
                .withString("userId", userId)
                .navigation()
        }
    }

    //设置全局刷新头和加载尾
    init {
        // These setters are static on SmartRefreshLayout, so each construction of this activity
        // resets the default header and footer creators for refresh layouts in general, not just
        // this screen's.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
            layout.setPrimaryColorsId(
                R.color.black,
                R.color.white
            ) //全局设置主题颜色
            ClassicsHeader(context).setFinishDuration(100) //指定为经典Header
        }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
            //指定为经典Footer
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20F)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_my_dynamic
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        //修改状态栏颜色
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))
        // An empty id becomes the logged-in user's id, which also makes the owner checks below
        // true, giving the "我的动态" title and a visible add button.
        if (TextUtils.isEmpty(userId)) {
            userId = UserUtil.getUserID(this).toString()
        }
        // 自定义状态栏高度
        val params = fakeStatusBar.layoutParams as RelativeLayout.LayoutParams
        // The placeholder view takes the status bar's height so the title bar starts below the
        // status bar.
        params.height = AppUtil.getStatusBarHeight(this)
        fakeStatusBar.layoutParams = params
        titleView.setLeftClickListener { finish() }
        titleView.setTitleText(
            if (userId == UserUtil.getUserID(this).toString()) "我的动态"
            else "TA的动态"
        )
        // 建立Recycleview的管理
        rv_my_dynamic_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        //设置Item增加、移除动画
        rv_my_dynamic_list.itemAnimator = DefaultItemAnimator()
        //刷新
        refreshLayout.autoRefresh()
        // With this off, a list too short to fill the screen cannot trigger a request for the next
        // page.
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false)
        refreshLayout.setOnRefreshListener {
            onRefreshData()
        }
        refreshLayout.setOnLoadMoreListener {
            onLoadMoreData()
        }

        titleView.setLeftClickListener { finish() }
        // The add button is shown only when the page belongs to the logged-in user.
        titleView.setRightDrawableVisible(if (userId == UserUtil.getUserID(this).toString()) View.VISIBLE else View.GONE)
        titleView.setRightClickListener {
            // Repeated taps are filtered, and the dialog opens only when both UserUtil checks
            // pass; otherwise the tap does nothing.
            if (!FastClickUtil.isFastClick()) {
                if (UserUtil.isAuditSuccessUser(this@MyDynamicActivity)) {
                    if (UserUtil.isChoosingSpouseSuccess(this@MyDynamicActivity)) {
                        setDynamicDialog()
                    }
                }
            }
        }
    }

    /**
     * Album choice starts the picture picker; camera choice first asks for camera permission and
     * opens CameraActivity only on success. Either result comes back through onActivityResult.
     */
    private fun setDynamicDialog() {
        DialogUtil.showUploadPicDialog(this, false, false,
            object : AddPictureDialog.IUploadPicCallback {
                override fun openAlbum() {
                    CameraUtil.choosePicture(
                        this@MyDynamicActivity,
                        false,
                        false,
                        9
                    )
                }

                override fun openCamera() {
                    PermissionsUtil.getCameraPermissions(
                        this@MyDynamicActivity,
                        object : IPermissionState {
                            override fun onSuccess() {
                                CameraActivity.launch(
                                    this@MyDynamicActivity,
                                    CaptureImageButton.BUTTON_STATE_BOTH
                                )
                            }

                            override fun onError(code: Int) {

                            }

                        }
                    )
                }

            })
    }

    /**
     * 上拉加载更多
     */
    private fun onLoadMoreData() {
        // The page is advanced before the request and rolled back if the request fails, so the
        // same page is asked for again next time.
        pageIndex++
        isRefresh = false
        getDynamicList()
    }

    /**
     * 下拉刷新
     */
    private fun onRefreshData() {
        // Page 1 with isRefresh true makes the response replace the whole list rather than append.
        pageIndex = 1
        isRefresh = true
        getDynamicList()
    }

    private fun getDynamicList() {
        // With no user id there is nothing to load, so the screen closes instead of sending a
        // request.
        if (TextUtils.isEmpty(userId)) {
            finish()
            return
        }
        RequestUtil(this, RequestParamsUtil(this).getDynamicList(pageIndex, userId)).sendRequest(
            "getDynamicList",
            object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(data: String) {
                    // An empty body returns early, leaving the refresh or load-more indicator
                    // unfinished.
                    if (TextUtils.isEmpty(data)) {
                        return
                    }
                    // A body that fastjson parses to null is dropped the same way.
                    val activityNumberBean = JSON.parseObject(data, DynamicListBean::class.java)
                    if (activityNumberBean != null) {
                        setDynamicListView(activityNumberBean)
                    }
                }

                // The indicator for the current mode is finished with false so it shows a failed
                // state.
                override fun onRequestError(code: Int?) {
                    if (isRefresh)
                        refreshLayout.finishRefresh(false)
                    else {
                        pageIndex--
                        refreshLayout.finishLoadMore(false)
                    }
                }

            })
    }

    /**
     * Used by refresh when the server sends a null list, and by delete once the last row is gone.
     */
    fun showEmptyView() {
        empty_view.visibility = View.VISIBLE
        rv_my_dynamic_list.visibility = View.GONE
        tvMsg.text = "暂无数据"
    }

    private fun hideEmptyView() {
        rv_my_dynamic_list.visibility = View.VISIBLE
        empty_view.visibility = View.GONE
    }

    /**
     * 设置动态列表
     * @param dynamic
     */
    private fun setDynamicListView(dynamic: DynamicListBean) {
        // Example: a refresh with a null list ends the refresh as a success and shows the empty
        // view, while an empty non-null list hides the empty view and shows zero rows.
        if (isRefresh) {
            //刷新页面的时候
            if (dynamic.list == null) {
                refreshLayout.finishRefresh(true)
                showEmptyView()
                return
            }
            hideEmptyView()
            // Refilled in place because the adapter holds this list; a new list object would not
            // be seen.
            dynamicList.clear()
            dynamicList.addAll(dynamic.list!!)
            if (mAdapter != null) {
                mAdapter?.notifyDataSetChanged()
            } else {
                // The last argument is true only when the viewed user is the logged-in one, e.g.
                // when launched with an empty id.
                mAdapter = MyDynamicListAdapter(
                    this,
                    R.layout.item_userself_dynamic_list_view,
                    dynamicList, userId == UserUtil.getUserID(this).toString()
                )
                rv_my_dynamic_list.adapter = mAdapter
                mAdapter!!.setOnItemClickListener(object : MyDynamicListAdapter.OnItemClickListener {
                    // PRACTISE clicks are routed by the clicked view's id: delete opens the
                    // confirm dialog, more opens the report dialog, and other ids do nothing. Any
                    // other view name opens the detail screen.
                    override fun onItemClick(v: View, viewName: MyDynamicListAdapter.ViewName, position: Int) {
                        if (viewName == MyDynamicListAdapter.ViewName.PRACTISE) {
                            when (v?.id) {
                                R.id.tv_dynamic_delete -> {
                                    showDeleteDialog(position)
                                }
                                R.id.iv_dynamic_more -> {
                                    DialogUtil.showReportDialog(this@MyDynamicActivity,
                                        this@MyDynamicActivity.userId, object :
                                            ShieldingUser.IShieldingUserSuccessListener {
                                            override fun shieldUserSuccess() {
                                                // After the user is shielded, a REFRESH_USER_LIST
                                                // event goes out and this screen closes, since its
                                                // posts belong to that user.
                                                EventBus.getDefault()
                                                    .post(MessageEvent(MessageEvent.REFRESH_USER_LIST, null))
                                                finish()
                                            }
                                        })
                                }
                                else -> {}
                            }
                        } else {
                            // The detail screen gets the clicked entry; the second flag is true
                            // only when the post has at least one reply.
                            if (!FastClickUtil.isFastClick()) {
                                //点击了动态，进入详情
                                DynamicDetailsActivity.launch(
                                    dynamicList[position],
                                    dynamicList[position].replyNum > 0, false, false
                                )
                            }
                        }
                    }
                })
            }
        } else {
            //上拉加载更多
            val list = dynamic.list
            // Load-more rows go through the adapter's addListData, not through dynamicList
            // directly.
            if (list != null && list.isNotEmpty()) {
                mAdapter?.let {
                    it.addListData(list, false)
                }
            }
            // 不足一页说明已没有更多数据
            if (list != null && list.size >= RequestParamsUtil.pageSize) {
                // A full page (size at least RequestParamsUtil.pageSize) keeps load-more on; a
                // shorter or null page, e.g. 7 rows if pageSize were 10, marks the list as having
                // no more data.
                refreshLayout.finishLoadMore(true)
            } else {
                refreshLayout.setNoMoreData(true)
            }
        }
        // Reached on both paths except the null refresh case, which already returned; in load-more
        // mode it only closes any refresh state still showing.
        refreshLayout.finishRefresh(true)
    }

    internal fun showDeleteDialog(position: Int) {
        val dialog = PromptDialog()
        // Non-cancelable, so only the two buttons close it; confirm sends the delete and dismisses
        // at once, without waiting for the response.
        dialog.isCancelable = false
        dialog.setMessage("确定删除该记录？")
        dialog.setConfirm("确定")
        dialog.setCancel("取消")
        dialog.setCancelClickListener {
            dialog.dismiss()
        }
        dialog.setConfirmClickListener {
            deleteDynamic(position)
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "showDeleteDynamic")
    }

    private fun deleteDynamic(position: Int) {
        // position is the index from the item click; the same index is used to remove the row when
        // the server answers.
        val dynamicId = dynamicList[position].dynamicId
        RequestUtil(this, RequestParamsUtil(this).deleteDynamic(dynamicId)).sendRequest(
            "deleteDynamic",
            object : RequestUtil.IRequestListener {
                override fun onRequestSuccess(data: String) {
                    toast("删除成功", this@MyDynamicActivity, 0)
                    // The row is removed only after the server reports success; removing the last
                    // one switches to the empty view.
                    dynamicList.removeAt(position)
                    mAdapter?.notifyDataSetChanged()
                    if (dynamicList.size == 0) {
                        showEmptyView()
                    }
                    // 通知动态列表刷新
                    EventBus.getDefault()
                        .post(
                            MessageEvent(
                                26,
                                0
                            )
                        )
                    loadingDialog?.dismiss()
                }

                override fun onRequestError(code: Int?) {
                    loadingDialog?.dismiss()
                }
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: MessageEvent) {
        // Only UPDATE_DYNAMIC_LIST is handled, and it reloads from page 1; other event types are
        // ignored.
        when (message.eventType) {
            MessageEvent.UPDATE_DYNAMIC_LIST -> {
                onRefreshData()
            }
        }
    }

    /**
     * The branch depends on resultCode first. The media selector's result code, together with its
     * request code, means pictures were picked; CameraActivity's image and video codes mean a
     * photo or a clip came back.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Const.CODE_RESULT_MEDIA) {
            if (requestCode == Const.CODE_REQUEST_MEDIA) {
                //操作选择图片结果
                val resultList = MediaSelector.obtainMediaFile(data) ?: return
                if (resultList.isEmpty()) {
                    return
                }
                val imageList = ArrayList<String>()
                for (select in resultList) {
                    // Picked entries with no file path are skipped.
                    select.filePath?.let { imageList.add(it) }
                }
                DialogUtil.dismissUploadPicDialog()
                SendDynamicActivity.launch(imageList, "")
            }
        } else if (resultCode == CameraActivity.REQUEST_CAPTURE_IMAGE_RESULT_CODE) {
            // 拍照返回
            val imageList = ArrayList<String>()
            //照片的回调路径
            val cameraImagePath = data?.getStringExtra("camera_image_result_path")
            // If the photo path is missing or the file does not exist, the dialog is still
            // dismissed and SendDynamicActivity opens with an empty image list.
            if (cameraImagePath != null && FileUtil.existsFile(cameraImagePath)) {
                //通知系统相册扫描该图片
                FileUtil.scanImage(this, File(cameraImagePath))
                val selectTakeImage = MediaSelectorFile.CREATOR.selectThisFile(File(cameraImagePath))
                if (selectTakeImage.hasData()) {
                    selectTakeImage.filePath?.let { imageList.add(it) }
                }
            }
            DialogUtil.dismissUploadPicDialog()
            SendDynamicActivity.launch(imageList, "")
        } else if (resultCode == CameraActivity.REQUEST_CAPTURE_VIDEO_RESULT_CODE) {
            // 录像返回
            val cameraVideoPath = data?.getStringExtra("camera_video_result_path")
            // A video path that is missing or points to no file does nothing; otherwise the sender
            // opens with no images and the video path.
            if (cameraVideoPath != null && FileUtil.existsFile(cameraVideoPath)) {
                DialogUtil.dismissUploadPicDialog()
                SendDynamicActivity.launch(ArrayList(), cameraVideoPath)
            }
        }
    }
}
