/*
 * Supplies the default header for SmartRefreshLayout: a classic header with a short finish
 * animation, and it also colours the layout that is asking for the header.
 */
package com.galridor.module_mine.fragment

import android.content.Context

import androidx.annotation.NonNull

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.galridor.module_mine.R

object GoldCoinHeaderCreator : DefaultRefreshHeaderCreator {
    @NonNull
    override fun createRefreshHeader(@NonNull context: Context, @NonNull layout: RefreshLayout): RefreshHeader {
        // This sets the primary colours on the layout passed in, with white as the background
        // colour and black as the foreground colour.
        layout.setPrimaryColorsId(R.color.white, R.color.black)
        // The 100 ms finish duration matches the footer, so both indicators close equally fast.
        return ClassicsHeader(context).setFinishDuration(100)
    }
}
