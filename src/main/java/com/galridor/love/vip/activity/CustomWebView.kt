/*
 * Shows a page in an AgentWeb view filling R.id.webview, titled from the launch extras.
 * ARouter.inject fills url and title from the "url" and "title" extras before either is read.
 * AgentWeb's web lifecycle is driven from this activity's onResume, onPause and onDestroy.
 */
package com.galridor.love.vip.activity

import android.os.Bundle
import android.text.TextUtils
import android.widget.LinearLayout

import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.just.agentweb.AgentWeb
import com.galridor.love.vip.R
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_base.widget.TitleView

@Route(path = "/app/activity_webview")
class CustomWebView : BaseActivity() {
    @JvmField
    var url:String ?= null
    @JvmField
    var title : String ?= null
    var mAgentWeb: AgentWeb? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Must run first, because title and url are null until the injector copies the extras.
        ARouter.getInstance().inject(this@CustomWebView)

        // With no title extra, the TitleView keeps its layout text.
        if (!TextUtils.isEmpty(title)) {
            findViewById<TitleView>(R.id.titleView).setTitleText(title ?: "")
        }
        // -1 and -1 are MATCH_PARENT for width and height.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent( findViewById<LinearLayout>(R.id.webview), LinearLayout.LayoutParams(-1, -1))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url)
    }
    override fun onResume() {
        // The web view is resumed before the activity's own onResume, and in onPause and onDestroy
        // it is likewise handled before super.
        if (mAgentWeb != null) mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }
    override fun onPause() {
        if (mAgentWeb != null) mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }
    override fun onDestroy() {
        if (mAgentWeb != null) mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

    override fun initLayout(): Int {
        return R.layout.activity_webview
    }
}
