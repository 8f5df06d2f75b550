// Stand-in for SmartRefreshLayout 1.x ClassicsHeader: a text line telling the refresh state.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshHeader

/**
 * A TextView showing text only, unlike the library's ClassicsHeader, which also has an arrow, a
 * progress icon and a last-update time line.
 */
class ClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs), RefreshHeader {
    private var finishDuration = 500

    init {
        gravity = Gravity.CENTER
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(0, pad, 0, pad)
    }

    fun setFinishDuration(delay: Int): ClassicsHeader {
        finishDuration = delay
        return this
    }

    override fun getFinishDuration() = finishDuration

    override fun onStateChanged(state: Int) {
        text = when (state) {
            SmartRefreshLayout.STATE_PULLING -> "下拉可以刷新"
            SmartRefreshLayout.STATE_RELEASE -> "释放立即刷新"
            SmartRefreshLayout.STATE_WORKING -> "正在刷新..."
            SmartRefreshLayout.STATE_SUCCESS -> "刷新完成"
            SmartRefreshLayout.STATE_FAILED -> "刷新失败"
            else -> text
        }
    }
}
