/*
 * On each click, calls dismiss on the BothWheelDialog it was built with, ignoring the view.
 */
package com.galridor.module_search.activity

import android.view.View
import com.galridor.module_base.dialog.BothWheelDialog

internal class EduDialogDismissListener(private val dialog: BothWheelDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
