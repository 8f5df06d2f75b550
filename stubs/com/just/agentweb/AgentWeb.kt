// Stand-in for AgentWeb (com.just.agentweb.AgentWeb): its builder chain puts a WebView (with a thin
// progress bar as the default indicator) into the given parent and loads the URL there; links open
// in the same WebView; webLifeCycle hands resume/pause/destroy on to the WebView. Own code, written
// from the callers.
package com.just.agentweb

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webView: WebView) {
    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)
    }

    val webLifeCycle = WebLifeCycle(webView)

    class WebLifeCycle(private val webView: WebView) {
        // This resumes this WebView only; AgentWeb's lifecycle also resumes the process-wide
        // WebView timers.
        fun onResume() = webView.onResume()
        // This pauses this WebView only; AgentWeb's lifecycle also pauses the process-wide WebView
        // timers.
        fun onPause() = webView.onPause()
        fun onDestroy() {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        }
    }

    class AgentBuilder(private val activity: Activity) {
        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = IndicatorBuilder(activity, parent, layoutParams)
    }

    class IndicatorBuilder(private val activity: Activity, private val parent: ViewGroup, private val layoutParams: ViewGroup.LayoutParams) {
        fun useDefaultIndicator() = CommonBuilder(activity, parent, layoutParams)
    }

    class CommonBuilder(private val activity: Activity, private val parent: ViewGroup, private val layoutParams: ViewGroup.LayoutParams) {
        fun createAgentWeb(): PreAgentWeb {
            val frame = FrameLayout(activity)
            val webView = WebView(activity)
            val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = WebViewClient()
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progress.progress = newProgress
                    progress.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
                }
            }
            frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
            frame.addView(progress, FrameLayout.LayoutParams(-1, (3 * activity.resources.displayMetrics.density).toInt()))
            parent.addView(frame, layoutParams)
            return PreAgentWeb(AgentWeb(webView))
        }
    }

    class PreAgentWeb(private val agentWeb: AgentWeb) {
        fun ready() = this

        /** Loads [url] (nothing when null) and hands back the AgentWeb. */
        fun go(url: String?): AgentWeb {
            if (url != null) agentWeb.webView.loadUrl(url)
            return agentWeb
        }
    }
}
