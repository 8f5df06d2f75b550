/*
 * Holds the page transformer used by the preview pager.
 */
package com.hzy.selector.adapter

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

object PreviewAdapter {

    /**
     * 预览翻页动画：离开中间的页随距离缩小、变淡
     */
    class PreviewPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(page: View, position: Float) {
            // Distance from the centre, capped at 1. Position -0.4 gives scale 0.94 and alpha 0.8;
            // pages one or more away stay at 0.85 and 0.5.
            val offset = abs(position).coerceAtMost(1f)
            val scale = 1f - 0.15f * offset
            page.scaleX = scale
            page.scaleY = scale
            page.alpha = 1f - 0.5f * offset
        }
    }
}
