/*
 * Shows a title and a block of text passed as the route extras "title" and "content".
 * ARouter.inject fills the two fields in initView, and only then are they put into the views.
 */
package com.galridor.module_mine.activity

import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jaeger.library.StatusBarUtil
import com.galridor.module_base.activity.BaseActivity
import com.galridor.module_mine.R
import kotlinx.android.synthetic.main.activity_website.*

@Route(path = "/module_mine/website")
class WebsiteActivity : BaseActivity() {

    // The name must match the extra key the injector reads. The "" default is overwritten with
    // null when the extra is missing.
    @Autowired(name = "title")
    @JvmField
    var title: String? = ""

    @Autowired(name = "content")
    @JvmField
    var content: String? = ""

    override fun initLayout(): Int {
        return R.layout.activity_website
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before title and content are read below, or the views get the "" defaults.
        ARouter.getInstance().inject(this)
        // Makes the status bar fully translucent and offsets titleView so it is not drawn under
        // the bar.
        StatusBarUtil.setTranslucentForImageView(this@WebsiteActivity, 0, titleView)
        tvTitle.text = title
        tvContent.text = content
    }
}
