// Stand-in for jaeger's StatusBarUtil (com.jaeger.library): sets the status bar colour and
// translucency on the activity's window. "Translucent for image view" lets the content run under
// the status bar (with a black veil of the given alpha) and pushes the given view down by the
// status bar height. Own code, written from the callers.
package com.jaeger.library

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {
    private const val DEFAULT_ALPHA = 112
    private val offsetViews = java.util.WeakHashMap<View, Boolean>()

    @JvmStatic
    fun setColor(activity: Activity, color: Int) = setColor(activity, color, DEFAULT_ALPHA)

    /** Status bar in [color] darkened by black at [statusBarAlpha] (0..255). */
    @JvmStatic
    fun setColor(activity: Activity, color: Int, statusBarAlpha: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = darken(color, statusBarAlpha)
    }

    @JvmStatic
    fun setTransparent(activity: Activity) = drawUnder(activity, 0)

    @JvmStatic
    fun setTranslucentForImageView(activity: Activity, statusBarAlpha: Int, needOffsetView: View?) {
        drawUnder(activity, statusBarAlpha)
        offset(activity, needOffsetView)
    }

    @JvmStatic
    fun setTranslucentForImageViewInFragment(activity: Activity, needOffsetView: View?) =
        setTranslucentForImageViewInFragment(activity, DEFAULT_ALPHA, needOffsetView)

    @JvmStatic
    fun setTranslucentForImageViewInFragment(activity: Activity, statusBarAlpha: Int, needOffsetView: View?) =
        setTranslucentForImageView(activity, statusBarAlpha, needOffsetView)

    private fun darken(color: Int, alpha: Int): Int {
        val keep = 1 - alpha / 255f
        return Color.rgb((Color.red(color) * keep).toInt(), (Color.green(color) * keep).toInt(), (Color.blue(color) * keep).toInt())
    }

    /** Content drawn under a status bar of black at [alpha]. */
    private fun drawUnder(activity: Activity, alpha: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.argb(alpha, 0, 0, 0)
    }

    /** Pushes [view] below the status bar, once per view. */
    private fun offset(activity: Activity, view: View?) {
        if (view == null || offsetViews.put(view, true) != null) return
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        // The height is added to the top padding here, while the library adds it to the view's top
        // margin, so padding and background sit differently.
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }
}
