/*
 * Offers block, report and cancel actions by reusing the dialog_add_image layout. Two tip views
 * are hidden and the album, camera and cancel buttons get new labels. Every button dismisses the
 * dialog first. Block and report then call shieldingCallBack or reportCallback on the
 * IReportCallback stored by setUploadPicCallback. Without a stored callback, all three buttons
 * only close the dialog.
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

//举报用户弹框
class ReportDialog(context: FragmentActivity) : BaseDialog() {
    private var reportClickListener: IReportCallback? = null

    var context: FragmentActivity = context

    fun setUploadPicCallback(reportCallback: IReportCallback) {
        reportClickListener = reportCallback
    }

    interface IReportCallback{
        fun reportCallback()
        fun shieldingCallBack()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        // Inflating with a null parent means the root view's layout_ attributes from the XML are
        // not applied.
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_add_image,
            null
        )
        val ivTip = view.findViewById<ImageView>(R.id.iv_auth_real_tip)
        ivTip.visibility = View.GONE

        val lLTip = view.findViewById<View>(R.id.ll_add_pic_to_album_tip)
        lLTip.visibility = View.GONE

        // btn_open_album acts as the block button and btn_open_camera as the report button, so
        // these ids no longer match their roles.
        val btnShielding = view.findViewById<TextView>(R.id.btn_open_album)
        btnShielding.text = "拉黑"

        val btnReport = view.findViewById<TextView>(R.id.btn_open_camera)
        btnReport.text = "举报"

        val btnCancel = view.findViewById<TextView>(R.id.btn_cancel)
        btnCancel.text = "取消"

        btnShielding.setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                reportClickListener?.shieldingCallBack()
            }
        }))

        btnReport.setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
                reportClickListener?.reportCallback()
            }
        }))
        btnCancel.setOnClickListener(DotOnclickListener.getDotOnclickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        }))
        return view

    }

    /**
     * Together with setHeight, this makes the dialog request the full screen width and height.
     */
    override fun setWidth(): Int =
        getScreenWidth()

    override fun setHeight(): Int =
        getScreenHeight()
}
