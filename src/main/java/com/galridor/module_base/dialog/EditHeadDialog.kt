/*
 * Shows a full-screen avatar-edit dialog with cancel, camera and choose-image actions, and an
 * example picture chosen by the constructor's isMan flag. The dialog is its own click handler for
 * all three actions. Cancel dismisses it, while camera and choose-image only forward to the
 * listener set through setOnItemClickListener, and the dialog stays open.
 */
package com.galridor.module_base.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R

class EditHeadDialog(private val isMan : Boolean) : BaseDialog(), View.OnClickListener {

    private var mOnItemClickListener : OnItemClickListener? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_edit_head,container,false)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        view.findViewById<TextView>(R.id.tv_camera).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        view.findViewById<TextView>(R.id.tv_choose_image).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        // True shows the male example image and false shows the woman example.
        view.findViewById<ImageView>(R.id.iv_edit_head_example).
            setImageResource(if (isMan) R.drawable.img_edit_user_info_header_example else R.drawable.img_edit_user_info_header_example_woman)
        return view
    }

    fun setOnItemClickListener(listener: OnItemClickListener){
        mOnItemClickListener = listener
    }

    override fun setWidth(): Int {
        return getScreenWidth()
    }

    override fun setHeight(): Int {
        return getScreenHeight()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_cancel -> dismiss()
            // If no listener is set, these two taps do nothing.
            R.id.tv_camera -> mOnItemClickListener?.onCameraClick()
            R.id.tv_choose_image -> mOnItemClickListener?.onChooseClick()
        }
    }

    override fun setAnimation(): Int {
        return 0
    }

    /**
     * These are callbacks for the two actions other than cancel, and dismissing the dialog after
     * them is up to the caller.
     */
    interface OnItemClickListener{
        fun onCameraClick()
        fun onChooseClick()
    }
}
