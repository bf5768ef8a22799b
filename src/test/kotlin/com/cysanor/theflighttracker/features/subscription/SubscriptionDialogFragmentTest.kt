/*
 * Drives MainActivity under Robolectric to check the subscription dialog from both of its entry
 * points. Opened from the Settings preference, it lists three plans, a purchase leaves the user
 * unpaid, and the dialog stays open. Opened by the widget's launch extra for a subscriber, it
 * shows a toast and closes, and Settings hides its subscription entry. The paid state is written
 * through reflection into the preferences of the context that App's purchase manager holds. An
 * @After hook resets that state to unpaid, so a paid test does not carry over into the next one.
 */
package com.cysanor.theflighttracker.features.subscription

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import com.cysanor.framework.core.inAppPurchases.google.InAppPurchaseManagerGoogle
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.activities.MainActivity
import com.cysanor.theflighttracker.features.settings.SettingsPreferenceFragment
import com.cysanor.theflighttracker.openTab
import com.cysanor.theflighttracker.waitFor
import com.cysanor.theflighttracker.waitForStartTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The subscription dialog from Settings and from the widget's subscribe button; billing is the unpaid stand-in. */
@RunWith(HostRunner::class)
class SubscriptionDialogFragmentTest {
    /**
     * Re-read on every access through get(), so each test sees its own application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Runs after every test, failed ones included, because the manager whose preferences setPaid
     * writes lives across tests.
     */
    @After
    fun unpaid() {
        setPaid(false)
    }

    /**
     * Paid, as only a test may set it: the purchase state the billing manager stores, in the
     * preferences of the app it was made with (App's manager outlives a test's application).
     */
    private fun setPaid(paid: Boolean) {
        // Reads the private "context" field; if InAppPurchaseManagerGoogle renames or drops it,
        // getDeclaredField throws NoSuchFieldException and every test fails in teardown.
        val context = InAppPurchaseManagerGoogle::class.java.getDeclaredField("context")
            .apply { isAccessible = true }.get(App.inAppPurchaseManager) as Context
        // commit() writes synchronously, so the manager's next read of "isSubscribed" already sees
        // the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isSubscribed", paid).commit()
    }

    /**
     * setup() takes the activity through create, start and resume; waitForStartTab then blocks
     * until the first tab is shown, so callers can switch tabs right away.
     */
    private fun start(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        activity.waitForStartTab()
        return activity
    }

    private fun openSettings(activity: MainActivity): SettingsPreferenceFragment = activity.openTab(R.id.settingsPreferenceFragment)

    /**
     * If the view has no child with that id, findViewById returns null and the call fails with a
     * NullPointerException.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun settingsOpensThePlansAndAPurchaseStaysUnpaid() {
        val settings = openSettings(start())
        settings.findPreference<Preference>("pref_subscription")!!.performClick()
        lateinit var dialog: DialogFragment
        // The dialog appears asynchronously, so this polls until a DialogFragment tagged
        // "Subscription" exists and has a view, capturing it in dialog on the way; the as? cast
        // lets a missing fragment count as not ready.
        waitFor("subscription dialog") { (settings.parentFragmentManager.findFragmentByTag("Subscription") as? DialogFragment)?.also { dialog = it }?.view != null }
        val view = dialog.requireView()
        // The three option views show their durations in this order: 12, 6, 1.
        assertEquals(listOf("12", "6", "1"), listOf(R.id.subOptionOne, R.id.subOptionTwo, R.id.subOptionThree).map { view.findViewById<View>(it).text(R.id.sub_item_duration) })
        // The stand-in offers no product details, so no price is shown.
        assertEquals("", view.findViewById<View>(R.id.subOptionOne).text(R.id.sub_item_price))

        // Continue buys the highlighted (middle) plan; billing answers unavailable.
        view.findViewById<View>(R.id.subscription_continue_button).performClick()
        // Drains the main looper so the billing result posted after the click is handled before
        // the checks.
        ShadowLooper.idleMainLooper()
        assertFalse(App.inAppPurchaseManager.isSubbed)
        assertTrue(dialog.dialog!!.isShowing)

        // Selecting the first plan makes its discount label show the best-value string.
        view.findViewById<View>(R.id.subOptionOne).performClick()
        assertEquals(app.getString(R.string.subscription_best_value), view.text(R.id.sub_item_discount_amount))
    }

    @Test
    fun aSubscriberIsToldSoAndSettingsOffersNoSubscription() {
        // Set before start, so the dialog is built for a subscriber.
        setPaid(true)
        // The "widgetSubscribeTrigger" extra makes MainActivity show the dialog itself during
        // setup, under the tag "SubscriptionFragment" rather than the Settings tag "Subscription".
        val activity = start(Intent(app, MainActivity::class.java).putExtra("widgetSubscribeTrigger", true))
        val dialog = activity.supportFragmentManager.findFragmentByTag("SubscriptionFragment") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.subscription_continue_button).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.subscription_toast_alreadysubbed), ShadowToast.getTextOfLatestToast())
        // Dismissal may still be in progress after idling, so either state counts as closed.
        assertTrue(dialog.isRemoving || !dialog.isAdded)

        assertFalse(openSettings(activity).findPreference<Preference>("pref_subscription")!!.isVisible)
    }
}
