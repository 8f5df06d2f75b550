/*
 * Shows a read-only profile for the User that ARouter injects, copying its fields straight into
 * text views with no network calls. The only derived values are the height suffix and the income
 * range text; everything else is shown as stored. When no user is injected, the layout keeps its
 * defaults.
 */
package com.galridor.module_mine.activity

import android.os.Bundle

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.util.ParseUtil
import com.galridor.module_mine.R

import kotlinx.android.synthetic.main.activity_check_detail_infomation.*

class CheckDetailInfomationActivity : BaseActivity() {

    companion object {
        fun launch() {
            ARouter.getInstance().build("/module_mine/checkDetailInfomation").navigation()
        }
    }

    @Autowired
    @JvmField
    var user: User? = null

    override fun initLayout(): Int {
        return R.layout.activity_check_detail_infomation
    }

    override fun initView(savedInstanceState: Bundle?) {
        ARouter.getInstance().inject(this)
        if (user != null) {
            tvAccountId.text = user!!.memID
            tvNickname.text = user!!.nickname
            // The ends of the height range get a below/above suffix; for example, 145 shows
            // "145cm以下", 200 shows "200cm以上", and 170 shows "170cm".
            var extra = if (user!!.height == 145) {
                "cm以下"
            } else if (user!!.height == 200) {
                "cm以上"
            } else {
                "cm"
            }
            tvHeight.text = "${user!!.height}" + extra
            tvAddress.text = user!!.city
            tvEduStatus.text = user!!.education
            tvMarryDate.text = user!!.exDateOfMarri
            // ParseUtil builds the text from the lower and upper income bounds with a "k" unit;
            // both bounds must be non-null or this line throws.
            tvIncome.text = ParseUtil.parseStringByRange(user!!.incomeLess!!, user!!.incomeGreater!!, "k")
            tvMarryStatus.text = user!!.maritalStatus
            tvChildrenCondition.text = user!!.childrenSituation
            tvHometown.text = user!!.hometown
            tvWeight.text = user!!.widget
            // A null smoking status leaves the view's layout default in place instead of clearing
            // it.
            if (user!!.smokingStatus != null) {
                tvSmoking.text = user?.smokingStatus!!
            }
            tvDrink.text = user!!.alcoholicStatus
            tvFamilyRank.text = user!!.familyRank
            tvParentStatus.text = user!!.parentSituation
            tvAppointmentStyle.text = user!!.preferenceForDat


        }
    }
}
