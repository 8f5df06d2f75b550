/*
 * Shows a consent dialog whose message carries two tappable bracketed titles, each opening a
 * bundled HTML page through an ARouter route. The caller stores cancel and confirm handlers with
 * the two setters, and createView reads them once while building the view, so handlers set after
 * the view exists do not reach the buttons. The two size overrides derive both width and height
 * from the screen width.
 */
package com.galridor.module_base.dialog

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.alibaba.android.arouter.launcher.ARouter
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.R

class UserAgreementDialog(var context: FragmentActivity) : BaseDialog() {

    /**
     * Kept until createView wraps it for the cancel TextView; stays null until
     * setCancelClickListener runs, and the same holds for the confirm field below.
     */
    private var mCancelClickListener: View.OnClickListener? = null
    private var mConfirmClickListener: View.OnClickListener? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val view = inflater.inflate(R.layout.dialog_user_privacy, container, false)
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(
            DotOnclickListener.getDotOnclickListener(mCancelClickListener)
        )
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(
            DotOnclickListener.getDotOnclickListener(
                mConfirmClickListener
            )
        )
        // Turns off the dimming behind the window; the !! requires the dialog and its window to
        // exist by the time createView is called.
        dialog?.window!!.setDimAmount(0f)

        val string =
            "请你务必审慎阅读、充分理解\"用户协议”和\"隐私声明”各条款，包括但不限于:为了向你提供即时通讯、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息。你可以在“设置\"中关于我们查看、变更、删除个人信息并管理你的授权。\n\n" +
                    "你可阅读《用户协议》和《隐私声明》了解详细信息。如你同意，请点击“同意”开始接受我们的服务。"
        //创建规则
        val spannableStringBuilder = SpannableString(
            string
        )
        // Each bracketed title is 6 characters long, so the span runs from indexOf to indexOf + 6;
        // the names in the first paragraph use quote marks rather than brackets, so indexOf lands
        // on the bracketed titles in the second paragraph.
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_dda658)), string.indexOf("《用户协议》"), string.indexOf("《用户协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_dda658)), string.indexOf("《隐私声明》"), string.indexOf("《隐私声明》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val spannableDescribeClickable: ClickableSpan = object : ClickableSpan() {
            // ClickableSpan underlines and recolours link text by default; this keeps the colour
            // of the foreground span and removes the underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context, R.color.color_dda658)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                // Opens the webview route, passing the asset path and the page title as string
                // extras; the privacy span below does the same with its own page.
                ARouter.getInstance().build("/app/activity_webview")
                    .withString("url", "file:///android_asset/user_agreement.html")
                    .withString("title", "用户协议").navigation()
            }
        }

        //对规则进行设置
        spannableStringBuilder.setSpan(spannableDescribeClickable, string.indexOf("《用户协议》"), string.indexOf("《用户协议》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        //查看详情
        val spannableStreetClickable: ClickableSpan = object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(context, R.color.color_dda658)
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                ARouter.getInstance().build("/app/activity_webview")
                    .withString("url", "file:///android_asset/privacy_statement.html")
                    .withString("title", "隐私声明").navigation()
            }
        }

        //对规则进行设置
        spannableStringBuilder.setSpan(spannableStreetClickable, string.indexOf("《隐私声明》"), string.indexOf("《隐私声明》") + 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        //设置文字
        view.findViewById<TextView>(R.id.tv_message).text = spannableStringBuilder
        // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpan.onClick,
        // so neither title would open its page.
        view.findViewById<TextView>(R.id.tv_message).movementMethod = LinkMovementMethod.getInstance()

        return view
    }

    override fun setWidth(): Int {
        // Example: a 1080-pixel-wide screen gives a width of 810 and, through setHeight, a height
        // of 1080.
        return (getScreenWidth() * 0.75).toInt()
    }

    override fun setHeight(): Int {
        return getScreenWidth()
    }

    fun setCancelClickListener(listener: View.OnClickListener) {
        mCancelClickListener = listener
    }

    fun setConfirmClickListener(listener: View.OnClickListener) {
        mConfirmClickListener = listener
    }

}
