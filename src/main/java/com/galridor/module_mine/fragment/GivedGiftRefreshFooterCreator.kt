/*
 * Supplies the default load-more footer registered by GivedGiftFragment: a new ClassicsFooter with
 * a finish duration of 100 and a drawable size of 20.
 */
package com.galridor.module_mine.fragment

import android.content.Context
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

/**
 * 刷新脚创建者
 */
internal class GivedGiftRefreshFooterCreator : DefaultRefreshFooterCreator {
    override fun createRefreshFooter(context: Context, layout: RefreshLayout): ClassicsFooter {
        return ClassicsFooter(context)
                .setFinishDuration(100)
                .setDrawableSize(20F)
    }
}
