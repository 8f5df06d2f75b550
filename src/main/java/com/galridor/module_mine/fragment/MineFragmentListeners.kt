/*
 * Builds the click listeners that the Mine tab attaches to its rows, plus the refresh header and
 * footer creators. Most listeners share open or openAuth, which first drop a fast repeat tap and
 * then navigate through ARouter. The album and real-person listeners go through showUploadDialog
 * instead. That dialog sets isRealPersonAuth on the fragment before the picker or camera starts,
 * because the result comes back later through MainActivity and the fragment reads the flag then.
 */
package com.galridor.module_mine.fragment

import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.hbzhou.open.flowcamera.CaptureImageButton
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.galridor.module_base.bean.User
import com.galridor.module_base.consts.ARouterConstant
import com.galridor.module_base.dialog.AddPictureDialog
import com.galridor.module_base.util.CameraUtil
import com.galridor.module_base.util.DialogUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_mine.R
import com.galridor.module_media_select.camera.CameraActivity

/**
 * The Mine tab's refresh header/footer and the click listeners of its rows: each opens the screen its
 * view names, through ARouter, with the same gates the other entries to that screen use.
 */
fun refreshHeaderCreator() = DefaultRefreshHeaderCreator { context, layout ->
    layout.setPrimaryColorsId(R.color.white, R.color.black)
    // The header is the lambda's return value; its finish animation lasts 100 ms.
    ClassicsHeader(context).setFinishDuration(100)
}

/**
 * The footer uses the same 100 ms finish and a drawable size of 20.
 */
fun refreshFooterCreator() = DefaultRefreshFooterCreator { context, _ ->
    ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20F)
}

/** A listener that drops fast repeat taps and then opens [path]. */
private fun open(path: String) = View.OnClickListener {
    // The path is captured when the listener is built; each tap that passes the fast-click check
    // navigates once.
    if (!FastClickUtil.isFastClick()) ARouter.getInstance().build(path).navigation()
}

/** Opens [path] with the user, unless the item is verified ([status] 1) and [detail] is filled (as on the own page). */
private fun openAuth(path: String, user: User, status: Int?, detail: String?) = View.OnClickListener {
    // With status 1 and a blank detail the screen still opens, with status 1 and text it does
    // nothing, and any other status, null included, opens it.
    if (!FastClickUtil.isFastClick() && (status != 1 || TextUtils.isEmpty(detail))) {
        // The whole user object goes along as the extra named "user".
        ARouter.getInstance().build(path).withObject("user", user).navigation()
    }
}

fun settingClickListener() = open(ARouterConstant.SETTING)

fun editUserInfoClickListener() = open(ARouterConstant.EDIT_INFOMATION)

fun avatarClickListener() = open(ARouterConstant.EDIT_HEAD_PIC_INFO)

fun mineWeChatClickListener() = open(ARouterConstant.WECHAT_AUTH)

fun mineGiftClickListener() = open(ARouterConstant.MY_GIFT)

fun myAccountClickListener() = open(ARouterConstant.MY_ACCOUNT)

fun authEducationClickListener() = open(ARouterConstant.EDU_AUTH)

/**
 * Job uses the audit reason as its detail, car uses the brand and house uses the city.
 */
fun authJobClickListener(user: User) = openAuth(ARouterConstant.JOB_AUTH, user, user.occuStatus, user.occuAuditReason)

fun authCarClickListener(user: User) = openAuth(ARouterConstant.CAR_AUTH, user, user.buyCarStatus, user.buyCarBrand)

fun authHouseClickListener(user: User) = openAuth(ARouterConstant.HOUSE_AUTH, user, user.buyHouseStatus, user.buyHouseCity)

/** Identity verification from the Mine page: flag 3 (giving up there posts event 4). */
fun mineAuthClickListener(user: User) = View.OnClickListener {
    if (!FastClickUtil.isFastClick()) {
        // The flag is always 3 from this entry.
        ARouter.getInstance().build(ARouterConstant.IDENTITY_AUTH).withInt("flag", 3).navigation()
    }
}

fun mineDynamicClickListener() = View.OnClickListener { v ->
    if (!FastClickUtil.isFastClick()) {
        // The current user's id is read at tap time from the view's context; with no current user
        // the extra is null.
        ARouter.getInstance().build(ARouterConstant.MY_DYNAMIC_LIST)
            .withString("userId", UserUtil.getCurrentUser(v.context)?.userId).navigation()
    }
}

/** The album row: lists the album when it has items, otherwise offers to upload like the "+" button. */
fun albumClickListener(fragment: MineFragment) = View.OnClickListener {
    if (FastClickUtil.isFastClick()) return@OnClickListener
    // An empty album opens the upload dialog; otherwise the string list goes to the album screen
    // as "imageList".
    if (fragment.photoDataList.isEmpty()) {
        showUploadDialog(fragment, false)
    } else {
        ARouter.getInstance().build(ARouterConstant.ALBUM_LIST)
            .withStringArrayList("imageList", fragment.photoDataList).navigation()
    }
}

fun addAlbumClickListener(fragment: MineFragment) = View.OnClickListener {
    if (!FastClickUtil.isFastClick()) showUploadDialog(fragment, false)
}

/** Real-person verification: whatever is picked or recorded next is submitted as the face photo/video. */
fun authRealPersonClickListener(fragment: MineFragment) = View.OnClickListener {
    // Passing true puts both the dialog and the camera into face-verification mode.
    if (!FastClickUtil.isFastClick()) showUploadDialog(fragment, true)
}

/**
 * The picture-source dialog; results reach MainActivity, which hands them to the Mine fragment, whose
 * [MineFragment.isRealPersonAuth] decides between album and face verification.
 */
private fun showUploadDialog(fragment: MineFragment, realPerson: Boolean) {
    // A fragment that is no longer attached has no activity, and then no dialog is shown.
    val activity = fragment.activity ?: return
    DialogUtil.showUploadPicDialog(activity, true, realPerson, object : AddPictureDialog.IUploadPicCallback {
        override fun openAlbum() {
            // The flag is set only when a source is chosen, so dismissing the dialog leaves the
            // previous value in place.
            fragment.isRealPersonAuth = realPerson
            CameraUtil.choosePicture(activity, true, true, 9)
        }

        // The flag is written before the camera starts because its result arrives later, outside
        // this dialog.
        override fun openCamera() {
            fragment.isRealPersonAuth = realPerson
            // Face verification opens the camera in the record-only button state; album upload
            // allows both states.
            CameraActivity.launch(activity, if (realPerson) CaptureImageButton.BUTTON_STATE_ONLY_RECORDER else CaptureImageButton.BUTTON_STATE_BOTH)
        }
    })
}
