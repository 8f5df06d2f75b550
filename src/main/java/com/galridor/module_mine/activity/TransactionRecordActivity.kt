/*
 * Transaction-record screen with two radio tabs that swap a gold-coin detail list and a recharge
 * detail list in one container. initView checks the first tab and shows its fragment directly,
 * then attaches the listener, which is wrapped by DotGroupRadioOnCheckedChangeListener. Each later
 * tab change passes a new fragment instance to switchFragment.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.tendcloud.dot.DotGroupRadioOnCheckedChangeListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_mine.R
import com.galridor.module_mine.fragment.GoldCoinDetailFragment
import com.galridor.module_mine.fragment.RechargeDetailFragment
import kotlinx.android.synthetic.main.activity_transaction_record.*

/**
 * 交易记录页
 */
@Route(path = "/module_mine/transactionRecord")
class TransactionRecordActivity : BaseActivity() {

    companion object {
        fun launch() {
            ARouter.getInstance().build("/module_mine/transactionRecord").navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_transaction_record
    }

    override fun initView(savedInstanceState: Bundle?) {
        // rb1 is checked before the listener is attached, so the listener does not fire here and
        // the first fragment is shown explicitly on the next line.
        rb1.isChecked = true
        switchFragment(GoldCoinDetailFragment())
        rg.setOnCheckedChangeListener(
            DotGroupRadioOnCheckedChangeListener.getOnCheckChangeListener(
                RadioGroup.OnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        R.id.rb1 -> {
                            switchFragment(GoldCoinDetailFragment())
                        }
                        R.id.rb2 -> {
                            switchFragment(RechargeDetailFragment())
                        }
                    }
                }
            )
        )
    }

    // replace removes whatever fragment is in frameLayout, so a tab's list starts fresh each time
    // it is shown again. commit() schedules the change rather than running it at once.
    private fun switchFragment(mFragment: Fragment) {
        var fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.frameLayout, mFragment).commit()
    }
}
