/*
 * A consent page view that inflates `gdpr_dialog_page` into itself. `setData` then fills the
 * image, the HTML-formatted texts and the button labels from a `GDPRConsentData`. Button taps are
 * forwarded to `listener`. Because the listener is read at tap time, it may be assigned before or
 * after `setData`.
 */
package com.cysanor.gdpr

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A ViewPager page
 */
class GDPRViewPagerPage : ConstraintLayout
{
    // When this is null, taps on agree or refuse do nothing.
    var listener: GDPRViewPagerListener? = null

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    {
        // The layout is inflated with this view as its parent, so the `findViewById` calls in
        // `setData` find children of this page.
        View.inflate(context, R.layout.gdpr_dialog_page, this)
    }

    /**
     * Set the data source for the view
     */
    fun setData(data: GDPRConsentData)
    {
        // An image value without "http" is parsed as a drawable resource id, and a non-numeric
        // value makes `toInt` throw. A value containing "http" leaves the layout's image
        // unchanged.
        if (!data.imageResource.contains("http"))
            (findViewById<ImageView>(R.id.gdpr_dialog_image)).setImageDrawable(getResources().getDrawable(data.imageResource.toInt()))

        // From API 24 (N), `fromHtml` takes a mode flag; older versions use the single-argument
        // form. Only the body text gets `LinkMovementMethod`, so links in it can be tapped while
        // links in the title and `body2` cannot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            (findViewById<TextView>(R.id.gdpr_dialog_title)).text = Html.fromHtml(data.title, Html.FROM_HTML_MODE_LEGACY)
            (findViewById<TextView>(R.id.gdpr_dialog_text)).text = Html.fromHtml(data.body, Html.FROM_HTML_MODE_LEGACY)
            (findViewById<TextView>(R.id.gdpr_dialog_text)).movementMethod = LinkMovementMethod.getInstance()
            (findViewById<TextView>(R.id.gdpr_dialog_text2)).text = Html.fromHtml(data.body2, Html.FROM_HTML_MODE_LEGACY)
        }
        else
        {
            (findViewById<TextView>(R.id.gdpr_dialog_title)).text = Html.fromHtml(data.title)
            (findViewById<TextView>(R.id.gdpr_dialog_text)).text = Html.fromHtml(data.body)
            (findViewById<TextView>(R.id.gdpr_dialog_text)).movementMethod = LinkMovementMethod.getInstance()
            (findViewById<TextView>(R.id.gdpr_dialog_text2)).text = Html.fromHtml(data.body2)
        }

        (findViewById<Button>(R.id.gdpr_consent_agree)).text = data.accept
        (findViewById<Button>(R.id.gdpr_consent_refuse)).text = data.reject


        // Calling `setData` again replaces these click listeners rather than adding more.
        findViewById<Button>(R.id.gdpr_consent_agree).setOnClickListener {
            listener?.confirmClick()
        }

        findViewById<Button>(R.id.gdpr_consent_refuse).setOnClickListener {
            listener?.rejectClick()
        }
    }
}
