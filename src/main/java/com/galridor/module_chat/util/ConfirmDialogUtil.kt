/*
 * Shows a two-button prompt over an activity and runs the given action only when its confirm
 * button is tapped, then closes the prompt.
 */
package com.galridor.module_chat.util

import android.content.Context
import android.view.View

import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.dialog.PromptDialog

object ConfirmDialogUtil {
    fun showConfirmDialog(
        context: Context,
        message: String,
        runnable: Runnable
    ) {
        val dialog: PromptDialog = PromptDialog()
        dialog.setMessage(message)
        dialog.setCancel("取消")
        dialog.setConfirm("确定")
        // Back presses and outside taps cannot close it, so only the two buttons dismiss it.
        dialog.setCancelable(false)
        dialog.setCancelClickListener(View.OnClickListener { v -> dialog.dismiss() })
        dialog.setConfirmClickListener(View.OnClickListener { v ->
            runnable.run()
            dialog.dismiss()
        })
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        dialog.show((context as BaseActivity).supportFragmentManager, "delete")
    }
}
