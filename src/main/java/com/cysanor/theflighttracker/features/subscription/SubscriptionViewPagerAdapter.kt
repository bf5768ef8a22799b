/*
 * Feeds a ViewPager with promotion slides that repeat as the user swipes. Each page is a new
 * SubscriptionViewPagerPage added directly to the container and returned as its own key object.
 */
package com.cysanor.theflighttracker.features.subscription

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class SubscriptionViewPagerAdapter (private val context: Context) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return SubscriptionViewPagerPage(context).apply {
            // Taking position % 3 cycles through the first three enum entries, so position 4 shows
            // Widget.
            setStyle(SubscriptionViewPagerPage.PromotionSlides.values()[position % 3])
            this.tag = "subscription_slide_$position"
            container.addView(this)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * An effectively unbounded count lets swiping continue indefinitely; pages are only built when
     * the pager requests them.
     */
    override fun getCount() = Int.MAX_VALUE

    override fun isViewFromObject (view: View, obj: Any): Boolean{
        return view === obj
    }
}
