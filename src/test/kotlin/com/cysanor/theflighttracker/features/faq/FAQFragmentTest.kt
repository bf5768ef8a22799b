/*
 * Adds FAQFragment to a plain AppCompatActivity and checks its WebView: which page it loads and
 * how its WebViewClient treats links. request builds a minimal main-frame GET request for a given
 * URL, so shouldOverrideUrlLoading can be called directly. A false result lets the WebView load
 * the link itself, while true means the app handled it, here by starting a chooser around a SENDTO
 * mail intent.
 */
package com.cysanor.theflighttracker.features.faq

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.cysanor.theflighttracker.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FAQFragmentTest {

    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun mailtoLinkOpensAnEmailChooserOtherLinksStayInThePage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow runs the transaction at once, so the fragment's view and the WebView inside it
        // exist before the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, FAQFragment()).commitNow()
        val webView = activity.findViewById<WebView>(R.id.faq_webview)
        val client = shadowOf(webView).webViewClient
        // lastLoadedUrl is the page the fragment asked the WebView to load.
        assertEquals("https://app-support.example/TFTA-FAQ", shadowOf(webView).lastLoadedUrl)

        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://app-support.example/other")))
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:help@app-support.example")))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual mail intent in EXTRA_INTENT.
        val mail = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The data is the bare "mailto:" scheme, without the address from the tapped link.
        assertEquals("mailto:", mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("2.6.2"))
    }
}
