/*
 * Lets a visitor pick a gender and goes straight on to the main screen. A tap on either row,
 * unless FastClickUtil reports it as fast, sets isBoySelected, shows that row's flag and runs
 * skipActivity. skipActivity stores the choice, marks visitor login and finishes this screen.
 */
package com.galridor.love.vip.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.util.CacheUtil
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.UserUtil
import kotlinx.android.synthetic.main.activity_sex_selection.*

@Route(path = "/app/sexSelection")
class SexSelectionActivity : BaseActivity(), View.OnClickListener {

    // This is true after the boy row and false after the girl row. It starts false, but is always
    // set before switchSex reads it.
    private var isBoySelected: Boolean = false

    override fun initLayout(): Int = R.layout.activity_sex_selection

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTransparent(this)
        rl_boy.setOnClickListener(this)
        rl_girl.setOnClickListener(this)
        // This runs once as the screen starts, before any choice can be stored.
        CacheUtil.clearAllData(this)
    }

    private fun switchSex() {
        iv_boy_flag.visibility = if (isBoySelected) View.VISIBLE else View.GONE
        iv_girl_flag.visibility = if (isBoySelected) View.GONE else View.VISIBLE
        skipActivity()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_boy -> {
                if (!FastClickUtil.isFastClick()){
                    isBoySelected = true
                    switchSex()
                }
            }
            R.id.rl_girl -> {
                if (!FastClickUtil.isFastClick()){
                    isBoySelected = false
                    switchSex()
                }
            }
        }
    }

    private fun skipActivity() {
        // The stored gender is 1 for boy and 2 for girl, written after the clearAllData call made
        // in initView.
        CacheUtil.putInt(this, "gender", if (isBoySelected) 1 else 2)
        UserUtil.setVisitorLogin(true)
        ARouter.getInstance().build("/app/main").navigation()
        finish()
    }

    companion object {
        fun launch() {
            ARouter.getInstance().build("/app/sexSelection").navigation()
        }
    }
}
