/*
 * Builds a vertical, centered slide that inflates its own layout, then fills a title, a second
 * text line and an image for one PromotionSlides value. Every constructor runs init, so the three
 * child views are looked up before setStyle can be called. SubscriptionViewPagerAdapter creates
 * these pages and styles each one once.
 */
package com.cysanor.theflighttracker.features.subscription

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cysanor.theflighttracker.R

class SubscriptionViewPagerPage : LinearLayout {

    /**
     * These are set in init from the inflated layout. setStyle dereferences them with !!, so the
     * layout must contain all three ids.
     */
    private var subTitle: TextView? = null
    private var subSubTitle: TextView? = null
    private var image: ImageView? = null

    /**
     * Order matters, because the adapter picks entries by index; reordering changes which slides
     * appear.
     */
    enum class PromotionSlides {
        SeatMaps,
        Widget,
        AdFree,
        Trial
    }

    constructor(context: Context): super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        // Inflating with attachToRoot true makes the slide's views children of this LinearLayout.
        // That is why findViewById on this view finds them right afterwards.
        LayoutInflater.from(context).inflate(R.layout.subscription_viewpager_slide, this as ViewGroup, true)
        subTitle = findViewById(com.flistholding.flightpluspremium.R.id.subscription_page_subtitle)
        subSubTitle = findViewById(com.flistholding.flightpluspremium.R.id.subscription_page_subsubtitle)
        image = findViewById(com.flistholding.flightpluspremium.R.id.subscription_page_image)

        gravity = Gravity.CENTER
        orientation = VERTICAL
    }

    /**
     * Each branch sets all three views, so calling this again fully restyles an existing page.
     */
    fun setStyle(style: PromotionSlides) {
        when (style) {
            PromotionSlides.SeatMaps -> {
                subTitle!!.text = context.getString(R.string.subscription_page_seatmaps_title)
                subSubTitle!!.text = context.getString(R.string.subscription_page_seatmaps_text)
                image!!.setImageDrawable(resources.getDrawable(R.drawable.image_seat_map))
            }
            PromotionSlides.AdFree -> {
                subTitle!!.text = context.getString(R.string.subscription_page_adremoval_title)
                subSubTitle!!.text = context.getString(R.string.subscription_page_adremoval_text)
                image!!.setImageDrawable(resources.getDrawable(R.drawable.image_no_ads))
            }
            PromotionSlides.Widget -> {
                subTitle!!.text = context.getString(R.string.subscription_page_widget_title)
                subSubTitle!!.text = context.getString(R.string.subscription_page_widget_text)
                image!!.setImageDrawable(resources.getDrawable(R.drawable.image_widget))
            }
            PromotionSlides.Trial -> {
                subTitle!!.text = "Anda!"
                subSubTitle!!.text = "Track people that use the app! "
                image!!.setImageDrawable(resources.getDrawable(R.drawable.luis))
            }
        }
    }
}
