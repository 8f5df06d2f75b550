// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a vertical
// layout around one content view, with a header shown while refreshing and a footer while loading
// more. Pulling down at the top of the content (or autoRefresh) calls the refresh listener; pulling
// up at its end, or scrolling a RecyclerView content to its end, calls the load-more listener.
// Own code, written from the callers.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator
import com.scwang.smartrefresh.layout.api.RefreshFooter
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * Extends LinearLayout and only shows or hides header and footer, which take room from the
 * content, unlike the library's SmartRefreshLayout, a ViewGroup that slides them in with the
 * content as the finger drags and animates them back.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), RefreshLayout {

    companion object {
        const val STATE_NONE = 0
        const val STATE_PULLING = 1
        const val STATE_RELEASE = 2
        const val STATE_WORKING = 3
        const val STATE_SUCCESS = 4
        const val STATE_FAILED = 5
        const val STATE_NO_MORE = 6

        private var headerCreator: DefaultRefreshHeaderCreator? = null
        private var footerCreator: DefaultRefreshFooterCreator? = null

        /** Header maker for every SmartRefreshLayout built after this call. */
        @JvmStatic
        fun setDefaultRefreshHeaderCreator(creator: DefaultRefreshHeaderCreator) {
            headerCreator = creator
        }

        /** Footer maker for every SmartRefreshLayout built after this call. */
        @JvmStatic
        fun setDefaultRefreshFooterCreator(creator: DefaultRefreshFooterCreator) {
            footerCreator = creator
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var header: RefreshHeader? = null
    private var footer: RefreshFooter? = null
    private var content: View? = null
    private var primaryColors: IntArray? = null
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var enableLoadMore = true
    private var enableLoadMoreWhenContentNotFull = true
    private var noMoreData = false
    private var refreshing = false
    private var loading = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val triggerDistance = 60 * resources.displayMetrics.density
    private var downY = 0f
    private var dragging = 0 // 1: pulling down to refresh, -1: pulling up to load more

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        setUpParts()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setUpParts()
    }

    /** Builds header and footer (from the default creators) around the content child, once. */
    private fun setUpParts() {
        if (header != null) return
        content = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !is RefreshHeader && it !is RefreshFooter }
        content?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        val newHeader = headerCreator?.createRefreshHeader(context, this) ?: ClassicsHeader(context)
        val newFooter = footerCreator?.createRefreshFooter(context, this) ?: ClassicsFooter(context)
        header = newHeader
        footer = newFooter
        addView(newHeader as View, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(newFooter as View, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        newHeader.visibility = if (refreshing) VISIBLE else GONE
        newFooter.visibility = GONE
        if (refreshing) newHeader.onStateChanged(STATE_WORKING)
        applyColors()
        (content as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a RecyclerView content loads more by being scrolled to its end here, unlike
                // the library, which does this for other scrolling content such as a ListView too.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) startLoadMore()
            }
        })
    }

    private fun applyColors() {
        val colors = primaryColors ?: return
        listOf(header, footer).filterIsInstance<View>().forEach { part ->
            part.setBackgroundColor(colors[0])
            if (colors.size > 1 && part is android.widget.TextView) part.setTextColor(colors[1])
        }
    }

    override fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout {
        primaryColors = primaryColorId.map { ContextCompat.getColor(context, it) }.toIntArray()
        applyColors()
        return this
    }

    fun setOnRefreshListener(listener: OnRefreshListener): SmartRefreshLayout {
        refreshListener = listener
        return this
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener): SmartRefreshLayout {
        loadMoreListener = listener
        return this
    }

    fun setEnableLoadMore(enabled: Boolean): SmartRefreshLayout {
        enableLoadMore = enabled
        return this
    }

    fun setEnableLoadMoreWhenContentNotFull(enabled: Boolean): SmartRefreshLayout {
        enableLoadMoreWhenContentNotFull = enabled
        return this
    }

    /**
     * Shows the header and calls the refresh listener on the next pass of the main loop (so a
     * listener set right after this call gets it). Does nothing while a refresh or load is running.
     */
    fun autoRefresh(): Boolean {
        if (refreshing || loading) return false
        refreshing = true
        noMoreData = false
        showPart(header, STATE_WORKING)
        // The listener is called on the next main-loop pass with no animation, unlike the library,
        // which first animates the header open.
        handler.post { if (refreshing) refreshListener?.onRefresh(this) }
        return true
    }

    private fun startLoadMore() {
        if (!canLoadMore()) return
        loading = true
        showPart(footer, STATE_WORKING)
        handler.post { if (loading) loadMoreListener?.onLoadMore(this) }
    }

    private fun canLoadMore(): Boolean {
        val view = content ?: return false
        val contentFull = view.canScrollVertically(1) || view.canScrollVertically(-1)
        return enableLoadMore && !noMoreData && !refreshing && !loading && loadMoreListener != null &&
            (enableLoadMoreWhenContentNotFull || contentFull)
    }

    override fun finishRefresh(success: Boolean): RefreshLayout {
        if (refreshing) {
            refreshing = false
            finishPart(header, if (success) STATE_SUCCESS else STATE_FAILED)
        }
        return this
    }

    override fun finishLoadMore(success: Boolean): RefreshLayout {
        if (loading) {
            loading = false
            finishPart(footer, if (noMoreData) STATE_NO_MORE else if (success) STATE_SUCCESS else STATE_FAILED)
        }
        return this
    }

    /** With no more data, pulling up or scrolling to the end no longer loads; a refresh clears it. */
    override fun setNoMoreData(noMoreData: Boolean): RefreshLayout {
        this.noMoreData = noMoreData
        return this
    }

    private fun showPart(part: Any?, state: Int) {
        (part as? View)?.visibility = VISIBLE
        (part as? RefreshHeader)?.onStateChanged(state)
        (part as? RefreshFooter)?.onStateChanged(state)
    }

    private fun finishPart(part: Any?, state: Int) {
        showPart(part, state)
        val delay = (part as? RefreshHeader)?.getFinishDuration() ?: (part as? RefreshFooter)?.getFinishDuration() ?: 0
        handler.postDelayed({
            if (part === header && !refreshing || part === footer && !loading) (part as? View)?.visibility = GONE
        }, delay.toLong())
    }

    /** Starts a drag once the finger moved past the slop where the content can't scroll further. */
    private fun detectDrag(ev: MotionEvent) {
        val dy = ev.y - downY
        val view = content ?: return
        if (dragging != 0 || refreshing || loading) return
        if (dy > touchSlop && !view.canScrollVertically(-1)) dragging = 1
        else if (dy < -touchSlop && !view.canScrollVertically(1) && canLoadMore()) dragging = -1
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downY = ev.y; dragging = 0 }
            MotionEvent.ACTION_MOVE -> detectDrag(ev)
        }
        return dragging != 0
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_MOVE) detectDrag(ev)
        if (dragging == 0) return true
        val distance = (ev.y - downY) * dragging
        val part: Any? = if (dragging == 1) header else footer
        when (ev.actionMasked) {
            MotionEvent.ACTION_MOVE -> showPart(part, if (distance >= triggerDistance) STATE_RELEASE else STATE_PULLING)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val pulled = dragging
                dragging = 0
                if (distance >= triggerDistance && ev.actionMasked == MotionEvent.ACTION_UP) {
                    if (pulled == 1) autoRefresh() else startLoadMore()
                } else {
                    (part as? View)?.visibility = GONE
                }
            }
        }
        return true
    }
}
