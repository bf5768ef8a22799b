/*
 * Drives the consent dialog that GDPRConsentManager shows for the AdvertisementManager's consent
 * bundle. It taps buttons on the ViewPager's pages and checks where each answer lands: the privacy
 * store, the ads' personalization flag and the manager's status. Before each tap, the pager's
 * current page must equal the index of the bundle state machine's state in
 * GDPRDialogFragment.pageStates, so the dialog's pages must follow that list's order. The bundles
 * and listeners live on the manager object and are cleared after each test.
 */
package com.cysanor.gdpr

import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.cysanor.advertfwk.AdvertisementManager
import com.cysanor.privacy.PrivacyManager
import com.cysanor.theflighttracker.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GDPRDialogFragmentTest {
    private lateinit var activity: AppCompatActivity
    private lateinit var ads: AdvertisementManager
    /**
     * This is looked up by tag on every read, so it becomes null once the dialog is dismissed.
     */
    private val dialog get() = activity.supportFragmentManager.findFragmentByTag("gdpr_popup") as DialogFragment?
    private val pager get() = dialog!!.requireView() as ViewPager

    @Before
    fun open() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ads = AdvertisementManager(activity)
        GDPRConsentManager.showConsentPopupForKey(activity.supportFragmentManager, ads.consentBundle)
        // Showing a DialogFragment goes through a posted fragment transaction. Idling the main
        // looper commits it, so the pager exists before the first click.
        idle()
    }

    @After
    fun clear() {
        GDPRConsentManager.consentBundles.clear()
        GDPRConsentManager.consentListener.clear()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks a button of the page the pager shows, after checking that page's title. */
    private fun click(title: Int, button: Int) {
        // ViewPager also keeps neighbouring pages as children, so the page is chosen by its title
        // text rather than by position. first throws if no child shows that title.
        val page = pager.children.first {
            it.findViewById<TextView>(R.id.gdpr_dialog_title).text.toString() == activity.getString(title)
        }
        assertEquals(pager.currentItem, GDPRDialogFragment.pageStates.indexOf(ads.consentBundle.stateMachine!!.state))
        page.findViewById<Button>(button).performClick()
        idle()
    }

    @Test
    fun consentIsStoredAndReadBackByTheAds() {
        click(R.string.gdpr_consent_ads_title, R.id.gdpr_consent_agree)
        assertTrue(PrivacyManager.hasConsentedTo(activity, activity.getString(R.string.gdpr_consent_ads)))
        assertTrue(ads.showPersonalizedAds())

        click(R.string.gdpr_consent_ads_accepted_title, R.id.gdpr_consent_agree)
        assertNull(dialog)
        assertEquals(GDPRConsentManager.ConsentStatus.Accepted, GDPRConsentManager.getConsentStatusForKey(activity, "gdpr_consent_ads"))
    }

    @Test
    fun refusalPassesThroughTheAdFreeOfferAndBackKey() {
        val purchases = mutableListOf<String>()
        GDPRConsentManager.consentListener.add(object : GDPRConsentListener {
            override fun onClosing() {}
            override fun purchase(string: String) { purchases.add(string) }
        })
        // Refusing leads to the anonymous-consent page, and refusing there leads to the paid
        // offer. Agreeing to the offer hands the consent key to each listener's purchase.
        click(R.string.gdpr_consent_ads_title, R.id.gdpr_consent_refuse)
        click(R.string.gdpr_anonconsent_ads_title, R.id.gdpr_consent_refuse)
        click(R.string.gdpr_paidconsent_ads_title, R.id.gdpr_consent_agree)
        assertEquals(listOf("gdpr_consent_ads"), purchases)

        // A key-down followed by a key-up makes one back press. It returns the dialog from the
        // paid offer to the anonymous-consent page, which the next click's title check confirms.
        dialog!!.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog!!.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        // Agreeing to anonymous ads records the personalized-ads key as Rejected, so the ads stay
        // non-personalized.
        click(R.string.gdpr_anonconsent_ads_title, R.id.gdpr_consent_agree)
        assertEquals(GDPRConsentManager.ConsentStatus.Rejected, GDPRConsentManager.getConsentStatusForKey(activity, "gdpr_consent_ads"))
        assertFalse(ads.showPersonalizedAds())
    }
}
