package com.galridor.module_mine.activity

import android.os.Bundle
import android.text.TextUtils
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.selector.util.StatusBarUtil
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.bean.User
import com.galridor.module_base.util.ParseUtil
import com.galridor.module_base.util.UserUtil
import com.galridor.module_mine.R
import kotlinx.android.synthetic.main.activity_check_spouse_selection_standard.*

@Route(path = "/module_mine/checkSpouseSelectionStandard")
class CheckSpouseSelectionStandardActivity : BaseActivity() {

    // Filled from the "user" intent extra by ARouter injection; the screen shows this user, or the
    // stored current user when none was passed.
    @Autowired
    @JvmField
    var user: User? = null


    override fun initLayout(): Int {
        return R.layout.activity_check_spouse_selection_standard
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before anything reads injected fields; without it user stays null.
        ARouter.getInstance().inject(this)
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.color_222222))
        // If no user is passed or stored, every field keeps its layout default text.
        (user ?: UserUtil.getCurrentUser(this))?.let {
            // Age and height are shown only when both bounds are set; one missing bound yields "未填写".
            tvMateAge.text = if (it.choAgeLess != null && it.choAgeGreater != null) ParseUtil.parseStringByRange(it.choAgeLess!!, it.choAgeGreater!!.toInt(), "岁") else "未填写"
            tvHeight.text = if (it.choHeightLess != null && it.choHeightGreater != null) ParseUtil.parseStringByRange(it.choHeightLess!!.toInt(), it.choHeightGreater!!.toInt(), "cm") else "未填写"
            tvCity.text = if (TextUtils.isEmpty(it.choCity)) "未填写" else "${it.choCity}"
            // Education is shown only when both bounds are set; one missing bound yields "未填写".
            tvMateEdu.text = if (it.choEducationGreater != null && it.choEducationLess != null) ParseUtil.parseStringByString(it.choEducationLess!!, it.choEducationGreater!!) else "未填写"
            // Unlike the other rows, a missing income bound leaves the row blank rather than
            // "未填写".
            tvIncome.text = if (it.choIncomeGreater == null || it.choIncomeLess == null) "" else
                ParseUtil.parseStringByRange(it.choIncomeLess!!, it.choIncomeGreater!!, "k")
            tvMarryStatus.text = if (TextUtils.isEmpty(it.choMaritalStatus)) "未填写" else "${it.choMaritalStatus}"
            tvChildrenCondition.text = if (TextUtils.isEmpty(it.choChildrenSituation)) "未填写" else "${it.choChildrenSituation}"
            tvCarStatus.text = if (TextUtils.isEmpty(it.choBuyCarhouseStatus)) "未填写" else "${it.choBuyCarhouseStatus}"
        }

    }


    companion object {

        /**
         * Opens the screen without a "user" extra, so injection leaves user null.
         */
        fun launch() {
            ARouter.getInstance().build("/module_mine/checkSpouseSelectionStandard").navigation()
        }
    }
}
