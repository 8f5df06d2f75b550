/*
 * Shows a full-screen sheet offering album, camera or cancel, and hands the choice to an
 * IUploadPicCallback after closing itself. The caller sets isShowTip, isAuthRealPerson and the
 * callback before the dialog is shown, because createView reads them only once, when the view is
 * built.
 */
package com.galridor.module_base.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R

/**
 * 选择上传照片源的弹窗
 */
class AddPictureDialog(var context: FragmentActivity? = null) : BaseDialog() {

    var isShowTip: Boolean = false // 认证或不认证时，是否显示底部tip布局
    var isAuthRealPerson = false // 是否是真人认证界面打开
    /**
     * Optional; while it is unset, the album and camera buttons only close the dialog.
     */
    private var upClickListener: IUploadPicCallback? = null

    fun setUploadPicCallback(upClick: IUploadPicCallback) {
        this.upClickListener = upClick
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Inflated from the activity passed in rather than the supplied inflater; the copy the
        // system restores after a rotation has none and uses its own activity.
        val root = LayoutInflater.from(context ?: requireActivity()).inflate(R.layout.dialog_add_image, null)
        val ivNotice = root.findViewById<ImageView>(R.id.iv_auth_real_tip)
        // isShowTip false hides both tips; with isShowTip true, isAuthRealPerson true shows this
        // image and hides the album tip below, and false does the reverse.
        ivNotice.visibility = if (isAuthRealPerson && isShowTip) View.VISIBLE else View.GONE
        val llNotice = root.findViewById<View>(R.id.ll_add_pic_to_album_tip)
        llNotice.visibility =
            if (isAuthRealPerson.not() && isShowTip) View.VISIBLE else View.GONE
        root.findViewById<TextView>(R.id.btn_open_album)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener {
                // The dialog is closed first, then the callback is told which source was chosen.
                dismiss()
                upClickListener?.openAlbum()
            })
        root.findViewById<TextView>(R.id.btn_open_camera)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener {
                dismiss()
                upClickListener?.openCamera()
            })
        root.findViewById<TextView>(R.id.btn_cancel)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener { dismiss() })
        return root
    }

    /**
     * Full screen size in both directions, read from the default display.
     */
    override fun setWidth(): Int {
        return getScreenWidth()
    }

    override fun setHeight(): Int {
        return getScreenHeight()
    }

    interface IUploadPicCallback {
        fun openAlbum()
        fun openCamera()
    }
}
