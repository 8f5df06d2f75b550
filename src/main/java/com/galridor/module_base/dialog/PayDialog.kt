/*
 * Shows a payment dialog at the bottom of the screen that displays the promotion price and lets
 * the user pick WeChat or Alipay, then passes the choice on through EventBus. mCheckedId holds the
 * selected radio id and is updated both by the radio group and by taps on either payment row. The
 * pay button writes the payment type into the given PayInfo, posts it in a MessageEvent with code
 * 6 and dismisses, while the close icon only dismisses.
 */
package com.galridor.module_base.dialog

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R
import com.galridor.module_base.bean.PayInfo
import com.galridor.module_base.eventbus.MessageEvent
import com.galridor.module_base.widget.MultiLineRadioGroup
import org.greenrobot.eventbus.EventBus

class PayDialog(var payInfo: PayInfo) : BaseDialog(), View.OnClickListener {

    /**
     * This is the id of the selected radio button, which is compared against rbAlipay when paying.
     */
    private var mCheckedId = 0

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_pay,container,false)
        view.findViewById<TextView>(R.id.tvPrice).text = "¥${payInfo.promotionPrice}"
        view.findViewById<ImageView>(R.id.iv_cancel_dialog).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        view.findViewById<TextView>(R.id.tvToPay).setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        // The type is preset on the shared PayInfo here, and onClick overwrites it before posting.
        payInfo.type = 1
        mCheckedId = R.id.rbWechat
        view.findViewById<RadioButton>(R.id.rbWechat).isChecked = true
        view.findViewById<MultiLineRadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { _, id ->
            mCheckedId = id
        }
        // A tap anywhere on a row both records that row's id and checks its radio, so a row tap
        // counts the same as a radio tap.
        view.findViewById<LinearLayout>(R.id.llWechatPay).setOnClickListener (DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            mCheckedId = R.id.rbWechat
            view.findViewById<RadioButton>(R.id.rbWechat).isChecked = true
        }))
        view.findViewById<LinearLayout>(R.id.llAlipay).setOnClickListener (DotOnclickListener.getDotOnclickListener(View.OnClickListener {
            mCheckedId = R.id.rbAlipay
            view.findViewById<RadioButton>(R.id.rbAlipay).isChecked = true
        }))
        return view
    }

    override fun setWidth(): Int {
        return getScreenWidth()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_cancel_dialog -> dismiss()
            R.id.tvToPay -> {
                // If Alipay is selected the type is 1, and any other id, including the WeChat
                // default, gives 2. The same PayInfo object the caller passed in is changed and
                // posted, so the receiver gets the caller's instance.
                payInfo.type = if(mCheckedId == R.id.rbAlipay) 1 else 2
                EventBus.getDefault().post(MessageEvent(6,payInfo))
                dismiss()
            }
        }
    }

    override fun setGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun setAnimation(): Int {
        return 0
    }
}
