package com.cysanor.theflighttracker.features.subscription

import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Fades the promotion slides in and out as they scroll, while the pager's gradient behind them
 * blends from one slide's colours to the next.
 */
object SubscriptionPageTransformer : ViewPager.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        page.alpha = (1f - Math.abs(position)).coerceIn(0f, 1f)
    }
}
