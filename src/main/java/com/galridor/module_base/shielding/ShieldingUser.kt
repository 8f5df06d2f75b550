/*
 * Lets the user block another user: pullBlackConfirmDialog shows a confirm dialog, and its confirm
 * button calls pullBlack. pullBlack needs a logged-in current user, shows a loading dialog and
 * sends the "active" request for the target id. The caller's IShieldingUserSuccessListener is
 * called only when the request succeeds; an error just closes the loading dialog.
 */
package com.galridor.module_base.shielding

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.hzy.views.loading.LoadingDialog
import com.galridor.module_base.dialog.PromptDialog
import com.galridor.module_base.service.RequestParamsUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.RequestUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_base.util.centerShowWithGreyBg

/**
 * The activity must be an AppCompatActivity, because the confirm dialog is shown through its
 * supportFragmentManager.
 */
class ShieldingUser(val activity: Activity) {
    /**
     * Called only from the request's success callback, after the loading dialog is closed and the
     * success toast is shown.
     */
    interface IShieldingUserSuccessListener {
        fun shieldUserSuccess()
    }

    fun pullBlackConfirmDialog(userId: String, listener: IShieldingUserSuccessListener) {
        val dialog = PromptDialog()
        dialog.setMessage("您确定要拉黑该用户吗？")
        dialog.setCancel("取消")
        dialog.setConfirm("确定")
        // With this off, back presses and outside taps cannot close the dialog, so only the two
        // buttons can.
        dialog.isCancelable = false
        dialog.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
            }
        })
        dialog.setConfirmClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // When FastClickUtil reports a rapid repeat tap, the click is dropped and the
                // dialog stays open, so one tap sends only one block request.
                if (FastClickUtil.isFastClick()) {
                    return
                }
                // The request holds the activity and not the dialog, so closing the dialog right
                // after does not affect the request.
                pullBlack(userId, listener)
                dialog.dismiss()
            }
        })
        // The cast throws ClassCastException if the activity is not an AppCompatActivity.
        dialog.show((activity as AppCompatActivity).supportFragmentManager, "pullBlack")
    }

    private fun pullBlack (userId: String, listener: IShieldingUserSuccessListener) {
        val user = UserUtil.getCurrentUser(activity)
        // With no logged-in user, a toast asks for login, no request is sent and the listener is
        // never called.
        if (user == null) {
            centerShowWithGreyBg(activity, "请先登录！")
            return
        }
        val progressBar =
            LoadingDialog.Builder(activity).cancelOutside(false).setMessage("拉黑中...").create()
        progressBar.show()
        val params = RequestParamsUtil(activity).active(userId, 1, 4)
        val util = RequestUtil(activity, params)
        util.sendRequest("active", object : RequestUtil.IRequestListener {
            override fun onRequestSuccess(json: String) {
                progressBar.dismiss()
                centerShowWithGreyBg(activity, "拉黑成功")
                listener.shieldUserSuccess()
            }

            // Failures only close the loading dialog: no message is shown and the listener is not
            // called.
            override fun onRequestError(errorCode: Int?) {
                progressBar.dismiss()
            }
        })
    }
}
