// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api): the layout interface and
// the header/footer types and default creators the app uses. Own code, written from the callers.
package com.scwang.smartrefresh.layout.api

import android.content.Context

/** What a refresh layout offers to the code that handles its refresh and load-more calls. */
interface RefreshLayout {
    fun finishRefresh(success: Boolean): RefreshLayout
    fun finishLoadMore(success: Boolean): RefreshLayout
    fun setNoMoreData(noMoreData: Boolean): RefreshLayout
    /** Colour resources: the first is the header/footer background, the second its text colour. */
    fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout
}

/** A header view; SmartRefreshLayout shows it while refreshing. Implementations are Views. */
interface RefreshHeader {
    /** [state] is one of the STATE_ constants of SmartRefreshLayout. */
    fun onStateChanged(state: Int)
    /**
     * Unlike this, the library's headers and footers return the hide delay from onFinish(layout,
     * success) and get their states as old and new RefreshState enum values.
     */
    fun getFinishDuration(): Int
}

/** A footer view; SmartRefreshLayout shows it while loading more. Implementations are Views. */
interface RefreshFooter {
    fun onStateChanged(state: Int)
    fun getFinishDuration(): Int
}

fun interface DefaultRefreshHeaderCreator {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader
}

fun interface DefaultRefreshFooterCreator {
    fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter
}
