/*
 * Starts MainActivity under HostRunner and brings it to the front again and again to see which
 * launch popups appear. It covers the rating request after enough counted launches, what each of
 * its buttons stores in REVIEW_LAUNCHES, and the subscription alert for one A/B group. The popup
 * flags on ReviewManager and SubscriptionAlertPopup and the DevStorage map are static, so reset
 * clears them for the next test.
 */
package com.cysanor.theflighttracker.activities

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.work.WorkManager
import com.cysanor.framework.core.social.rating.ReviewManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.HostRunner
import com.cysanor.theflighttracker.features.subscription.SubscriptionAlertPopup
import com.cysanor.theflighttracker.util.devmenu.DevStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The popups MainActivity queues as the app comes to the front (PopupManager, LaunchCounter). */
@RunWith(HostRunner::class)
class LaunchPopupsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    @After
    fun reset() {
        ReviewManager.isShowingRequestDialog = false
        SubscriptionAlertPopup.isShowingPopup = false
        DevStorage.hashMap.clear()
    }

    /**
     * Polls up to 200 rounds, with 50 ms real sleep per round, until background start-up sets
     * MIGRATION_X_3_COMPLETED. A screen opened before that point can be replaced, so every test
     * starts from here. The first start is the first counted launch.
     */
    private fun start(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (prefs.getBoolean("MIGRATION_X_3_COMPLETED", false)) return controller
            Thread.sleep(50)
        }
        throw AssertionError("no start tab")
    }

    /**
     * A pause followed by a resume counts as coming back to the front. Each one counts as a launch
     * unless dontCountLaunchesUntilNextLaunch is set.
     */
    private fun ActivityController<MainActivity>.toFront() = apply { pause().resume(); ShadowLooper.idleMainLooper() }

    private fun shownTitle(): String? = (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }
        ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    @Test
    fun ratingRequestShowsOnTheFifthCountedLaunch() {
        val controller = start()
        // The start plus three returns makes 4 counted launches. The flagged return below is
        // skipped, so the count stays at 4 and no rating dialog appears.
        repeat(3) { controller.toFront() }
        // Back from a system permission dialog: not a launch.
        ReviewManager.dontCountLaunchesUntilNextLaunch = true
        controller.toFront()
        assertEquals(4, prefs.getInt("REVIEW_LAUNCHES", 0))
        assertNotEquals("Rate Flight Tracker", shownTitle())

        // This return is the fifth counted launch, and it brings up the rating request.
        controller.toFront()
        assertEquals("Rate Flight Tracker", shownTitle())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(ReviewManager.REVIEW_DONT_SHOW, prefs.getInt("REVIEW_LAUNCHES", 0))
    }

    @Test
    fun rateWithNoStoreAppMarksTheReviewPlaced() {
        val controller = start()
        // The start plus four returns reaches the fifth counted launch with none skipped.
        repeat(4) { controller.toFront() }
        assertEquals("Rate Flight Tracker", shownTitle())
        // No app on this device opens the store link.
        shadowOf(app).checkActivities(true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The positive button's start of the store intent has no activity to resolve it, yet the
        // result is still REVIEW_ALREADY_PLACED and the dialog is closed.
        assertEquals(ReviewManager.REVIEW_ALREADY_PLACED, prefs.getInt("REVIEW_LAUNCHES", 0))
        assertEquals(null, shownTitle())
    }

    @Test
    fun subscriptionAlertShowsForItsGroupThenWaitsForTheReArm() {
        // In A/B group 1, assigned on an earlier start (App writes the flag with the group).
        DevStorage.hashMap["subscription_popup_ab_grouping"] = 1L
        // A launch counter of 0 with the flag set makes the alert due on the first start. Showing
        // it clears the flag and enqueues one unique SubscriptionPopupWork.
        prefs.edit().putInt("AB_TEST_SUBSCRIPTION_POPUP_LAUNCHCOUNTER", 0).putBoolean("AB_TEST_SUBSCRIPTION_POPUP", true).commit()
        val controller = start()
        assertEquals("Go Premium", shownTitle())
        assertFalse(prefs.getBoolean("AB_TEST_SUBSCRIPTION_POPUP", true))
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("SubscriptionPopupWork").get().size)

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        // The positive button leaves isSubbed false here. With the flag already cleared, the next
        // return to the front shows no alert.
        assertFalse(App.inAppPurchaseManager.isSubbed)
        controller.toFront()
        assertEquals(null, shownTitle())
    }
}
