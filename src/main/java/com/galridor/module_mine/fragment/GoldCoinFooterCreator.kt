/*
 * Supplies the default footer for SmartRefreshLayout: a classic footer that finishes its animation
 * in 100 ms and has a smaller drawable, installed as the default by the gold coin detail screen.
 */
package com.galridor.module_mine.fragment

import android.content.Context

import androidx.annotation.NonNull

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter

object GoldCoinFooterCreator : DefaultRefreshFooterCreator {
    @NonNull
    override fun createRefreshFooter(@NonNull context: Context, @NonNull layout: RefreshLayout): RefreshFooter {
        // Each call builds a new footer for the given context. The library calls it once for each
        // layout that needs a footer.
        return ClassicsFooter(context).setFinishDuration(100).setDrawableSize(20.0f)
    }
}
