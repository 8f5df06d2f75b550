/*
 * Shows a prompt that offers to open the head photo edit screen or cancel, using the bottom
 * slide-in animation from BaseDialog.
 */
package com.galridor.module_base.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R
import com.galridor.module_base.consts.ARouterConstant
import com.galridor.module_base.util.FastClickUtil

class AvatarAuditNotPassDialog : BaseDialog() {

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val root = inflater.inflate(R.layout.dialog_auth_head_no_success, null)
        root.findViewById<TextView>(R.id.btn_add_head_photo)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener {
                // Taps that FastClickUtil reports as too quick return early without navigating.
                if (FastClickUtil.isFastClick()) return@getDotOnclickListener
                ARouter.getInstance().build(ARouterConstant.EDIT_HEAD_PIC_INFO).navigation()
            })
        root.findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener(DotOnclickListener.getDotOnclickListener { dismiss() })
        return root
    }

    /**
     * 0 makes BaseDialog apply R.style.BottomDialogAnimation; the default of -1 would leave the
     * window animation unset.
     */
    override fun setAnimation(): Int {
        return 0
    }
}
