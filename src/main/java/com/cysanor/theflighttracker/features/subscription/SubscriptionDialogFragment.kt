/*
 * Shows a premium subscription offer as a dialog: an endlessly paging, auto-advancing carousel
 * with a blended gradient background and page dots, above three plan tiles (12, 6 and 1 month) and
 * a Continue button that starts a purchase. Startup arguments are read in onCreateDialog, and the
 * views are built in onViewCreated. While started, the fragment is registered with
 * App.inAppPurchaseManager. Product-data callbacks redraw the tile prices, and a successful active
 * subscription logs analytics, refreshes any flight data widgets and closes the dialog. The tile
 * selection lives in selectedProduct and inflatedView, which toggleView keeps in step with the
 * highlighted tile and the badge above it.
 */
package com.cysanor.theflighttracker.features.subscription

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.app.Dialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator
import androidx.viewpager.widget.ViewPager

import com.android.billingclient.api.SkuDetails
import com.cysanor.framework.core.inAppPurchases.InAppProductsListener
import com.cysanor.framework.core.inAppPurchases.Sku
import com.cysanor.framework.core.inAppPurchases.SkuContainer
import com.cysanor.framework.core.inAppPurchases.google.InAppPurchaseManagerGoogle
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.features.widget.widgets.FlightDataWidgetProvider
import com.cysanor.theflighttracker.util.SmoothScroller

import java.util.ArrayList
import java.util.Currency

/**
 * Acts as an InAppProductsListener only between onStart and onStop, so the purchase callbacks
 * below can arrive only while the dialog is started.
 */
class SubscriptionDialogFragment : DialogFragment(), InAppProductsListener {

    /**
     * Created in onViewCreated and used by the carousel timer. The dismiss listener in onResume
     * dereferences it with !!, so it relies on onViewCreated having run first.
     */
    private var handler: Handler? = null
    /**
     * SKU id that Continue looks up. It is set to the 6 month plan in onViewCreated and replaced
     * by toggleView on every tile tap.
     */
    private var selectedProduct: String? = null

    /**
     * Index (0 to 2) of the dot currently drawn as selected. onPageSelected uses it to clear the
     * old dot before it moves the marker.
     */
    private var lastEnabledDot = 0

    /**
     * The highlighted plan tile. toggleView restores its normal look before it switches to the
     * tapped tile, and both scale animators resize it.
     */
    private var inflatedView: View? = null

    /**
     * Badge placed above the highlighted tile. toggleView moves it and changes its text, and the
     * animators scale it together with the tile.
     */
    private var discountView: View? = null

    /**
     * Symbol for the currency code of the first cached SkuDetails. It is the prefix of every
     * formatted price.
     */
    private var currencySymbol: String? = null
    private var skuDetails: ArrayList<SkuDetails>? = null

    /**
     * Carousel offset taken from the "page" argument. It stays 0 when the single-argument
     * newInstance was used, because Bundle.getInt defaults to 0.
     */
    private var startPage = 0
    /**
     * Where the dialog was opened from. It is passed as the "origin" parameter of each analytics
     * event sent here, and it is null when the caller gave none.
     */
    private var origin: String? = null

    companion object {

        /**
         * Kept in the companion, so it is shared by every instance and outlives any one dialog. It
         * is set after a purchase-success event has been logged.
         */
        var loggedAlready = false

        /**
         * Builds a dialog that opens on a given carousel page. The "page" and "origin" keys must
         * match what onCreateDialog reads, and a null origin is left out of the Bundle, so
         * getString later returns null.
         */
        fun newInstance(page: Int, origin: String?): SubscriptionDialogFragment {
            val f = SubscriptionDialogFragment()
            val args = Bundle()
            args.putInt("page", page)
            if (origin != null)
                args.putString("origin", origin)
            f.arguments = args
            return f
        }

        /**
         * Same as the other overload but without "page", so the carousel starts at offset 0.
         */
        fun newInstance(origin: String?): SubscriptionDialogFragment {
            val f = SubscriptionDialogFragment()
            val args = Bundle()
            if (origin != null)
                args.putString("origin", origin)
            f.arguments = args
            return f
        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.subscription_popup, container, false)
    }

    override fun onStart() {
        super.onStart()

        activity?.let {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Subscription Popup", "SubscriptionDialogFragment")
        }

        // The display event is sent only when an origin was supplied, and it is sent again on
        // every onStart, for example after returning from the background.
        if (origin != null) {
            val bundle = Bundle()
            bundle.putString("origin", origin)
            AnalyticsManager.firebaseInstance?.logEvent("subscription_page_displayed", bundle)
        }

        // The listener is registered before the data is requested, so a productInfoUpdated that
        // results from this request reaches this fragment.
        App.inAppPurchaseManager.addListener(this as InAppProductsListener)
        App.inAppPurchaseManager.requestProductData(InAppPurchaseManagerGoogle.SkuType.Subscription)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the addListener in onStart, so a stopped dialog gets no price or purchase
        // callbacks.
        App.inAppPurchaseManager.removeListener(this as InAppProductsListener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Uses the same keys as the newInstance arguments.
        outState.putInt("page", startPage)
        origin?.let {
            outState.putString("origin", origin)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val viewPager = view.findViewById<ViewPager>(R.id.subscription_viewpager)


        // Only indices 0 to 2 of these gradient tables are read, because the page listener maps
        // each position with % 3.
        val gradientPageEndColors = intArrayOf(
                Color.parseColor("#ffb50c"),
                Color.parseColor("#05769e"),
                Color.parseColor("#9f031b"),
                Color.parseColor("#269926"))

        val gradientPageStartColors = intArrayOf(
                Color.parseColor("#ecc845"),
                Color.parseColor("#20b7be"),
                Color.parseColor("#f5515f"),
                Color.parseColor("#36e936"))

        val dotsHolder = view.findViewById<View>(R.id.subscription_viewpager_tabs)

        // One drawable is shared as the pager background, and onPageScrolled recolours it in place
        // instead of replacing it.
        val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(Color.parseColor("#FF0000"), Color.parseColor("#00FF00")))
        viewPager.setBackgroundDrawable(drawable)
        viewPager.addOnPageChangeListener(object: ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                if(activity == null){return}

                if (view == null) {

                }

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if(activity == null){return}

                // With positions mod 3 the colours cycle through three pages. For example,
                // position 4 at offset 0.5 blends index 1 halfway toward index 2 for both gradient
                // ends.
                val startPos = position % 3
                val nextPos = (position + 1) % 3

                // GradientDrawable.setColors needs API 16. On older devices the background keeps
                // its first two colours while paging.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    drawable.colors = intArrayOf(ArgbEvaluator.getInstance().evaluate(
                            positionOffset,
                            gradientPageStartColors[startPos],
                            gradientPageStartColors[nextPos]) as Int,
                            ArgbEvaluator.getInstance().evaluate(
                            positionOffset,
                            gradientPageEndColors[startPos],
                            gradientPageEndColors[nextPos]) as Int)
                }

            }


            override fun onPageSelected(position: Int) {
                if(activity == null){return}

                // Maps the adapter position onto one of three dots. For example, moving from
                // position 5 to 6 selects dot 0 and clears dot 2.
                val pos = position % 3

                (dotsHolder as ViewGroup).getChildAt(pos).let {
                    val view = it as ImageView
                    view.setImageDrawable(context!!.resources.getDrawable(R.drawable.viewpager_dot_selected))
                }

                // Skips clearing when the same dot is selected again, which would otherwise undo
                // the selected image just set.
                if (lastEnabledDot != pos) {
                    (dotsHolder as ViewGroup).getChildAt(lastEnabledDot).let {
                        val view = it as ImageView
                        view.setImageDrawable(context!!.resources.getDrawable(R.drawable.viewpager_dot_unselected))
                    }
                }

                lastEnabledDot = pos
            }
        })

        viewPager.setPageTransformer(false, SubscriptionPageTransformer)
        val scroller = SmoothScroller(viewPager.context, SubscriptionScrollInterpolator())
        // Swap in the custom scroller so the auto-advance can use its own scroll duration
        try {
            // Reads ViewPager's private mScroller field by reflection. If any of the caught
            // exceptions is thrown, the pager keeps its own scroller and the setScrollDuration
            // calls below no longer govern its scrolls.
            val scrollerField = ViewPager::class.java.getDeclaredField("mScroller")
            scrollerField.isAccessible = true
            scrollerField.set(viewPager, scroller)
        } catch (ignored: NoSuchFieldException) {
        } catch (ignored: IllegalArgumentException) {
        } catch (ignored: IllegalAccessException) {
        }

        // The adapter's page count is not visible here. The dots and colours assume the content
        // repeats every three positions.
        viewPager.adapter = SubscriptionViewPagerAdapter(context!!)

        // Starts far from position 0 and shifts by startPage, so the user can swipe backward as
        // well as forward from the first page shown.
        viewPager.currentItem = 1073741822 + startPage


        // Will use this for animating
        handler = Handler()
        // Auto-advance loop: each run scrolls one page over 1000 ms and reschedules itself 3500 ms
        // later, so it keeps going until callbacks are removed.
        val update = object:Runnable{
            override fun run() {
                scroller.setScrollDuration(1000)
                viewPager.currentItem = viewPager.currentItem + 1
                handler!!.postDelayed(this, 3500)
            }
        }
        // First auto-advance after 2000 ms.
        handler!!.postDelayed(update, 2000)

        viewPager.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                // A touch cancels the pending auto-advance and shortens the scroll to 250 ms, so
                // the user's own swipe settles quickly.
                MotionEvent.ACTION_DOWN -> {
                    handler!!.removeCallbacks(update)
                    scroller.setScrollDuration(250)
                }
                // Auto-advance resumes 2000 ms after the finger lifts, and then continues at the
                // 3500 ms rhythm.
                MotionEvent.ACTION_UP -> handler!!.postDelayed(update, 2000)
            }
            // Returning false lets the pager still handle the touch as a normal swipe.
            false
        })


        discountView = view.findViewById(R.id.sub_item_discount_amount)

        val subOptionOne = view.findViewById<View>(R.id.subOptionOne) as LinearLayout
        val subOptionTwo = view.findViewById<View>(R.id.subOptionTwo) as LinearLayout
        val subOptionThree = view.findViewById<View>(R.id.subOptionThree) as LinearLayout
        val subscriptionOptionsHolder: RelativeLayout? = view.findViewById(R.id.subscription_optionscontainer)

        val subViews = ArrayList<LinearLayout>()
        subViews.add(subOptionOne)
        subViews.add(subOptionTwo)
        subViews.add(subOptionThree)

        // Index 0, 1, 2 matches tiles one, two, three. The strings also choose the plural form of
        // the unit label.
        val monthTimes = arrayOf("12", "6", "1")

        (subOptionOne.findViewById<View>(R.id.sub_item_duration) as TextView).text = monthTimes[0]
        (subOptionTwo.findViewById<View>(R.id.sub_item_duration) as TextView).text = monthTimes[1]
        (subOptionThree.findViewById<View>(R.id.sub_item_duration) as TextView).text = monthTimes[2]

        (subOptionOne.findViewById<View>(R.id.sub_item_unit) as TextView).text = resources.getQuantityString(R.plurals.month, Integer.parseInt(monthTimes[0]))
        (subOptionTwo.findViewById<View>(R.id.sub_item_unit) as TextView).text = resources.getQuantityString(R.plurals.month, Integer.parseInt(monthTimes[1]))
        (subOptionThree.findViewById<View>(R.id.sub_item_unit) as TextView).text = resources.getQuantityString(R.plurals.month, Integer.parseInt(monthTimes[2]))

        subOptionOne.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.subscription_month_background_hack_left))
        subOptionTwo.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.subscription_month_background_hack))
        subOptionThree.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.subscription_month_background_hack_right))

        // Prices come from the manager's in-memory cache, which may still be empty on first show.
        // In that case productInfoUpdated fills them in after onStart's request.
        skuDetails = App.inAppPurchaseManager.memCachedProductData

        // Slots are 0 for the 1 month SKU, 1 for the 6 month SKU and 2 for the annual SKU, in
        // micros. A slot stays 0 if its SKU is missing from the cache.
        val memCachedPrices = longArrayOf(0, 0, 0)

        // Prices are drawn only when at least three products are cached. Otherwise the tiles keep
        // their layout text.
        if (skuDetails!!.size >= 3) {

            for (i in 0 until skuDetails!!.size) {
                // SKUs are matched ignoring case. Any other SKU in the list is skipped.
                if (skuDetails!![i].sku.equals("com.flistholding.flighttracker.premiumsub", ignoreCase = true)) {
                    memCachedPrices[0] = skuDetails!![i].priceAmountMicros
                } else if (skuDetails!![i].sku.equals("com.flistholding.flighttracker.premiumsub.biannually", ignoreCase = true)) {
                    memCachedPrices[1] = skuDetails!![i].priceAmountMicros
                } else if (skuDetails!![i].sku.equals("com.flistholding.flighttracker.premiumsub.annually", ignoreCase = true)) {
                    memCachedPrices[2] = skuDetails!![i].priceAmountMicros
                }
            }


            currencySymbol = Currency.getInstance(skuDetails!![0].priceCurrencyCode).symbol
            // Each tile shows a per-month price: total micros / months / 1,000,000. For example,
            // annual micros of 23,990,000 give 23.99 / 12 = 1.999, printed as the symbol followed
            // by "2.00".
            val format = currencySymbol!! + "%.2f"
            (subOptionOne.findViewById<View>(R.id.sub_item_price) as TextView).text = resources.getString(R.string.subscription_pricing, String.format(format, memCachedPrices[2] / 12f / 1000000f))
            (subOptionTwo.findViewById<View>(R.id.sub_item_price) as TextView).text = resources.getString(R.string.subscription_pricing, String.format(format, memCachedPrices[1] / 6f / 1000000f))
            (subOptionThree.findViewById<View>(R.id.sub_item_price) as TextView).text = resources.getString(R.string.subscription_pricing, String.format(format, memCachedPrices[0] / 1000000f))

        }


        // inflatedView starts as the middle option. toggleView dereferences it, so it must be set
        // before any click. Its plan is the one Continue buys until another is tapped.
        inflatedView = subOptionTwo
        selectedProduct = "com.flistholding.flighttracker.premiumsub.biannually"
        view.post(SubscriptionOptionPost(subOptionTwo))

        // Second step of the tap pulse: scales the badge and tile from 1.12 down to 1.10 over 100
        // ms.
        val valueAnimatorShrink = ValueAnimator.ofFloat(0f, 1f).setDuration(100)
        valueAnimatorShrink.addUpdateListener { valueAnimator ->
            discountView!!.scaleX = 1.12f - 0.02f * valueAnimator.animatedFraction
            discountView!!.scaleY = 1.12f - 0.02f * valueAnimator.animatedFraction
            inflatedView!!.scaleX = 1.12f - 0.02f * valueAnimator.animatedFraction
            inflatedView!!.scaleY = 1.12f - 0.02f * valueAnimator.animatedFraction
        }

        // First step of the tap pulse: scales the badge and tile from 1.00 up to 1.12 over 200 ms.
        // The shrink animator is handed to its listener.
        val valueAnimatorExpand = ValueAnimator.ofFloat(0f, 1f).setDuration(200)
        // The two animators are created once and shared by all three tiles, and toggleView starts
        // the expand step on each tap.
        valueAnimatorExpand.addListener(SubscriptionAnimatorListener(valueAnimatorShrink))
        valueAnimatorExpand.addUpdateListener { valueAnimator ->
            discountView!!.scaleX = 1f + 0.12f * valueAnimator.animatedFraction
            discountView!!.scaleY = 1f + 0.12f * valueAnimator.animatedFraction
            inflatedView!!.scaleX = 1f + 0.12f * valueAnimator.animatedFraction
            inflatedView!!.scaleY = 1f + 0.12f * valueAnimator.animatedFraction
        }

        // Setup listeners for the click
        for (linearLayout in subViews){
            linearLayout.setOnTouchListener(SubscriptionTouchListener)
        }

        subOptionOne.post(SubscriptionOptionPost(subOptionOne, subscriptionOptionsHolder))
        // Tile one is the 12 month plan, so it selects the annual SKU. The third toggleView
        // argument picks the badge text and position.
        subOptionOne.setOnClickListener {
            toggleView("com.flistholding.flighttracker.premiumsub.annually", subOptionOne, valueAnimatorExpand, com.flistholding.flightpluspremium.R.id.subOptionOne)
        }

        subOptionTwo.post(SubscriptionOptionPost(subOptionTwo, subscriptionOptionsHolder))
        subOptionTwo.setOnClickListener {
            // Tile two is the 6 month plan.
            toggleView("com.flistholding.flighttracker.premiumsub.biannually", subOptionTwo, valueAnimatorExpand, com.flistholding.flightpluspremium.R.id.subOptionTwo)
        }

        subOptionThree.post(SubscriptionOptionPost(subOptionThree, subscriptionOptionsHolder))
        subOptionThree.setOnClickListener {
            // Tile three is the 1 month plan, the base SKU, which shows no badge.
            toggleView("com.flistholding.flighttracker.premiumsub", subOptionThree, valueAnimatorExpand, com.flistholding.flightpluspremium.R.id.subOptionThree)
        }

        val subscribeButton = view.findViewById<Button>(R.id.subscription_continue_button)
        subscribeButton.setOnClickListener {
            // If the manager already reports a subscription, the user is told so and the dialog
            // closes without a purchase.
            if (App.inAppPurchaseManager.isSubbed) {
                Toast.makeText(context, R.string.subscription_toast_alreadysubbed, Toast.LENGTH_LONG).show()
                dismissAllowingStateLoss()
            } else {
                // Finds the SkuContainer entry whose id equals selectedProduct, ignoring case, and
                // purchases the first match. If there is no match, the tap does nothing.
                for (sku in SkuContainer.getAllSkus()) {
                    if (sku.skuId.equals(selectedProduct!!, ignoreCase = true)) {

                        // do the actual purchase here (use manager)
                        App.inAppPurchaseManager.purchaseItem(activity, sku.skuId, sku.skuType)

                        break
                    }
                }
            }
        }

    }

    /**
     * Moves the highlight from inflatedView to newView: it resets the old tile's scale,
     * background, body colour and text colours, styles the new tile, moves the badge over it and
     * starts the pulse. It requires inflatedView to be set, which onViewCreated does before any
     * click.
     */
    private fun toggleView(newSelectedProduct: String, newView: View, animator: ValueAnimator, resId: Int) {
        selectedProduct = newSelectedProduct

        // Clears any scale left by an earlier pulse, so only the new tile ends up enlarged.
        inflatedView!!.scaleX = 1f
        inflatedView!!.scaleY = 1f
        inflatedView!!.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.subscription_month_background_hack))
        (inflatedView!!.background as LayerDrawable).findDrawableByLayerId(R.id.subbody).let {
            (it as GradientDrawable).setColor(Color.parseColor("#f3f3f3"))
        }
        inflatedView!!.findViewById<TextView>(R.id.sub_item_duration).setTextColor(Color.parseColor("#294e76"))
        inflatedView!!.findViewById<TextView>(R.id.sub_item_price).setTextColor(Color.parseColor("#294e76"))
        inflatedView!!.findViewById<TextView>(R.id.sub_item_unit).setTextColor(Color.parseColor("#8c9cae"))

        // The reference is switched before styling, so the lines below and the running animators
        // act on the tapped tile.
        inflatedView = newView
        // Raised above its siblings, so its enlarged bounds draw over the neighbouring tiles.
        newView.bringToFront()
        inflatedView!!.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.subscription_month_background_hack2))
        inflatedView!!.findViewById<TextView>(R.id.sub_item_duration).setTextColor(Color.parseColor("#2b8efa"))
        inflatedView!!.findViewById<TextView>(R.id.sub_item_price).setTextColor(Color.parseColor("#2b8efa"))
        inflatedView!!.findViewById<TextView>(R.id.sub_item_unit).setTextColor(Color.parseColor("#2b8efa"))

        val layoutParams = discountView!!.layoutParams as RelativeLayout.LayoutParams

        // Pivots are set from the tile's size, so the badge grows in step with the tile.
        // Horizontally it is anchored at the left edge, the centre or the right edge for tiles
        // one, two and three.
        discountView!!.pivotY = 0.5f * inflatedView!!.height

        // The resId argument, not newView, decides the badge case. An id outside these three
        // leaves the badge's visibility, text and pivotX as they were.
        when(resId){
            com.flistholding.flightpluspremium.R.id.subOptionOne -> {
                discountView!!.visibility = View.VISIBLE
                discountView!!.pivotX = 0f
                (discountView as TextView).setText(R.string.subscription_best_value)
            }
            com.flistholding.flightpluspremium.R.id.subOptionTwo -> {
                discountView!!.visibility = View.VISIBLE
                discountView!!.pivotX = 0.5f * inflatedView!!.width
                (discountView as TextView).setText(R.string.subscription_most_popular)
            }
            com.flistholding.flightpluspremium.R.id.subOptionThree -> {
                // The badge is hidden but keeps its layout space, so the alignment rules below
                // still apply.
                discountView!!.visibility = View.INVISIBLE
                discountView!!.pivotX = inflatedView!!.width.toFloat()
            }
        }

        // A negative top margin equal to the badge's height lifts it so that it sits above the
        // tile.
        layoutParams.topMargin = -discountView!!.height
        // Aligning both the start and end edges to the selected tile makes the badge exactly as
        // wide as that tile.
        layoutParams.addRule(RelativeLayout.ALIGN_END, resId)
        layoutParams.addRule(RelativeLayout.ALIGN_START, resId)
        discountView!!.layoutParams = layoutParams

        // Starts the 1.00 to 1.12 expand. If a tap comes mid-pulse, the shared animator restarts
        // from 0.
        animator.start()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // DialogFragment calls this before onCreateView and onViewCreated, so startPage and origin
        // are ready when the carousel is positioned.
        val bundle = super.onCreateDialog(savedInstanceState)

        arguments?.let {
            startPage = it.getInt("page")
            origin = it.getString("origin")
        }

        // The title feature must be requested before the dialog's content is set, which is why it
        // happens here rather than in onStart.
        bundle.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return bundle
    }

    override fun onResume() {
        super.onResume()

        val screenSize = Point()

        // Darkens the content behind the dialog to 80 percent.
        dialog!!.window!!.attributes.dimAmount = .8f

        activity!!.windowManager.defaultDisplay.getSize(screenSize)
        // Sizes the dialog to 90 percent of the display in each direction. For example, 1080 x
        // 1920 gives 972 x 1728.
        dialog!!.window!!.setLayout((screenSize.x.toFloat() * .9f).toInt(), (screenSize.y.toFloat() * .9f).toInt())

        // This is set on every resume and replaces the previous listener. It closes the fragment
        // through dismiss() when a fragment manager is still attached and swallows any exception
        // from that call.
        dialog!!.setOnDismissListener {
            try {
                fragmentManager?.let {
                    dismiss()
                }
            } catch (ignored: Exception) {
            }

            // Drops the pending auto-advance, so the timer loop stops once the dialog is
            // dismissed.
            handler!!.removeCallbacksAndMessages(null)
        }
    }

    override fun purchaseStatusChanged(sku: Sku, purchaseType: InAppProductsListener.PurchaseType, purchased: Boolean) {

        // Reacts only to an active, purchased subscription. Other SKU types, purchase types and
        // un-purchases are ignored.
        if (sku.skuType == InAppPurchaseManagerGoogle.SkuType.Subscription && purchaseType == InAppProductsListener.PurchaseType.Active && purchased) {
            if(purchased) {
                val bundle = Bundle()
                bundle.putString("origin", origin)
                // Maps the SKU id to a readable duration for the event. An id outside the three
                // plans is logged as "Unknown".
                bundle.putString("duration", when(sku.skuId){
                    "com.flistholding.flighttracker.premiumsub" -> "1 month"
                    "com.flistholding.flighttracker.premiumsub.biannually" -> "6 months"
                    "com.flistholding.flighttracker.premiumsub.annually" -> "1 year"
                    else -> "Unknown"
                })
                AnalyticsManager.firebaseInstance?.logEvent("subscription_page_purchase_success", bundle)
                // Sets the shared companion flag after the success event.
                loggedAlready = true
            }


            // We've succeeded, now update all flight tracking data widgets if they exist
            val appWidgetManager = AppWidgetManager.getInstance(context)
            // Collects the ids of every placed FlightDataWidgetProvider instance. The broadcast is
            // sent only if there is at least one.
            val ids = appWidgetManager.getAppWidgetIds(ComponentName(context!!, FlightDataWidgetProvider::class.java))

            if (ids.isNotEmpty()) {
                val update = Intent(context, FlightDataWidgetProvider::class.java)
                update.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
                activity!!.sendBroadcast(update)
            }

            // Allows state loss because this callback can arrive after the fragment's state has
            // been saved, when a plain dismiss would throw.
            dismissAllowingStateLoss()
        }
    }

    override fun productInfoUpdated() {

        // The manager may call back after the view is gone or the fragment is detached, so the
        // update is skipped in that case.
        if(!isAdded || view == null) {
            return
        }

        // In this case, product info has changed and  we need to update the prices
        val subOptionOne = view!!.findViewById<View>(R.id.subOptionOne)
        val subOptionTwo = view!!.findViewById<View>(R.id.subOptionTwo)
        val subOptionThree = view!!.findViewById<View>(R.id.subOptionThree)

        val monthTimes = arrayOf("12", "6", "1")

        (subOptionOne.findViewById<View>(R.id.sub_item_duration) as TextView).text = monthTimes[0]
        (subOptionTwo.findViewById<View>(R.id.sub_item_duration) as TextView).text = monthTimes[1]
        (subOptionThree.findViewById<View>(R.id.sub_item_duration) as TextView).text = monthTimes[2]

        (subOptionOne.findViewById<View>(R.id.sub_item_unit) as TextView).text = resources.getQuantityString(R.plurals.month, Integer.parseInt(monthTimes[0]))
        (subOptionTwo.findViewById<View>(R.id.sub_item_unit) as TextView).text = resources.getQuantityString(R.plurals.month, Integer.parseInt(monthTimes[1]))
        (subOptionThree.findViewById<View>(R.id.sub_item_unit) as TextView).text = resources.getQuantityString(R.plurals.month, Integer.parseInt(monthTimes[2]))

        subOptionOne.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.subscription_month_background_hack_left))
        subOptionTwo.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.subscription_month_background_hack))
        subOptionThree.setBackgroundDrawable(context!!.resources.getDrawable(R.drawable.subscription_month_background_hack_right))

        // Re-reads the cache and repeats onViewCreated's price drawing: the same slot order, the
        // same three-product minimum and the same per-month division.
        skuDetails = App.inAppPurchaseManager.memCachedProductData

        val memCachedPrices = longArrayOf(0, 0, 0)

        if (skuDetails!!.size >= 3) {

            for (i in 0 until skuDetails!!.size) {
                if (skuDetails!![i].sku.equals("com.flistholding.flighttracker.premiumsub", ignoreCase = true)) {
                    memCachedPrices[0] = skuDetails!![i].priceAmountMicros
                } else if (skuDetails!![i].sku.equals("com.flistholding.flighttracker.premiumsub.biannually", ignoreCase = true)) {
                    memCachedPrices[1] = skuDetails!![i].priceAmountMicros
                } else if (skuDetails!![i].sku.equals("com.flistholding.flighttracker.premiumsub.annually", ignoreCase = true)) {
                    memCachedPrices[2] = skuDetails!![i].priceAmountMicros
                }
            }


            // The currency symbol is refreshed as well, taken from the first SkuDetails in the new
            // list.
            currencySymbol = Currency.getInstance(skuDetails!![0].priceCurrencyCode).symbol
            val format = currencySymbol!! + "%.2f"
            (subOptionOne.findViewById<View>(R.id.sub_item_price) as TextView).text = resources.getString(R.string.subscription_pricing, String.format(format, memCachedPrices[2] / 12f / 1000000f))
            (subOptionTwo.findViewById<View>(R.id.sub_item_price) as TextView).text = resources.getString(R.string.subscription_pricing, String.format(format, memCachedPrices[1] / 6f / 1000000f))
            (subOptionThree.findViewById<View>(R.id.sub_item_price) as TextView).text = resources.getString(R.string.subscription_pricing, String.format(format, memCachedPrices[0] / 1000000f))

        }




    }

}
