/*
 * Creates the load-more footer for each SmartRefreshLayout once registered as the default footer
 * creator: a classic footer that finishes in 100 ms with its icon size set to 20.
 */
package com.galridor.module_mine.fragment

import android.content.Context

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

class ReceivedGiftRefreshFooterCreator : DefaultRefreshFooterCreator {
        override fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter {
            return ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20f)
        }
    }
