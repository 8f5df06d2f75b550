/*
 * Lets the user pick one of eight stock greeting phrases and hands the chosen text back to the
 * calling screen as an activity result. Tapping a row or checking its radio button both store that
 * row's text in mContent, and the confirm button packs mContent into the result Intent under "msg"
 * before finishing. The rows, radio buttons and text views are matched by index, so row N, rb N
 * and tv N always refer to the same phrase.
 */
package com.galridor.module_mine.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.util.centerShowWithGreyBg
import com.galridor.module_base.widget.MultiLineRadioGroup
import com.galridor.module_mine.R
import kotlinx.android.synthetic.main.activity_say_hello.*

@Route(path = "/module_mine/sayHello")
class SayHelloActivity : BaseActivity() ,View.OnClickListener {

    override fun initLayout(): Int {
        return R.layout.activity_say_hello
    }

    // The currently chosen phrase text, copied from the matching tv view. It stays empty until a
    // row or radio button is chosen, and confirm refuses to return while it is empty.
    private var mContent : String = ""

    override fun initView(savedInstanceState: Bundle?) {
        tvConfirm.setOnClickListener(this)
        ll1.setOnClickListener(this)
        ll2.setOnClickListener(this)
        ll3.setOnClickListener(this)
        ll4.setOnClickListener(this)
        ll5.setOnClickListener(this)
        ll6.setOnClickListener(this)
        ll7.setOnClickListener(this)
        ll8.setOnClickListener(this)
        // Keeps mContent in step when a radio button is checked directly rather than through its
        // row. An id outside rb1 to rb8 leaves mContent unchanged.
        radioGroup.setOnCheckedChangeListener(object :MultiLineRadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: MultiLineRadioGroup, checkedId: Int) {
                if (checkedId == R.id.rb1){
                    mContent = tv1.text.toString()
                }else if (checkedId == R.id.rb2){
                    mContent = tv2.text.toString()
                }else if (checkedId == R.id.rb3){
                    mContent = tv3.text.toString()
                }else if (checkedId == R.id.rb4){
                    mContent = tv4.text.toString()
                }else if (checkedId == R.id.rb5){
                    mContent = tv5.text.toString()
                }else if (checkedId == R.id.rb6){
                    mContent = tv6.text.toString()
                }else if (checkedId == R.id.rb7){
                    mContent = tv7.text.toString()
                }else if (checkedId == R.id.rb8){
                    mContent = tv8.text.toString()
                }
            }

        })
    }

    // A single handler for the confirm button and all eight rows, dispatched on the view id. A
    // null view or an unknown id does nothing.
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tvConfirm ->{
                // Repeated taps within the fast-click window are dropped, so the result is not set
                // twice.
                if (FastClickUtil.isFastClick()) return

                if (TextUtils.isEmpty(mContent)){
                    centerShowWithGreyBg(this,"请先选择常用语")
                    return
                }
                // The caller reads the phrase from the "msg" extra of this Intent when the result
                // code is RESULT_OK.
                val data  = Intent()
                data.putExtra("msg",mContent)
                setResult(Activity.RESULT_OK,data)
                finish()
            }

            // Each row both stores its phrase and checks its radio button. The radio listener
            // would write the same tv text for the same index, so the two paths cannot disagree.
            R.id.ll1 ->{
                mContent = tv1.text.toString()
                rb1.isChecked = true
            }
            R.id.ll2 ->{
                mContent = tv2.text.toString()
                rb2.isChecked = true
            }
            R.id.ll3 ->{
                mContent = tv3.text.toString()
                rb3.isChecked = true
            }
            R.id.ll4 ->{
                mContent = tv4.text.toString()
                rb4.isChecked = true
            }
            R.id.ll5 ->{
                mContent = tv5.text.toString()
                rb5.isChecked = true
            }
            R.id.ll6 ->{
                mContent = tv6.text.toString()
                rb6.isChecked = true
            }
            R.id.ll7 ->{
                mContent = tv7.text.toString()
                rb7.isChecked = true
            }
            R.id.ll8 ->{
                mContent = tv8.text.toString()
                rb8.isChecked = true
            }

        }
    }

    // Opens this screen through the router by its route path.
    companion object{
        fun launch(){
            ARouter.getInstance().build("/module_mine/sayHello").navigation()
        }
    }
}
