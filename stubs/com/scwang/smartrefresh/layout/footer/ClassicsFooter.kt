// Stand-in for SmartRefreshLayout 1.x ClassicsFooter: a text line telling the load-more state.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshFooter

/**
 * A TextView showing text only, unlike the library's ClassicsFooter, a layout with an arrow and a
 * progress icon beside the text.
 */
class ClassicsFooter @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs), RefreshFooter {
    private var finishDuration = 500

    init {
        gravity = Gravity.CENTER
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
    }

    fun setFinishDuration(delay: Int): ClassicsFooter {
        finishDuration = delay
        return this
    }

    /** Size of the state icon; this footer shows text only, so there is no icon to size. */
    fun setDrawableSize(size: Float): ClassicsFooter = this

    override fun getFinishDuration() = finishDuration

    override fun onStateChanged(state: Int) {
        text = when (state) {
            SmartRefreshLayout.STATE_PULLING -> "上拉加载更多"
            SmartRefreshLayout.STATE_RELEASE -> "释放立即加载"
            SmartRefreshLayout.STATE_WORKING -> "正在加载..."
            SmartRefreshLayout.STATE_SUCCESS -> "加载完成"
            SmartRefreshLayout.STATE_FAILED -> "加载失败"
            SmartRefreshLayout.STATE_NO_MORE -> "没有更多数据了"
            else -> text
        }
    }
}
