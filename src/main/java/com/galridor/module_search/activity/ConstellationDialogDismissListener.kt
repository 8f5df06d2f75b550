/*
 * Any click dismisses the WheelDialog passed to the constructor; the clicked view argument is
 * ignored.
 */
package com.galridor.module_search.activity

import android.view.View
import com.galridor.module_base.dialog.WheelDialog

internal class ConstellationDialogDismissListener (private val dialog: WheelDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
