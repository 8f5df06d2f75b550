/*
 * Shows the one-click login screen: it fills the phone label, wires four text views to one click
 * handler and builds the clause text with two coloured, tappable ranges. The clause checkbox gates
 * the one-click login, which opens EditUserInfoActivity only when it is ticked, while the
 * other-way-login view opens CodeLoginActivity. launch reaches this screen through ARouter by the
 * same path given in the Route annotation.
 */
package com.galridor.love.vip.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.utils.starDisplay
import com.hzy.utils.toast
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.util.centerShow
import kotlinx.android.synthetic.main.activity_one_click_login.*

@Route(path = "/app/oneClickLogin")
class OneClickLoginActivity : BaseActivity(), View.OnClickListener {

    override fun initLayout(): Int = R.layout.activity_one_click_login

    override fun initView(savedInstanceState: Bundle?) {
        // The number shown is a fixed literal run through starDisplay with 3 and 6, not one read
        // from the device or the account.
        tv_cellphone.text = starDisplay("13666666666", 3, 6)
        tv_one_click_login.setOnClickListener(this)
        tv_other_way_login.setOnClickListener(this)
        tv_login_problem.setOnClickListener(this)
        tv_click_here.setOnClickListener(this)
        userAgreement()
    }

    @Suppress("DEPRECATION")
    private fun userAgreement() {
        // Both ranges use end-exclusive offsets, so 3..9 covers six characters at indices 3 to 8
        // and 11..17 covers indices 11 to 16. The clause string must be at least 17 characters
        // long, or setSpan throws IndexOutOfBoundsException.
        val builderSpannable = SpannableString(getString(R.string.clause))
        builderSpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.color_d0b587)),
                3, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        builderSpannable.setSpan(ForegroundColorSpan(ContextCompat.getColor(this,
                R.color.color_d0b587)),
                11, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // The clickable spans cover the same ranges as the colour spans and repaint them in the
        // same colour without an underline, so the default link style does not replace that
        // colour.
        builderSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toast("1", this@OneClickLoginActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@OneClickLoginActivity, R.color.color_d0b587)
                ds.isUnderlineText = false
            }
        }, 3, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builderSpannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toast("2", this@OneClickLoginActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(this@OneClickLoginActivity, R.color.color_d0b587)
                ds.isUnderlineText = false
            }
        }, 11, 17, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // Without LinkMovementMethod the ClickableSpans get no taps, and the transparent highlight
        // keeps a tapped range from being tinted.
        tv_clause.movementMethod = LinkMovementMethod.getInstance()
        tv_clause.highlightColor = Color.TRANSPARENT
        tv_clause.text = builderSpannable

        cb_clause.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    toast("checked", this@OneClickLoginActivity)
                } else {
                    toast("unchecked", this@OneClickLoginActivity)
                }
            }
        })

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_one_click_login -> {
                // When the box is unticked, a centred message asks the user to confirm the clause
                // and nothing is opened.
                if (!cb_clause.isChecked) {
                    centerShow(this, getString(R.string.please_confirm_clause_first))
                    return
                }
                EditUserInfoActivity.launch()
            }
            R.id.tv_other_way_login -> CodeLoginActivity.launch()
            R.id.tv_login_problem -> {
            }
        }
    }

    companion object {
        fun launch() {
            ARouter.getInstance().build("/app/oneClickLogin")
                    .navigation()
        }
    }
}
