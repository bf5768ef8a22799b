/*
 * Wraps a child RecyclerView adapter and inserts native ad rows at positions set by
 * startAdPosition and adInterval, with an optional extra ad after the last item. isAdPosition,
 * adsShownAtPosition and getChildPosition turn wrapped positions into child positions, and
 * getAdCountForSize and getTruePosition go the other way. Ads arrive through the AdReceiver
 * callbacks, which store them and refresh the list. shouldAdsBeShown gates all of this math, so
 * with no ads loaded and no placeholder allowed the child passes through unchanged. Child changes
 * arrive through ItemUpdateReceiver and are sent on at wrapped positions, and every ad row shows
 * the first loaded ad.
 */
package com.cysanor.advertfwk

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.util.Objects

/**
 * A startAdPosition of -1 means no fixed first ad: an ad then follows every adInterval child
 * items. resLayoutId is both the inflated ad layout and the view type of ad rows.
 */
class NativeAdAdapter constructor(
    private val childAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val resLayoutId:Int,
    private val startAdPosition:Int = -1,
    private val adInterval:Int = 5,
    private val showAdAtEnd:Boolean = false,
    private var showAdWhileWaiting:Boolean = false,
    private val adReceiver:AdReceiver? = null,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    AdReceiver, ItemUpdateReceiver {

    /**
     * These secondary constructors give Java callers the defaults of the primary one: no fixed
     * start, an ad every 5 items, no trailing ad, no placeholder and no receiver.
     */
    constructor(adapter:RecyclerView.Adapter<RecyclerView.ViewHolder>,
                resLayoutId: Int) : this(adapter, resLayoutId, -1, 5, false, false, null)

    constructor(adapter:RecyclerView.Adapter<RecyclerView.ViewHolder>,
                resLayoutId: Int, startAdPosition: Int) : this(
        adapter,
        resLayoutId,
        startAdPosition,
        5,
        false,
        false,
        null
    )

    constructor(adapter:RecyclerView.Adapter<RecyclerView.ViewHolder>,
                resLayoutId: Int, startAdPosition: Int, adInterval: Int) : this(adapter, resLayoutId, startAdPosition, adInterval, false, false, null)

    constructor(adapter:RecyclerView.Adapter<RecyclerView.ViewHolder>,
                resLayoutId: Int, startAdPosition: Int, adInterval: Int, showAdAtEnd:Boolean) : this(adapter, resLayoutId, startAdPosition, adInterval, showAdAtEnd, false, null)

    constructor(adapter:RecyclerView.Adapter<RecyclerView.ViewHolder>,
                resLayoutId: Int, startAdPosition: Int, adInterval: Int, showAdAtEnd:Boolean, showAdWhileWaiting:Boolean) : this(adapter, resLayoutId, startAdPosition, adInterval, showAdAtEnd, showAdWhileWaiting, null)

    /**
     * When true, ads are hidden even if some are loaded; setShowAds flips it.
     */
    private var OVERRIDE_ADS = false

    /**
     * Ads collected by onAdLoaded; binding and stable ids use only the first one.
     */
    private val nativeAds = mutableListOf<UnifiedNativeAd>()

    private var bindListener:BindListener? = null

    fun getBindListener() = bindListener

    fun setBindListener(listener: BindListener?) {
        bindListener = listener
    }

    private var listener : View.OnClickListener? = null

    fun getListener() = listener

    fun setListener(listener: View.OnClickListener?) {
        this.listener = listener
    }

    /**
     * Calls destroy on every stored ad; the list itself keeps its entries.
     */
    fun destroyAds() {
        nativeAds.forEach {
            it.destroy()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only the ad view type is inflated here; every other type is built by the child adapter.
        val view = if (viewType == resLayoutId) {
            LayoutInflater.from(parent.context).inflate(resLayoutId, parent, false)
        } else {
            null
        }
        return if (viewType == resLayoutId && view != null) {
            NativeAdViewHolder(view)
        }
        else {
            childAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    /**
     * Called when a view created by this adapter has been attached to a window.
     *
     *
     * This can be used as a reasonable signal that the view should be ready to be used
     * for interaction events.
     *
     * @param holder Holder of the view being attached
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Ad rows use the base behaviour, and child rows are forwarded so the child sees its own
        // attach events.
        if (isAdPosition(holder.adapterPosition)) {
            super.onViewAttachedToWindow(holder)
        }
        else {
            childAdapter.onViewAttachedToWindow(holder)
        }
    }

    //Regular RecyclerView.Bind
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (!isAdPosition(position)) {
            childAdapter.bindViewHolder(holder, getChildPosition(position))
        }
        else {
            // The cast holds because getItemViewType gives ad positions the resLayoutId type,
            // which onCreateViewHolder turns into a NativeAdViewHolder.
            var adViewHolder = holder as NativeAdViewHolder
            bindListener?.onPreBind(adViewHolder)
            // While showAdWhileWaiting keeps an ad row with no loaded ad, nothing is bound, so the
            // holder keeps whatever its layout shows by default.
            nativeAds.getOrNull(0)?.let { unifiedNativeAd ->
                adViewHolder.bindViewHolder(unifiedNativeAd)
                adViewHolder.bindSecondAction("Remove Ad", listener)
            }
            bindListener?.onPostBind(adViewHolder)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        if (isAdPosition(position)) {
            // For ad rows the base method falls back to the two-argument onBindViewHolder above.
            super.onBindViewHolder(holder, position, payloads)
        }
        else {
            childAdapter.onBindViewHolder(holder, getChildPosition(position), payloads)
        }
    }

    override fun getItemId(position: Int): Long {
        return if (hasStableIds()) {
            if (isAdPosition(position)) {
                // The ad row id mixes its position with the ad's body and headline, so a different
                // ad at the same spot gets a new id; with no ad loaded the position alone is used.
                nativeAds.getOrNull(0)?.let { unifiedNativeAd ->
                    return Objects.hash(position, unifiedNativeAd.body, unifiedNativeAd.headline).toLong()
                } ?: return position.toLong()
            }
            else {
                childAdapter.getItemId(getChildPosition(position))
            }
        }
        else {
            super.getItemId(position)
        }
    }

    override fun getItemCount(): Int {
        return if (!shouldAdsBeShown()) childAdapter.itemCount
        else {
            var count = childAdapter.itemCount
            count + getAdCountForSize(count, false)
        }
    }

    /**
     * Gives how many ad rows go with size child items. Example with no fixed start and interval 5:
     * size 12 gives c = 12 + 2 = 14, 12 % 5 is not 0, so 2 ads (positions 5 and 11). For size 10
     * without showAdAtEnd, c = 12 drops to 11 and 1 ad is returned, so no ad trails the full
     * block.
     */
    fun getAdCountForSize(size:Int, customRange:Boolean):Int {
        if (!shouldAdsBeShown()) {
            return 0
        }
        val x = size
        val y = adInterval
        var c = x
        if (startAdPosition == -1) {
            c += x / y
        }
        else {
            // With startAdPosition 2, interval 5 and size 10: max = 8, c = 10 + 1 + 1 = 12, (10 -
            // 2) % 5 is 3, so 2 ads (positions 2 and 8).
            val max = Math.max(x - startAdPosition, 0)
            c += max / y
            if (x > startAdPosition) {
                c += 1
            }
        }
        val offset = if (startAdPosition == -1) 0 else startAdPosition
        if ((x - offset) % y == 0 && !showAdAtEnd) {
            c -= 1
        }
        else if ((x - offset) % y == 0 && showAdAtEnd && (!customRange || x == childAdapter.itemCount)) {
            c += 1
        }
        return Math.max(c - x, 0)
    }

    override fun getItemViewType(position: Int): Int {
        return if (isAdPosition(position)) {
            // Child view types must differ from resLayoutId, or their rows would be taken for ads
            // in onCreateViewHolder.
            return resLayoutId
        }
        else {
            childAdapter.getItemViewType(getChildPosition(position))
        }
    }

    fun getChildPosition(position: Int): Int {
        // Only meaningful for positions that are not ads. With no fixed start and interval 5,
        // position 7 has 7 / 6 = 1 ad before it, so it maps to child 6.
        return position - adsShownAtPosition(position)
    }

    fun getTruePosition(childPosition: Int) : Int {
        // The + 1 turns the index into a count of child items up to and including it. Child 5 with
        // interval 5: size 6 gives one ad, so it sits at position 6; child 4 gives none and stays
        // at 4.
        return childPosition + getAdCountForSize(childPosition + 1, true)
    }

    fun isAdPosition(position: Int): Boolean {
        return if (!shouldAdsBeShown()) {
            false
        }
        else if (position == startAdPosition) {
            true
        }
        else {
            // With interval 5 this matches positions 5, 11, 17 and so on, since each group is five
            // items plus one ad, plus the last row when showAdAtEnd is set and the child count is
            // a multiple of the interval.
            if (startAdPosition == -1) {
                (position == itemCount - 1 && showAdAtEnd && childAdapter.itemCount % adInterval == 0) || (position + 1) % (adInterval + 1) == 0
            }
            else {
                // With startAdPosition 2 and interval 5, ads fall at 2, 8, 14 and so on.
                position == startAdPosition ||
                        (position == itemCount - 1 && showAdAtEnd && (childAdapter.itemCount - startAdPosition) % adInterval == 0) ||
                        (position > startAdPosition && (position - startAdPosition) % (adInterval + 1) == 0)
            }
        }
    }

    fun adsShownAtPosition(position: Int): Int {
        if (!shouldAdsBeShown()) return 0

        // Positions before the first ad have no ad in front of them, so their child position
        // equals their wrapped position.
        if (position < startAdPosition && startAdPosition >= 0) {
            return 0
        }
        if (position < adInterval && startAdPosition < 0) {
            return 0
        }

        var c = 0
        if (startAdPosition == -1) {
            c = position / (adInterval + 1)
        }
        else {
            // With startAdPosition 2 and interval 5, position 5 counts 1 + 3 / 6 = 1 ad and maps
            // to child 4.
            c += if (position < startAdPosition) 0 else 1
            c += (position - startAdPosition) / (adInterval + 1)
        }
        return c
    }

    override fun onAdLoaded(ad: Any, adId: String) {
        if (ad is UnifiedNativeAd) {
            // Ads of other types are not stored, but they still end the waiting state and reach
            // the outer receiver.
            nativeAds.add(ad)
        }
        // Once a load finishes, placeholders stop counting, so the layout is rebuilt from the ads
        // actually stored.
        showAdWhileWaiting = false
        notifyDataSetChanged()
        adReceiver?.onAdLoaded(ad, adId)
    }

    override fun onAdFailedToLoad(adId: String) {
        // A failed load also ends the waiting state, and with no ads stored the child is then
        // shown unchanged.
        showAdWhileWaiting = false
        notifyDataSetChanged()
        adReceiver?.onAdFailedToLoad(adId)
    }

    override fun onAdClicked(adId: String) {
        adReceiver?.onAdClicked(adId)
    }

    override fun childNotifyItemChanged(operation: AdapterOperation, position: Int) {
        // Child positions are mapped to wrapped positions before notifying, so the animations hit
        // the right rows.
        val truePos = getTruePosition(position)
        when(operation) {
            AdapterOperation.Unknown -> notifyDataSetChanged()
            AdapterOperation.DataSet -> notifyDataSetChanged()
            AdapterOperation.Change -> notifyItemChanged(truePos)
            AdapterOperation.Add -> notifyItemInserted(truePos)
            AdapterOperation.Remove -> notifyItemRemoved(truePos)
            else -> {}
        }
    }

    override fun getChildAdapterPostion(position: Int): Int {
        // Despite its name, this returns the wrapped position for a child position.
        return getTruePosition(position)
    }

    fun setShowAds(showAds: Boolean) {
        // This toggles only when the requested state differs from the current one, so repeated
        // calls with the same value do not refresh again.
        if (OVERRIDE_ADS == showAds) {
            OVERRIDE_ADS = !showAds
            notifyDataSetChanged()
        }
    }

    private fun shouldAdsBeShown() =
        !OVERRIDE_ADS && (nativeAds.size != 0 || (nativeAds.size == 0) && showAdWhileWaiting)

    class NativeAdViewHolder constructor(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val headlineView = itemView.findViewById<TextView>(R.id.headerTitle)
        val titleView = itemView.findViewById<TextView>(R.id.details_title)
        val descriptionView = itemView.findViewById<TextView>(R.id.details_description)
        val appIcon = itemView.findViewById<ImageView>(R.id.headerIcon)
        val ratingBar = itemView.findViewById<RatingBar>(R.id.ratingBar)
        val mediaView = itemView.findViewById<MediaView>(R.id.details_media)
        val imageView = itemView.findViewById<ImageView>(R.id.details_image)
        val action = itemView.findViewById<Button>(R.id.details_moreinfo)
        val secondaryAction = itemView.findViewById<Button>(R.id.details_subscribe)
        val adView = itemView.findViewById<UnifiedNativeAdView>(R.id.adView)
        // Most views here may be missing from the layout and are used null-safely, but adView is
        // used without a check, so the layout must contain it.
        val placeHolderRoot: ViewGroup? = itemView.findViewById<ConstraintLayout>(R.id.placeholder_root)
        val realRoot = itemView.findViewById<ConstraintLayout>(R.id.real_root)
        var index = -1

        fun bindViewHolder(unifiedNativeAd: UnifiedNativeAd) {
            placeHolderRoot?.isVisible = false
            realRoot?.isVisible = true

            ratingBar?.apply {
                // Asset views are registered on the UnifiedNativeAdView before setNativeAd so the
                // SDK can follow clicks and impressions on them.
                adView.setStarRatingView(this)
                this.visibility = if (unifiedNativeAd.starRating == null) View.GONE else View.VISIBLE
                unifiedNativeAd.starRating?.let {
                    rating = it.toFloat()
                }
            }
            headlineView?.apply {
                adView.headlineView = this
            }
            action?.apply {
                adView.setCallToActionView(this)
            }
            mediaView?.let {
                adView.mediaView = it
            }
            adView.setNativeAd(unifiedNativeAd)

            val vc = unifiedNativeAd.videoController
            val hasVideoContent = vc.hasVideoContent()
            // Video ads show the MediaView. Otherwise the first image is shown if the ad has one,
            // and if not both are hidden.
            mediaView?.isVisible = hasVideoContent
            imageView?.isVisible = !hasVideoContent&&unifiedNativeAd.images.isNotEmpty()

            if (!hasVideoContent && unifiedNativeAd.images.isNotEmpty()) {
                imageView?.apply {
                    this.setImageDrawable(unifiedNativeAd.images[0].drawable)
                }
            }
            // The header gets fixed text; the ad's own headline goes to titleView.
            headlineView?.text = "Unified Native Ad"
            appIcon?.isVisible = unifiedNativeAd.icon!=null
            appIcon?.setImageDrawable(unifiedNativeAd.icon?.drawable)
            appIcon?.apply { clipToOutline = true }
            titleView?.text = unifiedNativeAd.headline
            descriptionView?.text = unifiedNativeAd.body
            action?.text = unifiedNativeAd.callToAction
        }

        fun bindSecondAction(text:String, listener: View.OnClickListener?) {
            secondaryAction?.apply {
                // The secondary button is hidden when no listener is given, so it never shows
                // without an action.
                this.isVisible = listener != null
            }
            secondaryAction?.text = text
            secondaryAction?.setOnClickListener(listener)
        }

        fun setAdAttribution(position: Int, visible:Boolean) {
            if (itemView is ViewGroup && position >= 0) {
                // index picks which ad_attribution match to use, counting from 0, and
                // findAdAttribution counts it down while it searches.
                index = position
                findAdAttribution(itemView as ViewGroup)?.let {
                    it.isVisible = visible
                }
            }
        }

        // Depth-first search for the ad attribution view, skipping the first `index` matches
        private fun findAdAttribution(view: ViewGroup) : View? {
            (view.children).forEach{ subView ->
                if (subView.id == R.id.ad_attribution && index > 0) {
                    // The counter is shared across the recursion, so matches skipped in one
                    // subtree still count while later siblings are searched.
                    index--
                }
                else if (subView.id == R.id.ad_attribution && index == 0) {
                    return subView
                }
                else if (subView is ViewGroup) {
                    val v = findAdAttribution(subView)
                    return if (v != null) v else {
                        // When a nested group holds no match, the search goes on with the next
                        // sibling rather than stopping.
                        return@forEach
                    }
                }
            }
            return null
        }
    }

    interface NativeAdViewHolderInterface {
        /**
         * Callers implement this to set up a holder for one of the NativeAdType layouts.
         */
        fun setType(viewHolder: NativeAdViewHolder, adtype: NativeAdType)
    }

    enum class NativeAdType {
        App, AppNoRating, Content, ContentNoImage
    }
}
