/*
 * Shows the current user's coin balance and the VIP, value-added service and verification states,
 * read once from UserUtil when the view is built. Taps on each row or its label go to the matching
 * screen, and the label and its row share one click branch guarded by FastClickUtil. At start the
 * title bar is made fully transparent so the status bar blends into the header.
 */
package com.galridor.module_mine.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_mine.R

import kotlinx.android.synthetic.main.activity_my_account.*

class MyAccountActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_my_account
    }

    override fun initView(bundle: Bundle?) {
        titleView.setRightClickListener {
            TransactionRecordActivity.launch()
        }
        // An alpha of 0 hides the title background and colours the title text argb(0, 255, 255,
        // 255), so the title text is not visible.
        setStatusBarAndToolbarTranslucent(0)

        val user = UserUtil.getCurrentUser(this)
        // When no user is stored, the labels keep their layout text. The status fields are
        // nullable, so each check first requires a non-null value. A vipStatus of 1 or 2 gives the
        // opened label, and any other value or null gives the prompt to open.
        user?.let {
            tvGoldCoinBalance.text = "目前橙币余额：${it.goldCoin}"//余额
            tvToOpenVIP.text =//VIP状态
                if (it.vipStatus != null && it.vipStatus == 1) "已开通"
                else if (it.vipStatus != null && it.vipStatus == 2) "已开通"
                else "去开通"
            tvIncrementService.text =//增值服务
                if (it.increaseStatus != null && it.increaseStatus == 1) "已购买"
                else "去购买"
            tvAuthApply.text =//认证状态
                if (it.depositStatus != null && it.depositStatus == 1) "已认证"
                else "去申请"
        }

        tvToOpenVIP.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvGetGoldCoin.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvAuthApply.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        rlAuthApply.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        rlOpenVip.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        rlGoldCoin.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        rlIncrementService.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        tvIncrementService.setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    private fun setStatusBarAndToolbarTranslucent(alpha: Int) {
        // mutate gives this view its own drawable state, so the alpha change does not reach other
        // views that share the same background drawable.
        titleView.background.mutate().alpha = alpha
        StatusBarUtil.setTranslucentForImageViewInFragment(this, alpha, titleView)//沉浸式状态栏
        titleView.titleText.setTextColor(Color.argb(alpha, 255, 255, 255))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Each destination pairs a label with its row, so tapping either one opens the same
            // screen.
            R.id.tvToOpenVIP, R.id.rlOpenVip -> {
                if (!FastClickUtil.isFastClick()) OpenVIPActivity.launch()
            }
            R.id.tvGetGoldCoin, R.id.rlGoldCoin -> {
                if (!FastClickUtil.isFastClick()) GetGoldCoinActivity.launch()
            }
            R.id.tvAuthApply, R.id.rlAuthApply -> {
                if (!FastClickUtil.isFastClick()) AuthApplyActivity.launch()
            }
            R.id.tvIncrementService, R.id.rlIncrementService -> {
                if (!FastClickUtil.isFastClick()) IncrementServiceActivity.launch()
            }
        }
    }

    companion object {
        fun launch() {
            ARouter.getInstance().build("/module_mine/myAccount").navigation()
        }
    }
}
