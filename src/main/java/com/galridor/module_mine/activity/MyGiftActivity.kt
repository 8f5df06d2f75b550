/*
 * Hosts a two-tab gift screen where a RadioGroup selects between received and given gift lists.
 * Each selection replaces the fragment in frameLayout with a new instance, and the received tab is
 * checked and shown at start.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.widget.RadioGroup

import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.StatusBarUtil
import com.tendcloud.dot.DotGroupRadioOnCheckedChangeListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_mine.R
import com.galridor.module_mine.fragment.GivedGiftFragment
import com.galridor.module_mine.fragment.ReceivedGiftFragment

import kotlinx.android.synthetic.main.activity_my_gift.*

class MyGiftActivity : BaseActivity() {
    override fun initLayout(): Int {
        return R.layout.activity_my_gift
    }

    override fun initView(bundle: Bundle?) {
        // rb1 is checked before the listener is attached, so no callback fires here and the first
        // fragment is added directly below.
        rb1.isChecked = true
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))
        switchFragment(ReceivedGiftFragment())
        rg.setOnCheckedChangeListener(DotGroupRadioOnCheckedChangeListener.getOnCheckChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkId: Int) {
                when (checkId) {
                    R.id.rb1 -> switchFragment(ReceivedGiftFragment())
                    R.id.rb2 -> switchFragment(GivedGiftFragment())
                }
            }
        }))
    }

    private fun switchFragment(fragment: Fragment) {
        // replace removes whatever fragment was in frameLayout, so going back to a tab creates a
        // new fragment rather than restoring the old one.
        supportFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit()
    }

    companion object {
        fun launch() {
            ARouter.getInstance().build("/module_mine/myGift").navigation()
        }
    }
}
