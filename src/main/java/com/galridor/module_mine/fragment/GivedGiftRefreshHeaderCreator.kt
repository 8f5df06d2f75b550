/*
 * Supplies the default pull-down header registered by GivedGiftFragment: a new ClassicsHeader with
 * a finish duration of 100.
 */
package com.galridor.module_mine.fragment

import android.content.Context
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.galridor.module_mine.R

/**
 * 刷新头创建者
 */
internal class GivedGiftRefreshHeaderCreator : DefaultRefreshHeaderCreator {
    override fun createRefreshHeader(context: Context, layout: RefreshLayout): ClassicsHeader {
        // The color resources are set on the layout itself, not only on the header, and this
        // happens again each time a header is created.
        layout.setPrimaryColorsId(R.color.white, R.color.black)
        return ClassicsHeader(context).setFinishDuration(100)
    }
}
