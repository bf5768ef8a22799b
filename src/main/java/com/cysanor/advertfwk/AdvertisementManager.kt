/*
 * Routes ad events from per-id loaders to per-id observers and supplies the consent flag and test
 * devices those loaders query. The constructor first fills the GDPR consent texts and bundle, then
 * reads the stored consent and subscribes to preference changes so the flag stays current. Callers
 * register loaders with addAdId and observers with addObserver; loaders report back to this
 * manager, which fans onAdLoaded, onAdFailedToLoad and onAdClicked out to every observer of that
 * id. Loading and showing go through requestAds and triggerInterstitial, which require a loader
 * already added for the id.
 */
package com.cysanor.advertfwk

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import com.cysanor.gdpr.GDPRConsentBundle
import com.cysanor.gdpr.GDPRConsentData
import com.cysanor.gdpr.GDPRConsentManager
import com.cysanor.gdpr.GDPRStateMachine
import com.cysanor.gdpr.GDPRStateMachine.State
import com.cysanor.privacy.PrivacyManager

class AdvertisementManager(context: Context) : SharedPreferences.OnSharedPreferenceChangeListener,
        AdReceiver {

    companion object {
        /**
         * Returned by getTestDevices so loaders can query them through the AdReceiver contract.
         */
        val testDevices = listOf("A286BDB3266D549ADA38E0B49FD68794", "B4D9CA041DB3D09AFCE4BC253770E90A",
                "92402C09AE0EE40FF2E3108BABC09C71", "C5EB30E58AD5EB559BCE310F7A526951")
    }

    /**
     * Observers per ad id; an id with no entry means its events reach no observer.
     */
    private val adTypeObserverMap: MutableMap<String, MutableList<AdReceiver>> = HashMap()
    /**
     * At most one loader per ad id; adding the same id again replaces the earlier loader.
     */
    private val adTypeAdLoaderMap: MutableMap<String, AdLoader> = HashMap()
    val consentBundle = GDPRConsentBundle()
    /**
     * Cached consent answer for consentBundle.consentKey, returned by showPersonalizedAds.
     */
    private var consentStatus = false

    init {
        // Must run first: it sets consentBundle.consentKey, which the next lines dereference with
        // !!.
        setupConsentData(context)

        GDPRConsentManager.consentBundles[consentBundle.consentKey!!] = consentBundle

        // Seeds the flag from stored consent; onSharedPreferenceChanged keeps it current
        // afterwards.
        consentStatus = PrivacyManager.hasConsentedTo(context, consentBundle.consentKey!!)

        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Builds the loader for the type, with Unknown falling back to a banner loader; a banner
     * loader calls onAdLoaded from its constructor, so only observers added before this call
     * receive that first event.
     */
    fun addAdId(context: Context, adId: String, adType: AdType) {

        val adLoader = when(adType) {
            AdType.Banner -> { DFPBannerLoader(this, context, adId) }
            AdType.Interstitial -> {  DFPInterstitialLoader(this, context, adId) }
            AdType.NativeAd -> {  NativeAdLoader(this, context, adId) }
            else -> { DFPBannerLoader(this, context, adId) }
        }
        adTypeAdLoaderMap.put(adId, adLoader)
    }

    /**
     * ArrayList.add always returns true and allows duplicates, so an observer added twice gets
     * each event twice and needs two removeObserver calls.
     */
    fun addObserver(observer: AdReceiver, adId: String) : Boolean {

        var list = adTypeObserverMap.get(adId)
        if(list == null) {
            list = ArrayList()
            adTypeObserverMap.put(adId, list)
        }

        return list.add(observer)
    }

    fun removeObserver(observer: AdReceiver, adId: String) : Boolean {

        val list = adTypeObserverMap.get(adId)
        // Removes only the first occurrence; returns false when the id has no list or the observer
        // is absent.
        return list != null && list.contains(observer) && list.remove(observer)
    }

    /**
     * The loader for adId must have been added as NativeAd: a missing id fails at !!, and a loader
     * of another class fails the cast.
     */
    fun requestAds(adId: String, amount: Int) {

        val adLoader = adTypeAdLoaderMap.get(adId) as NativeAdLoader?

        adLoader!!.loadAd()
    }

    /**
     * Builds the texts for five consent states and writes them into
     * GDPRStateMachine.consentDataHashMap, which is reached through the class rather than the new
     * instance, so each construction overwrites the previous entries.
     */
    private fun setupConsentData(context: Context) {

        val body1 = context.getString(R.string.gdpr_consent_ads_body)
        val text1 = context.getString(R.string.dialogPersonalizedAdsBodyLinkableText1)
        val text2 = context.getString(R.string.dialogPersonalizedAdsBodyLinkableText2)
        // Each linkable phrase is wrapped in an anchor only where it appears with exactly the same
        // case; if a phrase is absent, the body passes through unchanged.
        val body1Html = body1.replace(text1, "<a href=\"https://studio.example/adpartners\">" + text1 + "</a>", false)
        val body1Html2 = body1Html.replace(text2, "<a href=\"https://studio.example/adpartners\">" + text2 + "</a>", false)

        consentBundle.consentKey = context.getString(R.string.gdpr_consent_ads)
        consentBundle.stateMachine = GDPRStateMachine()
        GDPRStateMachine.consentDataHashMap[State.ConsentQuestion] =
               GDPRConsentData(context.getString(R.string.gdpr_consent_ads), R.drawable.ic_gdpr_blue.toString(),
                       context.getString(R.string.gdpr_consent_ads_title), body1Html2, context.getString(R.string.gdpr_consent_ads_body_two), context.getString(R.string.gdpr_consent_ads_accept),
                       context.getString(R.string.gdpr_consent_ads_reject))

        // The confirmed states pass empty strings for the second body and the reject label, since
        // they offer only one action.
        GDPRStateMachine.consentDataHashMap[State.ConsentConfirmed] =
                GDPRConsentData(context.getString(R.string.gdpr_consent_ads), R.drawable.ic_gdpr_blue.toString(),
                        context.getString(R.string.gdpr_consent_ads_accepted_title), context.getString(R.string.gdpr_consent_ads_accepted_body), "",
                        context.getString(R.string.gdpr_consent_ads_accepted_accept), "")

        GDPRStateMachine.consentDataHashMap[State.NonConsentQuestion] =
                GDPRConsentData(context.getString(R.string.gdpr_consent_ads), R.drawable.ic_gdpr_blue.toString(),
                        context.getString(R.string.gdpr_anonconsent_ads_title), context.getString(R.string.gdpr_anonconsent_ads_body), context.getString(R.string.gdpr_anonconsent_ads_body_two), context.getString(R.string.gdpr_anonconsent_ads_accept),
                        context.getString(R.string.gdpr_anonconsent_ads_reject))

        GDPRStateMachine.consentDataHashMap[State.NonConsentConfirmed] =
                GDPRConsentData(context.getString(R.string.gdpr_consent_ads), R.drawable.ic_gdpr_blue.toString(),
                        context.getString(R.string.gdpr_anonconsent_ads_accepted_title), context.getString(R.string.gdpr_anonconsent_ads_accepted_body), "",
                        context.getString(R.string.gdpr_anonconsent_ads_accepted_accept), "")

        GDPRStateMachine.consentDataHashMap[State.PayQuestion] =
                GDPRConsentData(context.getString(R.string.gdpr_consent_ads), R.drawable.ic_gdpr_blue.toString(),
                        context.getString(R.string.gdpr_paidconsent_ads_title), context.getString(R.string.gdpr_paidconsent_ads_body), context.getString(R.string.gdpr_paidconsent_ads_body_two), context.getString(R.string.gdpr_paidconsent_ads_accept),
                        context.getString(R.string.gdpr_paidconsent_ads_reject))
    }

    /**
     * The key match ignores case, and a key missing from the preferences reads as false, which
     * turns personalized ads off.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {

        if(key.equals(consentBundle.consentKey!!, true)) {
            consentStatus = sharedPreferences.getBoolean(consentBundle.consentKey!!, false)
        }
    }

    /**
     * Delivers to the id's observers in the order they were added; an event for an id with no
     * observers is dropped.
     */
    override fun onAdLoaded(ad: Any, adId: String) {

        val adList = adTypeObserverMap[adId]
        if(adList != null) {
            for(adReceiver in adList) {
                adReceiver.onAdLoaded(ad, adId)
            }
        }
    }

    override fun onAdFailedToLoad(adId: String) {
        val adList = adTypeObserverMap[adId]
        if(adList != null) {
            for(adReceiver in adList) {
                adReceiver.onAdFailedToLoad(adId)
            }
        }
    }

    /**
     * Opened events are not passed on to observers.
     */
    override fun onAdOpened(adId: String) {
    }

    override fun onAdClicked(adId: String) {
        val adList = adTypeObserverMap[adId]
        if(adList != null) {
            for(adReceiver in adList) {
                adReceiver.onAdClicked(adId)
            }
        }
    }

    override fun getTestDevices(): List<String> {
        return testDevices
    }

    override fun showPersonalizedAds(): Boolean {
        return consentStatus
    }

    /**
     * Throws at !! when no loader exists for adId; a banner loader's showAd throws
     * UnsupportedOperationException.
     */
    fun triggerInterstitial(adId: String) {
        val interstitialLoader = adTypeAdLoaderMap[adId]
        interstitialLoader!!.showAd()
    }
}
