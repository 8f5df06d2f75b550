/*
 * Builds a static screen from resources: the title, a bulleted text from a string array, and a
 * button that leads to the VIP purchase route.
 */
package com.galridor.module_search.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_search.R
import kotlinx.android.synthetic.main.activity_vip_rights_spread.*

/**
 * What VIP gives; "立即开通VIP" leads to the VIP purchase page.
 */
class VipRightsSpreadActivity : BaseActivity() {
    override fun initLayout() = R.layout.activity_vip_rights_spread

    override fun initView(savedInstanceState: Bundle?) {
        titleView.setTitleText(getString(R.string.vip_rights_title))
        titleView.setLeftClickListener { finish() }
        // Each entry gets a "· " prefix and entries are joined by newlines; two entries give two
        // bulleted lines, and an empty array gives empty text.
        tv_vip_rights.text = resources.getStringArray(R.array.vip_rights).joinToString("\n") { "· $it" }
        tv_open_vip.setOnClickListener {
            if (!FastClickUtil.isFastClick()) {
                // Fast repeat taps are dropped, so a double tap does not push the page twice.
                ARouter.getInstance().build("/module_mine/openVip").navigation()
            }
        }
    }

    companion object {
        /**
         * A plain explicit start with no extras; the screen needs nothing from its caller.
         */
        fun launch(activity: FragmentActivity) {
            activity.startActivity(Intent(activity, VipRightsSpreadActivity::class.java))
        }
    }
}
