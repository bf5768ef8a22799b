/*
 * Shows a subscription promotion dialog to users who are not subscribed. It is gated by an A/B
 * group number and a boolean preference. showPopup checks the gate and queues this object with
 * PopupManager. show checks again, displays the dialog, turns the preference off and schedules
 * delayed work whose input data names that preference with true. The isShowingPopup flag is shared
 * by both entry points and by the dialog callbacks, and it keeps a second dialog from opening
 * while one is up.
 */
package com.cysanor.theflighttracker.features.subscription

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.cysanor.framework.core.inAppPurchases.google.InAppPurchaseManagerGoogle
import com.cysanor.framework.core.popups.Popup
import com.cysanor.framework.core.popups.PopupManager
import com.cysanor.framework.core.popups.Priority
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.jobs.DelayedPrefsSetter
import com.cysanor.theflighttracker.util.devmenu.DevStorage
import java.util.concurrent.TimeUnit

object SubscriptionAlertPopup : Popup {

    var dontCountLaunchesUntilNextLaunch : Boolean = false
    var isShowingPopup = false

    /**
     * Returns true only when the popup was queued, not when it is actually displayed.
     */
    fun showPopup(ctx: Context): Boolean {

        val canShow = shouldShowPopup(ctx) && !isShowingPopup
        if(canShow) {
            PopupManager.addPopup(this, Priority.Medium, null)
        }

        return canShow
    }

    /**
     * An AlertDialog needs an Activity context, so any other Context returns without showing
     * anything. A subscription bought since showPopup also stops it here.
     */
    override fun show(ctx: Context, data: Bundle?) {
        // double check unsubbed status
        if (ctx !is Activity || App.inAppPurchaseManager.isSubbed() || isShowingPopup) {
            return
        }

        isShowingPopup = true

        AnalyticsManager.firebaseInstance?.logEvent("subscription_promo_alert_displayed", null)

        val builder = AlertDialog.Builder(ctx)
        builder.setTitle(ctx.getString(R.string.subscription_popup_title))
            .setMessage(ctx.getString(R.string.subscriptionpopup_message))
            .setPositiveButton(ctx.getString(R.string.subscriptionpopup_subscribe), { _, _ ->

                if (App.inAppPurchaseManager.isSubbed()) {
                    // The user may have subscribed between display and tap, so the purchase flow
                    // is skipped in that case.
                    Toast.makeText(
                        ctx,
                        R.string.subscription_toast_alreadysubbed,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    AnalyticsManager.firebaseInstance?.logEvent("subscription_promo_alert_CTA", null)
                    App.inAppPurchaseManager.purchaseItem(
                        ctx,
                        "com.flistholding.flighttracker.premiumsub.annually",
                        InAppPurchaseManagerGoogle.SkuType.Subscription
                    )
                    isShowingPopup = false
                }
            }).setNegativeButton(ctx.getString(R.string.subscriptionpopup_notnow), { dialog, _ ->
                dialog.dismiss()
            }).setOnDismissListener {
                AnalyticsManager.firebaseInstance?.logEvent("subscription_promo_alert_dismissed", null)
                isShowingPopup = false
            }
            .show()


        // The delay comes from the A/B group, where a DevStorage value overrides the remote config
        // one. Group 1 waits 1 day; any other group, for example 2, waits 3 days.
        val myWorkRequest: WorkRequest = OneTimeWorkRequest.Builder(DelayedPrefsSetter::class.java)
            .setInitialDelay(if (DevStorage.getStoredValue<Long>("subscription_popup_ab_grouping", FirebaseRemoteConfig.getInstance().getLong(
                    "subscription_popup_ab_grouping"
                )) == 1L) 1 else 3, TimeUnit.DAYS)
            .setInputData(
                Data.Builder().putString(
                    "key",
                    "AB_TEST_SUBSCRIPTION_POPUP"
                ).putBoolean("value", true).build())
            .build()

        // REPLACE cancels any still-pending request with this unique name, so each display
        // restarts the delay.
        WorkManager.getInstance(ctx).enqueueUniqueWork("SubscriptionPopupWork", ExistingWorkPolicy.REPLACE, myWorkRequest as OneTimeWorkRequest)

        // commit writes synchronously. With the flag false, shouldShowPopup refuses until the
        // preference is set true again; the work above carries this same key with true.
        PreferenceManager.getDefaultSharedPreferences(ctx)!!.edit().putBoolean("AB_TEST_SUBSCRIPTION_POPUP", false).commit()
    }

    /**
     * Both conditions must hold. Group 0 or a missing preference (read as false) keeps the popup
     * off.
     */
    private fun shouldShowPopup(ctx: Context) : Boolean {
        val ab_test_subscription_group = DevStorage.getStoredValue<Long>("subscription_popup_ab_grouping", FirebaseRemoteConfig.getInstance().getLong("subscription_popup_ab_grouping"))

        return ab_test_subscription_group > 0 &&
                PreferenceManager.getDefaultSharedPreferences(ctx)!!.getBoolean("AB_TEST_SUBSCRIPTION_POPUP", false)
    }
}
