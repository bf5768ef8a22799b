/*
 * Builds and drives the app's settings screen: the preference tree comes from the generalsettings
 * XML resource in onCreatePreferences, and onViewCreated then attaches click and change handlers
 * that open dialogs, navigate, or write stored values. While the fragment is started it listens to
 * the default SharedPreferences, so any change to an alert key queues a one-time
 * SetAlertsForFlightsWorker run and a change to "gdpr_consent_ads" updates the personalized-ads
 * switch. Calendar sync runs through several steps: the switch change asks for calendar
 * permissions, onRequestPermissionsResult shows the calendar picker, and accept sets the switch
 * and queues a CalendarSyncWorker. TripIt login state is shown through setTripItSettings, which
 * both the logout click and the OAuth completion call.
 */
package com.cysanor.theflighttracker.features.settings

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.cysanor.framework.core.async.AsyncHelper
import com.cysanor.framework.core.inAppPurchases.InAppProductsListener
import com.cysanor.framework.core.inAppPurchases.Sku
import com.cysanor.framework.core.inAppPurchases.google.InAppPurchaseManagerGoogle
import com.cysanor.framework.core.social.rating.ReviewManager
import com.cysanor.gdpr.GDPRConsentListener
import com.cysanor.gdpr.GDPRConsentManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.App
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.subscription.SubscriptionAlertPopup
import com.cysanor.theflighttracker.features.subscription.SubscriptionDialogFragment
import com.cysanor.theflighttracker.features.tripit.TripItController
import com.cysanor.theflighttracker.jobs.CalendarSyncWorker
import com.cysanor.theflighttracker.jobs.SetAlertsForFlightsWorker
import com.cysanor.theflighttracker.util.Calendar
import com.cysanor.theflighttracker.util.CalendarUtils
import com.cysanor.theflighttracker.util.RecentsListStorageHelper

/**
 * Acts as its own listener for consent, preference, purchase and calendar-picker callbacks, so the
 * fragment is passed directly to CalendarUtils and to the purchase manager rather than through
 * separate listener objects.
 */
class SettingsPreferenceFragment : PreferenceFragmentCompat(), GDPRConsentListener, SharedPreferences.OnSharedPreferenceChangeListener, InAppProductsListener, CalendarUtils.CalendarListener {

    override fun onClosing() {}
    /**
     * Called back by the calendar picker that CalendarUtils.showCalendarPopup opens with this
     * fragment. The switch's change handler returns false when turning on, so this is where the
     * switch actually becomes checked. Setting isChecked on a SwitchPreference also persists the
     * value, so a null calendar stores false.
     */
    override fun accept(calendar: Calendar?) {

        val calendarSyncPreference = findPreference<SwitchPreference>("pref_application_calendar_sync")

        calendarSyncPreference?.isChecked = calendar != null
        if (calendar != null) {
            calendarSyncPreference?.summary = calendar.displayName

            // Only a chosen calendar starts a sync, as a single one-off job. Cancelling the picker
            // starts nothing.
            WorkManager.getInstance(context!!).enqueue(
                    OneTimeWorkRequest
                            .Builder(CalendarSyncWorker::class.java)
                            .build()
            )
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.generalsettings, rootKey)

        // With readAgain false, the XML defaults are written only the first time this runs. After
        // that, values the user has stored are never overwritten.
        PreferenceManager.setDefaultValues(context, R.xml.generalsettings, false)

        // Hide import old flights once migrated or dismissed
        val importOldFlightsPref = findPreference<androidx.preference.Preference>("pref_import_oldflights")
        if (importOldFlightsPref != null) {
            val migrated = PreferenceManager.getDefaultSharedPreferences(importOldFlightsPref.context).getBoolean("migratedManually3", false)
            val dismissed = PreferenceManager.getDefaultSharedPreferences(importOldFlightsPref.context).getBoolean("dismissedSettingsMigration3", false)
            // Both flags are read before the check, and either one alone hides the entry.
            if (migrated or dismissed) {
                importOldFlightsPref.isVisible = false
            }
        }

        // Subscription

        val subscriptionPreference = findPreference<Preference>("pref_subscription")
        if (subscriptionPreference != null) {
            subscriptionPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // The "Settings" argument is passed to the dialog so it can tell that it was
                    // opened from this screen.
                    val ft = SubscriptionDialogFragment.newInstance("Settings")
                    ft.show(fragmentManager!!, "Subscription")
                    return true
                }
            }
        }
        // Subscribers never see the entry. The click listener set above stays attached but can't
        // be reached.
        if (App.inAppPurchaseManager.isSubbed()) {
            subscriptionPreference?.isVisible = false
        }

        // Personalized Ads (GDPR STUFF)

        personalizedAds = findPreference(App.advertisementManager.consentBundle.consentKey!!)
        personalizedAds?.let { preference ->
            if (App.inAppPurchaseManager.isAdFree()) {
                preference.isEnabled = false
            }
            // Where no regulation applies, the consent switch is hidden completely. Ad-free users
            // still see it, but disabled.
            if (GDPRConsentManager.getRegulation(preference.context) == GDPRConsentManager.Regulation.None) {
                preference.isVisible = false
            }

            preference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // The consent popup is the only way this screen changes consent. The stored
                    // value is read back through onSharedPreferenceChanged, not taken from the
                    // toggle.
                    if (!App.inAppPurchaseManager.isAdFree()) {
                        val fragMan = this@SettingsPreferenceFragment.fragmentManager!!
                        GDPRConsentManager.showConsentPopupForKey(fragMan, App.advertisementManager.consentBundle)
                    }

                    return true
                }
            }

            // Ad-free users always see the switch off, whatever consent is stored. Everyone else
            // sees the stored "gdpr_consent_ads" value, or off if nothing is stored.
            preference.isChecked =
                if (!App.inAppPurchaseManager.isAdFree()) {
                    PreferenceManager.getDefaultSharedPreferences(preference.context).getBoolean("gdpr_consent_ads", false)
                } else false
        }
    }

    /**
     * Kept as a field so onSharedPreferenceChanged can update the switch later. It stays null if
     * the consent key has no matching preference.
     */
    internal var personalizedAds: SwitchPreference? = null

    override fun onStart() {
        super.onStart()

        activity?.let {
            AnalyticsManager.firebaseInstance?.setCurrentScreen(it, "Settings", "SettingsPreferenceFragment")
        }

        // Listener registration here is paired with removal in onStop. Preference changes and
        // purchase events are handled only while the fragment is started.
        App.inAppPurchaseManager.addListener(this)

        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Undoes onStart's registrations. Without this, a stopped fragment would keep queuing alert
     * work and touching its switch.
     */
    override fun onStop() {
        super.onStop()
        App.inAppPurchaseManager.removeListener(this)

        PreferenceManager.getDefaultSharedPreferences(context!!).unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * Handlers that need the view, the navigation controller or the activity are attached here,
     * after onCreatePreferences has already filled the tree.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        listView.setBackgroundColor(Color.parseColor("#fafafa"))
        view.setBackgroundColor(resources.getColor(R.color.recent_search_backgroundcolor))

        val clearRecentSearches = findPreference<androidx.preference.Preference>("pref_application_clear_recent_searches")
        if (clearRecentSearches != null) {
            clearRecentSearches.onPreferenceClickListener = object : androidx.preference.Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: androidx.preference.Preference?): Boolean {
                    // The database and storage are cleared in the background. The toast appears at
                    // once, before the clearing has finished; the app's context outlives this screen.
                    val appContext = context!!.applicationContext
                    AsyncHelper.run {
                        MyFlightsDatabase.database.recentSearchesDao.clearRecentSearches()
                        RecentsListStorageHelper.clearRecentAirport(appContext)
                        RecentsListStorageHelper.clearRecentAirlines(appContext)
                    }
                    Toast.makeText(context, R.string.recent_searches_cleared, Toast.LENGTH_SHORT).show()

                    return true
                }
            }
        }

        val importTripItPreference = findPreference<Preference>("pref_key_import_flights")
        if (importTripItPreference != null) {
            // Importing is possible only with a stored TripIt access token. setTripItSettings
            // keeps this in step after login or logout.
            importTripItPreference.isEnabled = TripItController.instance!!.hasAccessToken(importTripItPreference.context)
            importTripItPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    Navigation.findNavController(view).navigate(R.id.action_settingsPreferenceFragment_to_tripItFragment)
                    return true
                }
            }
        }

        val loginTripItPreference = findPreference<Preference>("pref_key_login_tripit")
        if (loginTripItPreference != null) {
            // The title switches to logout only when a token exists. Otherwise the XML title
            // stays.
            if (TripItController.instance!!.hasAccessToken(context!!)) {
                loginTripItPreference.setTitle(R.string.tripit_logout)
            }
            loginTripItPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    val controller = TripItController.instance!!
                    // The same entry toggles login state. With a token, clearing it logs out at
                    // once. Without one, authorization starts, and the result comes back later
                    // through the "oAuth" argument handled below.
                    if (controller.hasAccessToken(context!!)) {
                        controller.clearAccessToken(context!!)
                        setTripItSettings(false)
                    } else {
                        controller.authorize(context!!)
                    }
                    return true
                }
            }
        }

        // Back from TripIt's authorization in the browser (MainActivity hands the callback URI on
        // as "oAuth"): exchanging it for the access token completes the login.
        arguments?.getString("oAuth")?.let { oAuth ->
            TripItController.instance!!.onNewIntent(context!!, Uri.parse(oAuth), Observer { setTripItSettings(true) })
        }

        val gdprPurgeData = findPreference<Preference>("pref_key_gdpr_purge")
        if (gdprPurgeData != null) {
            // The dialog's yes button does nothing, and the read-more button opens a privacy
            // policy page in a viewer activity. Returning true marks the click as handled.
            gdprPurgeData.setOnPreferenceClickListener {
                AlertDialog.Builder(activity)
                        .setTitle(R.string.gdpr_forget_me_title)
                        .setMessage(R.string.gdpr_forget_me_text)
                        .setPositiveButton(android.R.string.yes) { dialog, which ->
                        }
                        .setNegativeButton(R.string.gdpr_forget_me_readmore) { dialog, which ->
                            val url = "https://policies.google.com/privacy"
                            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            activity?.startActivity(i)
                        }
                        .create()
                        .show()
                true
            }
        }

        val openSourcePreference = findPreference<Preference>("pref_application_open_source_licenses")
        if (openSourcePreference != null) {
            openSourcePreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // Opens the Play services open-source license list as its own activity.
                    startActivity(Intent(context, OssLicensesMenuActivity::class.java))
                    return true
                }
            }
        }

        val termsAndConditions = findPreference<Preference>("pref_key_website_termsandconditions")
        if (termsAndConditions != null) {
            termsAndConditions.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // Returning false, after the event is logged, lets the preference's own click
                    // handling go on, such as an intent declared for it in XML.
                    AnalyticsManager.firebaseInstance?.logEvent("terms_and_conditions", null)
                    return false
                }
            }
        }

        val privacyPolicy = findPreference<Preference>("pref_key_website_privacypolicy")
        if (privacyPolicy != null) {
            privacyPolicy.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    AnalyticsManager.firebaseInstance?.logEvent("privacy_policy", null)
                    return false
                }
            }
        }

        // Restores every alert switch to on and both reminders to fixed values. The switches
        // persist themselves one by one. The two reminder strings are saved together in one
        // synchronous commit.
        val useDefaultAlerts = findPreference<Preference>("pref_key_default_alerts")
        if (useDefaultAlerts != null) {
            useDefaultAlerts.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {

                    val sharedPref = PreferenceManager.getDefaultSharedPreferences(context!!).edit()

                    // Each switch whose value actually changes, and each changed reminder key,
                    // reaches onSharedPreferenceChanged. So one tap can queue several
                    // SetAlertsForFlightsWorker runs.
                    findPreference<SwitchPreference>("pref_alert_scheduled_departure")?.isChecked = true
                    findPreference<SwitchPreference>("pref_alert_actual_departure")?.isChecked = true
                    findPreference<SwitchPreference>("pref_alert_scheduled_arrival")?.isChecked = true
                    findPreference<SwitchPreference>("pref_alert_actual_arrival")?.isChecked = true
                    findPreference<SwitchPreference>("pref_alert_status")?.isChecked = true
                    findPreference<SwitchPreference>("pref_alert_gate_terminal")?.isChecked = true

                    // Stored as strings, not ints, so the reminders are kept as text values.
                    sharedPref.putString("pref_alert_departure_reminder","120")
                    sharedPref.putString("pref_alert_arrival_reminder","180")

                    sharedPref.commit()

                    Toast.makeText(context, R.string.settings_alert_use_default_confirm_toast, Toast.LENGTH_LONG).show()

                    return true
                }
            }
        }

        val supportPreference = findPreference<Preference>("pref_support")
        if (supportPreference != null) {
            supportPreference.onPreferenceClickListener = object : Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(preference: Preference?): Boolean {
                    // Uses the global FAQ action, which can be reached from any destination.
                    findNavController().navigate(R.id.action_global_FAQFragment)
                    return true
                }
            }
        }

        val calendarSync = findPreference<SwitchPreference>("pref_application_calendar_sync")
        if (calendarSync != null) {
            // Shown as on only if sync is stored as on and WRITE_CALENDAR is still granted.
            // Example: stored true but permission revoked in system settings gives false, and
            // because isChecked persists, the stored flag becomes false too.
            calendarSync.isChecked = PreferenceManager.getDefaultSharedPreferences(context!!).getBoolean("pref_application_calendar_sync", false) && ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
        }
        if (calendarSync != null) {
            calendarSync.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                    // Turning on never changes the switch right away. Both paths return false and
                    // leave it to accept, after permission and a calendar choice.
                    if (newValue == true) {

                        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {

                            AnalyticsManager.firebaseInstance?.logEvent("calendar_access_permission_presented", null)

                            // Request code 1234 must match the check in
                            // onRequestPermissionsResult, which gets the answer because the
                            // fragment asks.
                            requestPermissions(arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), 1234)

                            return false
                        } else {
                            CalendarUtils.showCalendarPopup(context!!, this@SettingsPreferenceFragment)
                            return false
                        }

                    } else if (newValue == false) {

                        // Turning off clears the stored sync ids and resets the summary. Returning
                        // true lets the switch save false.
                        CalendarUtils.clearSyncIds(context!!)
                        preference.summary = context?.getString(R.string.settings_calendar_subtitle)
                        return true
                    }

                    // Reached only for a value that is neither true nor false. The switch then
                    // stays unchanged.
                    return false
                }
            }
        }

    }

    /**
     * Called with false after logout and with true from the OAuth completion observer. The title
     * is set from literal text here, while onViewCreated uses the string resource.
     */
    fun setTripItSettings(loggedIn: Boolean) {
        val loginTripItPreference = findPreference<Preference>("pref_key_login_tripit")
        val importTripItPreference = findPreference<Preference>("pref_key_import_flights")

        loginTripItPreference?.title = if (loggedIn) "Logout from TripIt" else "Login to TripIt"
        importTripItPreference?.isEnabled = loggedIn
    }


    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String) {

        // Any of the eight alert keys queues a full alert recalculation. Example: changing only
        // the arrival reminder still queues the same SetAlertsForFlightsWorker.
        if (alertPreferences.contains(key)) {

            val work = OneTimeWorkRequest.Builder(SetAlertsForFlightsWorker::class.java).build()
            WorkManager.getInstance().enqueue(work)
        } else if (key.equals("gdpr_consent_ads", true)) personalizedAds?.let { preference ->  preference.isChecked = sharedPreferences.getBoolean(key, false) }
    }

    override fun reject() {}

    override fun productInfoUpdated() {}

    override fun purchaseStatusChanged(sku: Sku, purchaseType: InAppProductsListener.PurchaseType, purchased: Boolean) {
        if (sku.skuType == InAppPurchaseManagerGoogle.SkuType.Subscription || sku.skuId.equals("com.flistholding.flightplus.fullversion", ignoreCase = true)) {
        }
    }

    override fun purchase(string: String) {}

    /**
     * Handles the answer to the calendar request made by the sync switch or by the retry button
     * below, and both use code 1234.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 1234) {

            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                CalendarUtils.showCalendarPopup(context!!, this)

            } else {

                // After a denial, the rationale flag is true when the system may ask again, so a
                // retry is offered. False means the dialog can no longer appear (for example after
                // "don't ask again"), so the user is sent to the app settings instead.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {

                    AnalyticsManager.firebaseInstance?.logEvent("calendar_access_permission_denied", null)

                    AlertDialog.Builder(context!!)
                            .setMessage(R.string.calendar_permission_denied_try_again)
                            .setPositiveButton(R.string.boardingpass_permission_denied_try_again_confirm) { dialog, which ->

                                AnalyticsManager.firebaseInstance?.logEvent("calendar_access_permission_presented", null)

                                // The retry goes through this same method again with code 1234, so
                                // a second denial gets the same handling.
                                requestPermissions(arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), 1234)

                                // Don't count the next launch for the rating and subscription prompts
                                ReviewManager.dontCountLaunchesUntilNextLaunch = true
                                SubscriptionAlertPopup.dontCountLaunchesUntilNextLaunch = true
                            }
                            .setNegativeButton(R.string.boardingpass_permission_denied_try_again_cancel) { dialog, which ->
                            }
                            .show()
                } else {
                    AlertDialog.Builder(context!!)
                            .setMessage(R.string.calendar_permission_denied_goto_settings)
                            .setPositiveButton(android.R.string.yes) { dialog, which ->
                                // Send the user to the app's settings page to grant the permission manually
                                val intent = Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + App.app.packageName)
                                )
                                // The "package:" URI opens this app's own details page, and the
                                // new-task flag starts that page as a separate task.
                                intent.addCategory(Intent.CATEGORY_DEFAULT)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                startActivity(intent)
                            }
                            .setNegativeButton(android.R.string.no) { dialog, which ->
                            }
                            .show()
                }
            }
        }
    }

    companion object {
        /**
         * The keys that, once changed, queue SetAlertsForFlightsWorker: the six alert switches and
         * the two reminder values. These are the same keys that the default-alerts entry writes.
         */
        val alertPreferences = listOf<String>(
                "pref_alert_scheduled_departure",
                "pref_alert_actual_departure",
                "pref_alert_scheduled_arrival",
                "pref_alert_actual_arrival",
                "pref_alert_status",
                "pref_alert_gate_terminal",
                "pref_alert_departure_reminder",
                "pref_alert_arrival_reminder"
        )
    }
}
