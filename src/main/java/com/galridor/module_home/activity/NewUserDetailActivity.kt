/*
 * Shows one user's profile, loaded by the userId that ARouter injects in initView, and wires every
 * action on the page. initView sets up pull-to-refresh, and its auto-refresh triggers getUserInfo.
 * A successful response is parsed into a User and handed to initUserData, which fills the views,
 * binds click handlers that capture that User, and then calls setAuthStateView and setPhoneView.
 * Most actions first pass FastClickUtil and UserUtil checks, then either navigate to an ARouter
 * route or call inviteAuth, which shows a loading dialog around an "active" request. Scrolling
 * fades the title bar in over the banner height, and EventBus events, registered in initView and
 * unregistered in onDestroy, either reload the profile or open a dialog.
 */
package com.galridor.module_home.activity

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.hzy.selector.util.GlideUtil
import com.hzy.views.loading.LoadingDialog
import com.jaeger.library.StatusBarUtil
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.dialog.VerifiedDialog
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.recyclerview.ItemDecoration
import com.galridor.module_base.recyclerview.adapter.BaseAdapter
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.shielding.ShieldingUser
import com.galridor.module_base.util.AppsUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.ParseUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.TimeUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_home.R
import com.galridor.module_home.adapter.UserDetailPhotoAdapter
import com.galridor.module_media_select.VideoPreviewActivity

import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_new_user_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/module_home/userDetail")
class NewUserDetailActivity : BaseActivity() {
    /**
     * Created on the first load that has album entries. On later calls setPhoneView only notifies
     * it and returns early.
     */
    private var photoAdapter: UserDetailPhotoAdapter? = null

    /**
     * Filled from the "userId" intent extra when ARouter inject runs in initView, and null until
     * then. The profile request, the report dialog, the invitations and the dynamic-list route all
     * read it.
     */
    @JvmField
    @Autowired
    var userId: String? = null

    /**
     * Formats the audit dates shown in the verification dialogs as year, month and day, with
     * Chinese unit characters after each part.
     */
    internal var sdf = SimpleDateFormat("yyyy年MM月dd日")

    /**
     * Runs each time this activity is constructed, before its layout is inflated. It replaces
     * SmartRefreshLayout's static default header and footer creators, so this page's
     * refreshLayout, and any refresh layout the app creates later, uses these classic styles.
     */
    init { //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            layout.setPrimaryColorsId(R.color.black, R.color.white) //全局设置主题颜色
            // The lambda's last expression is the header it returns. Its finish animation lasts
            // 100 ms.
            ClassicsHeader(context).setFinishDuration(100) //指定为经典Header
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context: Context, layout: RefreshLayout? ->
            //指定为经典Footer
            ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20f)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_new_user_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before anything reads userId, because this call copies the route's "userId"
        // extra into the field.
        ARouter.getInstance().inject(this)
        // Balanced by the unregister call in onDestroy. Events arrive in onMessageEvent on the
        // main thread.
        EventBus.getDefault().register(this)
        // Starts fully transparent so the banner shows through the title bar at scroll position 0.
        setStatusBarAndToolbarTranslucent(0)

        // Starts the refresh animation. The listener registered just below loads the data, so this
        // call leads to the first getUserInfo request.
        refreshLayout.autoRefresh()
        // Only pull-to-refresh is used. The page holds one profile, so there is nothing to page
        // through.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            getUserInfo()
        }
        // Maps scroll distance to title bar opacity across the banner's height. For example, with
        // a 600 px banner, scrollY 150 gives alpha 0.25 and opacity 63 of 255, and any scrollY of
        // 600 or more keeps it at 255.
        nestedScrollView.setOnScrollChangeListener { v: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (scrollY <= 0) {
                setStatusBarAndToolbarTranslucent(0)
            } else if (scrollY > 0 && scrollY < iv_banner.height) {
                // Converts to float first, because integer division would give 0 for every
                // position inside the banner.
                val alpha = scrollY.toFloat() / iv_banner.height
                setStatusBarAndToolbarTranslucent((255 * alpha).toInt())
            } else {
                setStatusBarAndToolbarTranslucent(255)
            }
        }
        // The title bar's right action opens the report dialog. It only does so for an audited
        // viewer, and only once userId is known.
        titleView.setRightClickListener(View.OnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@OnClickListener
            }
            if (!UserUtil.isAuditSuccessUser(this)) {
                return@OnClickListener
            }
            userId?.let {
                // When blocking succeeds, a REFRESH_USER_LIST event tells user lists to reload,
                // and this page closes.
                DialogUtil.showReportDialog(this, it, object : ShieldingUser.IShieldingUserSuccessListener {
                    override fun shieldUserSuccess() {
                        val messageEvent = MessageEvent(MessageEvent.REFRESH_USER_LIST, null)
                        EventBus.getDefault().post(messageEvent)
                        this@NewUserDetailActivity.finish()
                    }
                })
            }
        })

    }

    /**
     * Requests the profile for userId under the "getUserInfo" method name. On success the JSON
     * body is parsed into a User and bound to the views. On error only the refresh spinner is
     * ended, marked as failed.
     */
    private fun getUserInfo() {
        val requestParametersUtils = RequestParamsUtil(this)
        val parameters = requestParametersUtils.getUserInfo(userId)
        val requestUtil = RequestUtil(this, parameters)
        requestUtil.sendRequest("getUserInfo", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // An empty body returns here, leaving the views and the refresh state as they
                // were.
                if (0 == data.length) {
                    return
                }
                // fastjson maps the body onto User. If parsing yields null, initUserData closes
                // the activity.
                val data = JSON.parseObject(data, User::class.java)
                initUserData(data)
                refreshLayout.finishRefresh(true)
            }

            override fun onRequestError(code: Int?) {
                refreshLayout.finishRefresh(false)
            }
        })
    }

    /**
     * Binds one fetched User to the page. Every click handler set here captures this userInfo.
     * Each refresh calls this method again, replacing the listeners with new ones that hold the
     * newer object.
     */
    private fun initUserData(userInfo: User?) {
        // A missing profile closes the page instead of showing empty fields.
        if (userInfo == null) {
            finish()
            return
        }
        userInfo.avatarUrl?.let {
            // The banner image loads only when both the avatar URL and the app context are
            // non-null. Otherwise it keeps whatever it showed before.
            AppsUtil.appContext?.let { context ->
                GlideUtil.loadImage(context, it, iv_banner)
            }
        }
        // The real-person badge shows only when faceStatus is exactly 1. Any other value hides it.
        iv_real_auth_state.visibility = if (userInfo.faceStatus == 1) View.VISIBLE else View.GONE
        tv_nick_name.text = userInfo.nickname
        // Joins age and city with a middle dot. For example, age 28 and city X give "28·X".
        tv_user_info.text = userInfo.age.toString() + "·" + userInfo.city
        // getUserBasicInfo replaces a null value with the "not filled in" text.
        tv_user_basic_info_marital_status.text = getUserBasicInfo(userInfo.maritalStatus)
        //身高
        tv_user_basic_info_height.text = userInfo.height.toString() + "cm"
        //年收入
        tv_user_basic_info_year_income.text = ParseUtil.parseStringByRange(userInfo.incomeLess!!, userInfo.incomeGreater!!, "k")
        tv_user_basic_info_constellation.text = getUserBasicInfo(userInfo.constellation)
        //行业职业
        tv_user_basic_info_job.text = getUserBasicInfo(userInfo.occupation)
        //自我介绍
        tv_user_detail_introduce.text = getUserBasicInfo(userInfo.introduce)
        // setListener is attached to the introduction view only when UserUtil.isIntroduce returns
        // true for this viewer.
        if (UserUtil.isIntroduce(this)) {
            tv_user_detail_introduce.setListener()
        }
        iv_real_name_state.visibility = if (userInfo.identityStatus == 1) View.VISIBLE else View.GONE
        // Name and ID number are shown as three asterisks when the server sends none.
        tv_user_info_real_name.text = userInfo.identityName ?: "***"
        tv_user_info_real_card_id.text = userInfo.identityNo ?: "***"

        // Holds "<relative time> · passed identity verification" when an audit time exists.
        // Otherwise it stays empty, and the next step shows the empty title as asterisks.
        var title = ""
        if (userInfo.gmtAuditIdentity != null) {
            title = TimeUtil.calculateTime(userInfo.gmtAuditIdentity!!) + " · 通过身份认证"
        }
        tv_user_info_real_name_time.text = title.ifEmpty { "***" }

        //认证状态
        setAuthStateView(userInfo)

        //年龄，身高，收入
        tv_selection_criteria_info_age.text = if (userInfo.choAgeGreater != 0 && userInfo.choAgeLess != 0) ParseUtil.parseStringByRange(userInfo.choAgeLess!!, userInfo.choAgeGreater!!, "岁") else "未填写"
        // Each preference range is shown only when neither bound is 0, with the Less bound passed
        // first and the Greater bound second. For example, height bounds 160 and 175 become
        // parseStringByRange(160, 175, "cm"), while 0 and 175 shows "not filled in". Age, on the
        // line above, follows the same rule.
        tv_selection_criteria_info_height.text = if (userInfo.choHeightGreater != 0 && userInfo.choHeightLess != 0) ParseUtil.parseStringByRange(userInfo.choHeightLess!!, userInfo.choHeightGreater!!, "cm") else "未填写"
        //学历,
        tv_user_basic_info_eduction.text = if (userInfo.choEducationGreater == null || userInfo.choEducationLess == null) "未填写" else ParseUtil.parseStringByString(userInfo.choEducationLess!!, userInfo.choEducationGreater!!)
        // Income uses the same zero rule, with the "k" suffix.
        tv_selection_criteria_info_year_income.text = if (userInfo.choIncomeGreater != 0 && userInfo.choIncomeLess != 0) ParseUtil.parseStringByRange(userInfo.choIncomeLess!!, userInfo.choIncomeGreater!!, "k") else "未填写"

        // Passes the whole User through withObject. ARouter serializes that object through its
        // SerializationService.
        tv_user_detail_gift.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            ARouter.getInstance()
                    .build("/module_home/giveGifts")
                    .withObject("user", userInfo)
                    .navigation()
        })
        // The label follows heartStatus: 0 offers "like" and any other value offers "unlike". The
        // like handler below flips the status after a successful request.
        tv_user_detail_like.text = if (userInfo.heartStatus == 0) "喜欢" else "取消喜欢"
        // Opens the peer-to-peer chat route and passes the same User object.
        tv_user_detail_chat.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            ARouter.getInstance()
                    .build("/module_chat/p2pSession")
                    .withObject("user", userInfo)
                    .navigation()
        })
        //微信
        ll_add_wechat.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            // These checks run in order: fast click, the viewer's own audit, then the viewer's
            // WeChat status. Each returns here when it fails.
            if (!UserUtil.isAuditSuccessUser(this)) {
                return@getDotOnclickListener
            }
            if (!UserUtil.isWeChatStatuesSuccessUser(this)) {
                return@getDotOnclickListener
            }
            if (userInfo.wxStatus == 0 || userInfo.wxStatus == 5) {
                //对方微信未认证
                DialogUtil.showOtherWechatUnAuthedDialog(this)
                return@getDotOnclickListener
            }
            if (userInfo.wxUpLowerStatus == 0) {
                //该用户已下架微信号
                DialogUtil.showOtherWechatTakeOffDialog(this)
                return@getDotOnclickListener
            }
            // Only the first entry of wxCertPhotos is forwarded. When that list is null, the extra
            // is null.
            ARouter.getInstance()
                    .build("/module_home/downloadWechat")
                    .withString("userNickName", userInfo.nickname)
                    .withString("userId", userInfo.userId)
                    .withString("wxCertPhotos", userInfo.wxCertPhotos?.get(0))
                    .navigation()
        })
        //视频
        tv_user_video.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            if (!UserUtil.isAuditSuccessUser(this)) {
                return@getDotOnclickListener
            }
            if (!UserUtil.isVideoAuth(this)) {
                return@getDotOnclickListener
            }
            // If the other user has an approved video (videoStatus 1), it plays. Otherwise the
            // viewer sends an invitation through inviteAuth with activeValue 3 and type 7.
            if (userInfo.video?.videoStatus == 1){
                VideoPreviewActivity.launch(userInfo.video?.url!!)
                return@getDotOnclickListener
            }
            inviteAuth(3,7,userInfo.userId!!,"邀请中...", Runnable {
                centerShowWithGreyBg(this@NewUserDetailActivity,"邀请成功")
            })

        })
        //动态
        tv_user_dynamic.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            // Passes the routed userId field to the dynamic list, not userInfo.userId.
            ARouter.getInstance()
                    .build("/module_search/my_dynamic_list")
                    .withString("userId", userId)
                    .navigation()
        })
        //赠送礼物
        tv_user_gift.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }

            // Same route and payload as the tv_user_detail_gift button above.
            ARouter.getInstance()
                .build("/module_home/giveGifts")
                .withObject("user", userInfo)
                .navigation()
        })
        liv_basic_title.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            // The full detail page requires the viewer to be audited and to pass
            // UserUtil.isDetailInfoSuccess.
            if (!UserUtil.isAuditSuccessUser(this)) {
                return@getDotOnclickListener
            }
            if (!UserUtil.isDetailInfoSuccess(this)) {
                return@getDotOnclickListener
            }
            ARouter.getInstance()
                .build("/module_mine/checkDetailInfomation")
                .withObject("user", userInfo)
                .navigation()
        })
        liv_selection_criteria_title.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            if (!UserUtil.isAuditSuccessUser(this)) {
                return@getDotOnclickListener
            }
            // The spouse-selection page is gated the same way, using isChoosingSpouseSuccess
            // instead.
            if (!UserUtil.isChoosingSpouseSuccess(this)) {
                return@getDotOnclickListener
            }
            ARouter.getInstance()
                .build("/module_mine/checkSpouseSelectionStandard")
                .withObject("user", userInfo)
                .navigation()
        })
        //点击下方喜欢按钮
        tv_user_detail_like.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            // Toggles the like state. heartStatus 0 sends activeValue 1 with type 2; any other
            // value sends 0 with type 2. The loading text and the success text both choose "like"
            // or "unlike" from the same current state.
            userId?.let {
                val type = if (userInfo.heartStatus == 0) 1 else 0
                inviteAuth(type,2,userId!!,"${if (userInfo.heartStatus == 0) "喜欢" else "取消喜欢"}中...", Runnable {
                    centerShowWithGreyBg(this@NewUserDetailActivity,"${if (userInfo.heartStatus == 0) "喜欢" else "取消喜欢"}成功")
                    // The flip happens after the toast text is built, so the toast names the
                    // action that just succeeded. The label is then recomputed from the new state,
                    // and user lists are told to refresh.
                    userInfo.heartStatus = if (userInfo.heartStatus == 0) 1 else 0
                    tv_user_detail_like.text = if (userInfo.heartStatus == 0) "喜欢" else "取消喜欢"
                    EventBus.getDefault().post(MessageEvent(MessageEvent.REFRESH_USER_LIST, null))
                })
            }
        })
        // The album is built last, after every button is bound.
        setPhoneView(userInfo)
    }

    /**
     * Builds the album strip. An approved video's cover goes first, then the album photos. The
     * RecyclerView shows at most the first four entries, while the album title opens the full
     * list. For example, an approved video plus 5 photos gives 6 entries: the strip shows the
     * cover and photos 1 to 3, and tapping position 0 plays the video.
     */
    private fun setPhoneView(userInfo: User) {
        val photoList = ArrayList<String>()
        val showPhotoList = ArrayList<String>()
        if (userInfo.video?.videoStatus == 1){
            userInfo.video?.coverUrl?.let {
                // Putting the cover at index 0 lets the item click handler treat position 0 as the
                // video.
                photoList.add(0,it)
            }
        }
        userInfo.albums?.let {
            photoList.addAll(it)
        }
        //照片
        if (photoList.size == 0) {
            // With no video cover and no photos, the whole album block is hidden.
            cl_user_detail_album.visibility = View.GONE
        } else {
            cl_user_detail_album.visibility = View.VISIBLE
            liv_user_album_title.setOnClickListener(DotOnclickListener.getDotOnclickListener({
                if (FastClickUtil.isFastClick()) {
                    return@getDotOnclickListener
                }
                if (!UserUtil.isAuditSuccessUser(this)) {
                    return@getDotOnclickListener
                }
                if (!UserUtil.isPhotoAuth(this)) {
                    return@getDotOnclickListener
                }

                // Tells the album list whether to show the video entry, alongside the video URL.
                val isShowVideoView = userInfo.video?.videoStatus == 1
                ARouter.getInstance()
                    .build("/module_mine/albumList")
                    .withStringArrayList("imageList", photoList)
                    .withString("videoPath",userInfo.video?.url)
                    .withBoolean("isShowVideoView",isShowVideoView)
                    .navigation()
            }))
            // On later refreshes an existing adapter is only notified. The method returns before
            // the list, layout manager, decoration and item listener below are set again, so the
            // decoration is added only once.
            photoAdapter?.let {
                it.notifyDataSetChanged()
                return
            }
            // Caps the strip at four entries. subList returns a view, so addAll copies those four
            // into showPhotoList.
            if (photoList.size > 4) {
                showPhotoList.addAll(photoList.subList(0, 4))
            } else {
                showPhotoList.addAll(photoList)
            }
            rv_user_info_album.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
            // The last argument tells the adapter whether entry 0 is a video cover.
            photoAdapter = UserDetailPhotoAdapter(this, R.layout.item_user_detail_photo, showPhotoList,userInfo.video?.videoStatus == 1)
            val itemDecoration = ItemDecoration(0, R.color.transparent, 25)
            rv_user_info_album.addItemDecoration(itemDecoration)
            rv_user_info_album.adapter = photoAdapter
            photoAdapter?.let {
                it.setOnItemViewClickListener(object : BaseAdapter.OnItemViewClickListener {
                    override fun onItemClick(position: Int, view: View) {
                        if (FastClickUtil.isFastClick()) {
                            return
                        }
                        if (!UserUtil.isAuditSuccessUser(this@NewUserDetailActivity)) {
                            return
                        }
                        if (!UserUtil.isPhotoAuth(this@NewUserDetailActivity)) {
                            return
                        }
                        // Position 0 opens the video preview only when a video is approved.
                        // Otherwise it falls through to the image preview, like any other entry.
                        if (position == 0){
                            if (userInfo.video?.videoStatus == 1){
                                ARouter.getInstance()
                                    .build("/module_media/video/video_preview")
                                    .withString("videoPath",userInfo.video?.url)
                                    .navigation()
                                return
                            }
                        }
                        // Passes the tapped item's screen center and size. For example, an item at
                        // (100, 400) sized 200 by 200 gives LEFT 200, TOP 500, WIDTH 200 and
                        // HEIGHT 200. mCurrentIndex is the adapter position, which counts the
                        // video cover when there is one.
                        val loc = IntArray(2)
                        view.getLocationOnScreen(loc)
                        ARouter.getInstance()
                                .build("/module_mine/previewImage")
                                .withStringArrayList("imageList", showPhotoList)
                                .withInt("LEFT", loc[0] + view.width / 2)
                                .withInt("TOP", loc[1] + view.height / 2)
                                .withInt("WIDTH", view.width)
                                .withInt("HEIGHT", view.height)
                                .withBoolean("showDelete", false)
                                .withInt("mCurrentIndex", position)
                                .navigation()
                    }
                })
            }
        }

    }

    /**
     * Returns the value unchanged, or the "not filled in" text when it is null. An empty string is
     * returned as is.
     */
    private fun getUserBasicInfo(infoMsg: String?): String {
        return infoMsg ?: "未填写"
    }

    /**
     * Handles each of job, education, car, house and real person. For each one it binds a tap
     * action, then sets the icon, text and color from the matching status, where 1 counts as
     * verified and any other value as not. Unverified job, education, car or house taps send an
     * invitation with activeValue 0, 1, 2 or 3 and type 3. Verified ones open a VerifiedDialog
     * when all three detail values are present, and a toast otherwise.
     */
    private fun setAuthStateView(user: User) {
        tv_auth_job.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            if (user.occuStatus != 1) {
                inviteAuth(0, 3, userId!!, "邀请中...", Runnable {
                    centerShowWithGreyBg(this, "邀请成功")
                })
            } else {
                if (!TextUtils.isEmpty(user.occupation) && !TextUtils.isEmpty(user.occuPosition) && user.gmtAuditOccu != null) {
                    val verifiedDialog = VerifiedDialog()
                    verifiedDialog.setTitle("职业认证")
                    verifiedDialog.setKey1("行业/职能：")
                    verifiedDialog.setKey2("职位：")
                    verifiedDialog.setKey3("认证通过时间：")
                    verifiedDialog.setValue1(user.occupation ?: "")
                    verifiedDialog.setValue2(user.occuPosition ?: "")
                    // The null check in the condition above guarantees there is a date to format.
                    verifiedDialog.setValue3(sdf.format(user.gmtAuditOccu))
                    // The dialog can't be dismissed with back or an outside tap, so it must be
                    // closed from its own controls.
                    verifiedDialog.isCancelable = false
                    verifiedDialog.show(supportFragmentManager, "edu")
                } else {
                    centerShowWithGreyBg(this, "该信息已经过官方认证")
                }
            }
        })

        tv_auth_education.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            if (user.educationStatus != 1) {
                inviteAuth(1, 3, userId!!, "邀请中...", Runnable {
                    centerShowWithGreyBg(this, "邀请成功")
                })
            } else {
                if (!TextUtils.isEmpty(user.education) && !TextUtils.isEmpty(user.educationGraduateSchool) && user.gmtAuditEducation != null) {
                    val verifiedDialog = VerifiedDialog()
                    verifiedDialog.setTitle("学历认证")
                    verifiedDialog.setKey1("毕业学校：")
                    verifiedDialog.setKey2("学历：")
                    verifiedDialog.setKey3("认证通过时间：")
                    verifiedDialog.setValue1(user.educationGraduateSchool ?: "")
                    verifiedDialog.setValue2(user.education ?: "")
                    verifiedDialog.setValue3(sdf.format(user.gmtAuditEducation))
                    verifiedDialog.isCancelable = false
                    verifiedDialog.show(supportFragmentManager, "edu")
                } else {
                    centerShowWithGreyBg(this, "该信息已经过官方认证")
                }
            }
        })
        tv_auth_car.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            if (user.buyCarStatus != 1) {
                inviteAuth(2, 3, userId!!, "邀请中...", Runnable {
                    centerShowWithGreyBg(this, "邀请成功")
                })
            } else {
                if (!TextUtils.isEmpty(user.buyCarBrand) && !TextUtils.isEmpty(user.buyCarCertType) && user.gmtAuditBuyCar != null) {
                    val verifiedDialog = VerifiedDialog()
                    verifiedDialog.setTitle("车辆认证")
                    verifiedDialog.setKey1("车辆品牌：")
                    verifiedDialog.setKey2("认证方式：")
                    verifiedDialog.setKey3("认证通过时间：")
                    verifiedDialog.setValue1(user.buyCarBrand ?: "")
                    verifiedDialog.setValue2(user.buyCarCertType ?: "")
                    verifiedDialog.setValue3(sdf.format(user.gmtAuditBuyCar))
                    verifiedDialog.isCancelable = false
                    verifiedDialog.show(supportFragmentManager, "car")
                } else {
                    centerShowWithGreyBg(this, "该信息已经过官方认证")
                }
            }
        })
        tv_auth_house.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            if (user.buyHouseStatus != 1) {
                inviteAuth(3, 3, userId!!, "邀请中...", Runnable {
                    centerShowWithGreyBg(this, "邀请成功")
                })
            } else {
                if (!TextUtils.isEmpty(user.city) && !TextUtils.isEmpty(user.buyHouseCertType) && user.gmtAuditBuyHouse != null) {
                    val verifiedDialog = VerifiedDialog()
                    verifiedDialog.setTitle("房产认证")
                    verifiedDialog.setKey1("所在城市：")
                    verifiedDialog.setKey2("认证方式：")
                    verifiedDialog.setKey3("认证通过时间：")
                    verifiedDialog.setValue1(user.city ?: "")
                    verifiedDialog.setValue2(user.buyHouseCertType ?: "")
                    verifiedDialog.setValue3(sdf.format(user.gmtAuditBuyHouse))
                    verifiedDialog.isCancelable = false
                    verifiedDialog.show(supportFragmentManager, "house")
                } else {
                    centerShowWithGreyBg(this, "该信息已经过官方认证")
                }
            }
        })
        tv_auth_real_person.setOnClickListener(DotOnclickListener.getDotOnclickListener {
            if (FastClickUtil.isFastClick()) {
                return@getDotOnclickListener
            }
            // A tap does nothing unless faceStatus is 1. With a face photo, the tap opens a
            // one-image preview starting from this view's center and size.
            if (user.faceStatus == 1) {
                if (TextUtils.isEmpty(user.faceUrl)) {
                    centerShowWithGreyBg(this, "该信息已经过官方认证")
                } else {
                    val loc = IntArray(2)
                    tv_auth_real_person.getLocationOnScreen(loc)
                    ARouter.getInstance()
                        .build("/module_mine/previewImage")
                        .withStringArrayList("imageList", arrayListOf(user.faceUrl))
                        .withInt("LEFT", loc[0] + tv_auth_real_person.width / 2)
                        .withInt("TOP", loc[1] + tv_auth_real_person.height / 2)
                        .withInt("WIDTH", tv_auth_real_person.width)
                        .withInt("HEIGHT", tv_auth_real_person.height)
                        .withBoolean("showDelete", false)
                        .withInt("mCurrentIndex", 0)
                        .navigation()
                }
            }
        })

        // Status 1 selects the "yes" icon, the second color and the detail text. Any other value
        // selects the "no" icon, the first color and the not-verified string. Icons are drawn
        // above the text.
        tv_auth_job.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(if (user.occuStatus != 1) R.drawable
                .ic_mine_auth_job_no else R.drawable.ic_mine_auth_job_yes), null, null)
        // The Elvis operator belongs to the else branch only. A verified user with no position
        // therefore shows the empty-auth string.
        tv_auth_job.text = if (user.occuStatus != 1) resources.getString(
                R
                        .string.user_detail_auth_no) else user.occuPosition
                ?: resources.getString(R.string.user_detail_auth_empty)
        tv_auth_job.setTextColor(resources.getColor(if (user.occuStatus != 1) R.color.color_A0A1A5 else R.color.color_EDD1B5))

        tv_auth_education.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(if (user.educationStatus != 1) R.drawable
                .ic_mine_auth_education_no else R.drawable.ic_mine_auth_education_yes), null, null)
        tv_auth_education.text = if (user.educationStatus != 1) resources.getString(
                R
                        .string.user_detail_auth_no) else user.education ?: resources.getString(R
                .string.user_detail_auth_empty)
        tv_auth_education.setTextColor(resources.getColor(if (user.educationStatus != 1) R.color.color_A0A1A5 else R.color.color_EDD1B5))

        tv_auth_car.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(if (user.buyCarStatus != 1) R.drawable.ic_mine_auth_car_no
        else R.drawable.ic_mine_auth_car_yes), null, null)
        tv_auth_car.text = if (user.buyCarStatus != 1) resources.getString(
                R.string
                        .user_detail_auth_no) else user.buyCarBrand
                ?: resources.getString(R.string.user_detail_auth_empty)
        tv_auth_car.setTextColor(resources.getColor(if (user.buyCarStatus != 1) R.color.color_A0A1A5 else R.color.color_EDD1B5))

        tv_auth_house.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(if (user.buyHouseStatus != 1) R.drawable
                .ic_mine_auth_house_no else R.drawable.ic_mine_auth_house_yes), null, null)
        tv_auth_house.text = if (user.buyHouseStatus != 1) resources.getString(
                R.string.user_detail_auth_no) else user.buyHouseCity
                ?: resources.getString(R.string.user_detail_auth_empty)
        tv_auth_house.setTextColor(resources.getColor(if (user.buyHouseStatus != 1) R.color.color_A0A1A5 else R.color.color_EDD1B5))

        tv_auth_real_person.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(if (user.faceStatus != 1) R.drawable
                .ic_mine_auth_real_person_no else R.drawable.ic_mine_auth_real_person_yes), null, null)
        tv_auth_real_person.text = if (user.faceStatus != 1) resources.getString(
                R
                        .string.user_detail_face_auth_no) else resources.getString(R.string
                .mine_auth_real_person_yes) ?: resources.getString(R.string.user_detail_auth_empty)
        tv_auth_real_person.setTextColor(resources.getColor(if (user.faceStatus != 1) R.color.color_A0A1A5 else R.color.color_EDD1B5))
    }

    /**
     * 立即邀请
     */
    internal fun inviteAuth(activeValue: Int, type: Int, userId: String, message: String, runnable: Runnable) {

        // A viewer who isn't logged in gets a toast, and the method returns before any dialog or
        // request.
        UserUtil.getCurrentUser(this) ?: run {
            centerShowWithGreyBg(this, "请先登录！")
            return
        }

        // An outside tap can't close this dialog. It closes only when the request succeeds or
        // fails.
        val dialog = LoadingDialog.Builder(this).apply {
            cancelOutside(false)
            setMessage(message)
        }.create()
        dialog.show()
        val requestParametersUtils = RequestParamsUtil(this)
        // Builds the request from the target user, activeValue and type. Callers pass 0 to 3 with
        // type 3 for verification invites, 3 with type 7 for the video, and 1 or 0 with type 2 for
        // like and unlike.
        val parameters = requestParametersUtils.active(userId, activeValue, type)
        val requestUtil = RequestUtil(this, parameters)
        requestUtil.sendRequest("active", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(data: String) {
                // The callback runs before the dialog closes, and the response body is ignored. On
                // error only the dialog closes, and no message is shown from here.
                runnable.run()
                dialog.dismiss()
            }

            override fun onRequestError(code: Int?) {
                dialog.dismiss()
            }

        })
    }

    /**
     * alphaPercent ranges from 0 to 255 and is not a percent. It sets the title background alpha,
     * the status bar overlay and the title text alpha; for example, 128 gives roughly half-opaque
     * white text.
     */
    private fun setStatusBarAndToolbarTranslucent(alphaPercent: Int) {
        // mutate keeps this alpha change from reaching other views that share the same drawable
        // state.
        val drawable = titleView.background.mutate()
        drawable.alpha = alphaPercent
        StatusBarUtil.setTranslucentForImageViewInFragment(this, alphaPercent, titleView)
        titleView.getTitleText().setTextColor(Color.argb(alphaPercent, 255, 255, 255))
    }

    /**
     * Runs on the main thread. A successful gift reloads the profile. The other handled types open
     * dialogs about the viewer's own avatar, identity or introduction; the last two say the
     * introduction failed audit or is still under audit, so the other user's introduction can't be
     * viewed. Unlisted types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        val eventType = event.eventType
        when (eventType) {
            MessageEvent.GIVE_GIFT_SUCCESS -> getUserInfo()
            MessageEvent.AVATAR_NOT_AUTH -> DialogUtil.showAvatarAuditNotPassDialog(this)
            MessageEvent.IDENTITY_NOT_AUTH -> DialogUtil.showIdentityAuthedDialog(this)
            MessageEvent.INTRODUCE_NOT_WRITE -> DialogUtil.showToWriteIntroductionDialog(this)
            MessageEvent.INTRODUCE_AUDIT_FAILED -> DialogUtil.showTipsDialog(this, "您的自我介绍审核失败，审核通过后才能查看对方的自我介绍")
            MessageEvent.INTRODUCE_AUDITING -> DialogUtil.showTipsDialog(this, "您的自我介绍正在审核中，暂不能查看对方的自我介绍")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes a report dialog that may still be open before the EventBus subscription is
        // dropped.
        DialogUtil.dismissReportDialog()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        fun launch() {
            // Navigates with no extras, so userId is null after injection.
            ARouter.getInstance().build("/module_home/userDetail").navigation()
        }
    }
}
