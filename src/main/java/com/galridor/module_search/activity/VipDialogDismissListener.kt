/*
 * Any click dismisses the PromptDialog given at construction without navigating anywhere; the view
 * is ignored.
 */
package com.galridor.module_search.activity

import android.view.View
import com.galridor.module_base.dialog.PromptDialog

internal class VipDialogDismissListener (private val dialog: PromptDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
