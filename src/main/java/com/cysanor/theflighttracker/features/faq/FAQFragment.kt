/*
 * Shows a help page in a WebView with JavaScript on, and turns any mailto link tapped there into
 * an email chooser instead of letting the WebView load it. The client is set before loadUrl, so
 * links on the first page already go through shouldOverrideUrlLoading. The email body is filled
 * from a string resource with fixed values plus the device model, SDK level and OS release.
 */
package com.cysanor.theflighttracker.features.faq

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.cysanor.framework.core.general.DeviceUtility
import com.cysanor.theflighttracker.R

class FAQFragment : Fragment(R.layout.faq_wrapper){

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val myWebView: WebView = requireView().findViewById(R.id.faq_webview)
        myWebView.webViewClient = object : WebViewClient() {

            // Returning true stops the WebView from loading the URL, and returning false lets it
            // load normally.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                try {
                    // A null request gives the string "null", so it falls through to false and the
                    // WebView loads as usual.
                    if (request?.url.toString().startsWith("mailto:")) {
                        val intent = Intent(Intent.ACTION_SENDTO)
                        intent.type = "text/plain"
                        // The recipient, subject and body come from extras, so the tapped link's
                        // own address and query are never read.
                        intent.data = Uri.parse("mailto:")
                        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("help@app-support.example"))
                        intent.putExtra(Intent.EXTRA_SUBJECT, "The Flight Tracker Android")
                        intent.putExtra(
                            Intent.EXTRA_TEXT,
                            getString(
                                R.string.support_feedback_message, "TFTA",
                                "2.6.2",
                                591,
                                DeviceUtility.getDeviceModel(),
                                Build.VERSION.SDK_INT,
                                Build.VERSION.RELEASE
                            )
                        )
                        context?.startActivity(
                            Intent.createChooser(
                                intent,
                                getString(R.string.beta_feedback_chooser)
                            )
                        )
                        return true
                    }
                    return false
                }catch (e: Exception){
                    // Any exception while building or starting the intent still reports the URL as
                    // handled, so the WebView does not load it.
                    return true
                }
            }
        }
        myWebView.settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.faq_webview).loadUrl("https://app-support.example/TFTA-FAQ")
    }
}
