/*
 * Checks the login page's clause links. Each ClickableSpan in tv_clause is clicked in turn, and
 * the web screen it starts is opened. The last URL loaded by that screen's WebView is compared
 * with a bundled asset.
 */
package com.galridor.love.vip

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.galridor.love.vip.activity.CodeLoginActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import testsupport.AppTest

class CustomWebViewTest : AppTest() {

    /** The clause links on the login page open the shipped user agreement and privacy statement. */
    @Test
    fun clauseLinksOpenShippedPages() {
        val login = open<CodeLoginActivity>()
        val clause = login.findViewById<TextView>(R.id.tv_clause)
        val links = (clause.text as Spanned).getSpans(0, clause.text.length, ClickableSpan::class.java)
        // zip pairs spans with pages by order, so the first span must be the agreement, and any
        // extra spans go untested.
        for ((link, page) in links.zip(listOf("user_agreement.html", "privacy_statement.html"))) {
            link.onClick(clause)
            val web = open(nextScreen())
            // The WebView sits two levels deep under the webview container.
            val view = (web.findViewById<LinearLayout>(R.id.webview).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
            assertEquals("file:///android_asset/$page", shadowOf(view).lastLoadedUrl)
            // The asset must exist and be non-empty.
            assert(app.assets.open(page).use { it.available() } > 0)
        }
    }
}
