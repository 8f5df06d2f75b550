/*
 * Shows the app's current version and turns five text entries into links opened through ARouter.
 * The user agreement and privacy statement entries open a bundled asset page on the web view
 * route, each with a title. The other three entries open the website route with a content string
 * and a title. initView wraps this activity in a DotOnclickListener for each entry, so every tap
 * reaches onClick, which picks the target by view id and drops taps that FastClickUtil reports as
 * too fast.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.hzy.utils.AppUtil
import com.jaeger.library.StatusBarUtil
import com.tendcloud.dot.DotOnclickListener
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.util.FastClickUtil
import com.galridor.module_base.widget.TitleView
import com.galridor.module_mine.R

/**
 * '关于我们'页面
 */
class AboutUsActivity : BaseActivity(), View.OnClickListener {

    /**
     * launch puts no extras on the route, so this page needs no input from the caller.
     */
    companion object {
        /** 启动关于我们的页面  */
        fun launch() {
            ARouter.getInstance()
                .build("/module_mine/aboutUs")
                .navigation()
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The title bar is passed as the view to offset, so it sits below a fully transparent
        // status bar (alpha 0) and is not drawn under it.
        val v: View = this.findViewById<TitleView>(R.id.titleView)
        StatusBarUtil.setTranslucentForImageView(this@AboutUsActivity, 0, v)

        val tvVersion: TextView = this.findViewById<TextView>(R.id.tvVersion)
        // The label is followed by whatever AppUtil reports as the installed version name.
        tvVersion.text = "当前版本：" + AppUtil.getAppVersion(this@AboutUsActivity)
        // Each entry's listener wraps this activity, so all five taps arrive in onClick below; a
        // new entry needs a line here and a matching branch there.
        findViewById<TextView>(R.id.tvUserAgreement) .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        findViewById<TextView>(R.id.tvPrivacyStattement) .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        findViewById<TextView>(R.id.tvServiceQrcode) .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        findViewById<TextView>(R.id.tvWechatPublicAddress) .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
        findViewById<TextView>(R.id.tvWebsite) .setOnClickListener(DotOnclickListener.getDotOnclickListener(this))
    }

    override fun onClick(v: View?) {
        // If v is null or its id matches no branch, the tap is ignored. Every branch first checks
        // FastClickUtil, so a rapid second tap does not open a duplicate page.
        when (v?.id) {
            R.id.tvUserAgreement -> {
                if (!FastClickUtil.isFastClick()) {
                    ARouter.getInstance().build("/app/activity_webview")
                        .withString("url", "file:///android_asset/user_agreement.html")
                        .withString("title", "用户协议")
                        .navigation()
                }
            }
            R.id.tvPrivacyStattement -> {
                if (!FastClickUtil.isFastClick()) {
                    ARouter.getInstance().build("/app/activity_webview")
                        .withString("url", "file:///android_asset/privacy_statement.html")
                        .withString("title", "隐私声明")
                        .navigation()
                }
            }
            R.id.tvServiceQrcode -> {
                if (!FastClickUtil.isFastClick()) {
                    // The website route is given a "content" string instead of a url, and the
                    // three branches that use it differ only in content and title.
                    ARouter.getInstance().build("/module_mine/website")
                        .withString("content", "examplesupport")
                        .withString("title", "客服微信")
                        .navigation()
                }
            }
            R.id.tvWechatPublicAddress -> {
                if (!FastClickUtil.isFastClick()) {
                    ARouter.getInstance().build("/module_mine/website")
                        .withString("content", "exampleofficial")
                        .withString("title", "微信公众号")
                        .navigation()
                }
            }
            R.id.tvWebsite -> {
                if (!FastClickUtil.isFastClick()) {
                    ARouter.getInstance().build("/module_mine/website")
                        .withString("content", "http://www.company.example")
                        .withString("title", "官网")
                        .navigation()
                }
            }
        }
    }

}
