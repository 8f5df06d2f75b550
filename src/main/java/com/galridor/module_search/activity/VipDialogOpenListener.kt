/*
 * On click, asks ARouter to navigate to the "/module_mine/openVip" route, then dismisses the
 * PromptDialog it holds; navigation is requested before dismissal.
 */
package com.galridor.module_search.activity

import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.dialog.PromptDialog

internal class VipDialogOpenListener (private val dialog: PromptDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        ARouter.getInstance().build("/module_mine/openVip").navigation()
        dialog.dismiss()
    }
}
