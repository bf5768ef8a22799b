/*
 * Builds the app-wide services on first use and runs the startup sequence. The companion object
 * holds lazily built singletons. A Jackson mapper with a custom flight deserializer and an OkHttp
 * client derived from a shared base client feed a Retrofit instance, next to social, billing and
 * advertising managers. Every one of them reads `app`, so `app` must be assigned before any is
 * touched. onCreate then sets up crash reporting, the remote-config A/B group, the database
 * version check, SKUs, analytics, migration and cleanup jobs. It ends by creating `flightService`
 * and installing the shake detector that opens the developer menu.
 */
package com.cysanor.theflighttracker

import android.widget.Toast
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.fasterxml.jackson.core.Version
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.google.android.gms.ads.MobileAds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.cysanor.advertfwk.AdType
import com.cysanor.advertfwk.AdvertisementManager
import com.cysanor.framework.Constants
import com.cysanor.framework.core.inAppPurchases.Sku
import com.cysanor.framework.core.inAppPurchases.SkuContainer
import com.cysanor.framework.core.inAppPurchases.google.InAppPurchaseManagerGoogle
import com.cysanor.gdpr.GDPRConsentManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.impalaanalyticsframework.AnalyticsPrivacyUtils
import com.cysanor.impalaanalyticsframework.ImpalaConsentAnalytics
import com.cysanor.impalaanalyticsframework.ImpalaConsentAnalyticsInterface
import com.cysanor.impalaanalyticsframework.ImpalaResponseConverter
import com.cysanor.impalalocationframework.LocationController
import com.cysanor.impalatwitterframework.TwitterCredentials
import com.cysanor.impalatwitterframework.TwitterManager
import com.cysanor.networkingframework.network.ImpalaApiInterceptor
import com.cysanor.networkingframework.network.ImpalaApiQueryGenerator
import com.cysanor.networkingframework.network.WebRequestManager
import com.cysanor.privacy.PrivacyManager
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightDeserializer
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.FlightV2
import com.cysanor.theflighttracker.bll.flights.flightsapiv2.SearchFlightsV2Repository
import com.cysanor.theflighttracker.database.DatabaseHelper
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.database.StaticFlightInfoDatabase
import com.cysanor.theflighttracker.features.tripit.TripItController
import com.cysanor.theflighttracker.jobs.DeleteOldFlightsWorker
import com.cysanor.theflighttracker.jobs.MigrateOldWorker
import com.cysanor.theflighttracker.util.devmenu.DefaultDevAdapter
import com.cysanor.theflighttracker.util.devmenu.DevMenu
import com.cysanor.theflighttracker.util.devmenu.DevStorage
import com.cysanor.theflighttracker.util.devmenu.ShakeDetector
import com.cysanor.theflighttracker.util.devmenu.ShakeListener
import com.jakewharton.threetenabp.AndroidThreeTen
import io.fabric.sdk.android.Fabric
import java.util.EnumSet
import okhttp3.Cache
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.jackson.JacksonConverterFactory
import security.EncryptorHelper as CrEncryptorHelper
import twitter4j.auth.AccessToken

class App : MultiDexApplication() {

    /**
     * Assigned only in setupDevMenu, so reading it before the first shake throws
     * UninitializedPropertyAccessException.
     */
    lateinit var devMenu: DevMenu

    companion object {
        /**
         * Set as the first statement of onCreate; every lazy below passes it as the context, so
         * none of them may be read before that point.
         */
        lateinit var app: App
        /**
         * Kotlin's default lazy is synchronized, so concurrent first reads share one mapper;
         * Retrofit's Jackson converter uses it, which routes every FlightV2 in a response through
         * FlightDeserializer.
         */
        val jacksonObjectMapper: ObjectMapper by lazy {
            // Module version 1.0.0 with no snapshot, group or artifact info; registering it makes
            // the custom deserializer replace Jackson's default bean handling for FlightV2.
            val custom = SimpleModule("FlightV2Deserializer", Version(1, 0, 0, null, null, null))
                .apply { addDeserializer(FlightV2::class.java, FlightDeserializer()) }
            jacksonObjectMapper().registerModule(custom)
        }
        /**
         * Each of the four values is produced by the same decrypt helper with the same first
         * argument; the token pair is wrapped in a twitter4j AccessToken, while the consumer pair
         * is passed separately to TwitterCredentials.
         */
        val twitterManager: TwitterManager by lazy {
            val accessToken = CrEncryptorHelper.decryptWithEncryptedRot13KeyAndEncryptedBase64String(
                "oPaG99FCMD2vCTMTeM5V3XNDfm452jSjTatt41KAGF",
                "SrR2P4canpqQ8vtAjUX83qprWavBDsGvAFOz2387KZBRPtb8dgm5HEzHytpsZ+6jJ8Jk+z16Fy0ZQmAi2BFXRb"
            )
            val accessTokenSecret = CrEncryptorHelper.decryptWithEncryptedRot13KeyAndEncryptedBase64String(
                "oPaG99FCMD2vCTMTeM5V3XNDfm452jSjTatt41KAGF",
                "3VVaWJj/8tVM+nz7Slog+IVBDyoNFktj/WDdfBWTr9Eb4sjKTRXFZJECnVN6M3SY"
            )
            val consumerKey = CrEncryptorHelper.decryptWithEncryptedRot13KeyAndEncryptedBase64String(
                "oPaG99FCMD2vCTMTeM5V3XNDfm452jSjTatt41KAGF",
                "G99LhblhAhgXfQCWtbLD4jHDnnYOUiGzIaMQvs9agEd"
            )
            val consumerSecret = CrEncryptorHelper.decryptWithEncryptedRot13KeyAndEncryptedBase64String(
                "oPaG99FCMD2vCTMTeM5V3XNDfm452jSjTatt41KAGF",
                "NzRlKPV3MvUUUyH7TlbrqqPzlxhrYGzXo3AXNgedVoH0hHg3MjyOzREZqVYRtnHS"
            )
            val twitterCredentials = TwitterCredentials(
                app,
                AccessToken(accessToken, accessTokenSecret),
                consumerKey,
                consumerSecret
            )
            val manager = TwitterManager(app, twitterCredentials)
            return@lazy manager
        }

        val inAppPurchaseManager: InAppPurchaseManagerGoogle by lazy {
            // After construction, product and subscription catalog data are requested first, then
            // existing purchases for both types, before the manager is handed out.
            val manager = InAppPurchaseManagerGoogle(
                app,
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmbY7StFXUuI26k7kB005b0SrcwnxCGCwy6laYLGrMe4UURMHXaD4fa4xJj78mzPu20ojoNEfBOerbFaMW5Xg6k0IXUaM+ikrmjj+SdoAocH5z1G0JWbYFHr02pvVWZn0gr20q1rjSep5UB0sdcBBXyS6ODWgAMfsWucrzorJV/GNeLHGHFVmGHF0VncJ8WQOnucy3uVSJwIfuBDI6wiVACKxJIarcouHIGsPbGGbgZ5DRiD916yCcAkVl51BusXiZCYYDHau5tFTr380cokdMln3ueijElUEAX1hUbeh8Gx6Vm/jSElS4BR+7iMG/MFUAqIVKQbCW4OYOZQCkbvqvQIDAQAB"
            )
            manager.requestProductData(InAppPurchaseManagerGoogle.SkuType.Product)
            manager.requestProductData(InAppPurchaseManagerGoogle.SkuType.Subscription)
            manager.requestPurchaseData(InAppPurchaseManagerGoogle.SkuType.Subscription)
            manager.requestPurchaseData(InAppPurchaseManagerGoogle.SkuType.Product)
            return@lazy manager
        }

        /**
         * MobileAds is initialised before the manager exists; each ad unit id comes from a string
         * resource and is registered with its format, including the A/B variants a to d for
         * banners, flight details and search results.
         */
        val advertisementManager: AdvertisementManager by lazy {
            MobileAds.initialize(app, "ca-app-pub-0000000000000000~0000000000")
            val manager = AdvertisementManager(app)
            manager.addAdId(app, app.getString(R.string.ads_banner), AdType.Banner)
            manager.addAdId(app, app.getString(R.string.ads_interstitial_startup), AdType.Interstitial)
            manager.addAdId(app, app.getString(R.string.ads_interstitial_flightadded), AdType.Interstitial)

            manager.addAdId(app, app.getString(R.string.ads_native_airline_details), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_airline_list), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_airport_details), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_airport_list), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_flight_details), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_flight_details_AB_a), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_flight_details_AB_b), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_flight_details_AB_c), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_flight_details_AB_d), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_recent_search), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_myflights), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_search_results), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_search_results_AB_a), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_search_results_AB_b), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_search_results_AB_c), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.ads_native_search_results_AB_d), AdType.NativeAd)
            manager.addAdId(app, app.getString(R.string.flighttracker_android_banner_AB_a), AdType.Banner)
            manager.addAdId(app, app.getString(R.string.flighttracker_android_banner_AB_b), AdType.Banner)
            manager.addAdId(app, app.getString(R.string.flighttracker_android_banner_AB_c), AdType.Banner)
            manager.addAdId(app, app.getString(R.string.flighttracker_android_banner_AB_d), AdType.Banner)
            return@lazy manager
        }

        /**
         * newBuilder keeps the shared client's settings and adds a 2 * 1024 * 1024 =
         * 2,097,152-byte disk cache in cacheDir plus one ImpalaApiInterceptor.
         */
        val newClient: OkHttpClient by lazy {  WebRequestManager.client
            .newBuilder()
            .cache(Cache(app.cacheDir, 2L * 1024 * 1024))
            .run {
                val impalaApiInterceptor =
                    ImpalaApiInterceptor().apply { encryptionOverrideDomainList.add("consentlog.service.example"); System.getProperty("flightapi.url")?.let { encryptionOverrideDomainList.add(HttpUrl.get(it).host()) } }
                addInterceptor(impalaApiInterceptor)
                    .build()
            }
        }

        /**
         * Shares newClient, so consent calls go through the same cache and interceptor.
         */
        val consentAnalytics: ImpalaConsentAnalyticsInterface by lazy {
            ImpalaConsentAnalytics(newClient).client
        }

        /**
         * Reads the same flightapi.url property as the interceptor, so an overridden API host is
         * also in its override list; Retrofit rejects a base URL whose path does not end in "/".
         * Converter factories are consulted in the order added, so ImpalaResponseConverter gets
         * the first chance and Jackson handles what it declines.
         */
        val retrofit: Retrofit by lazy {
            Retrofit.Builder()
                .baseUrl(System.getProperty("flightapi.url") ?: "https://flightservicesv2.service.example/v1/")
                .client(newClient)
                .addConverterFactory(ImpalaResponseConverter())
                .addConverterFactory(JacksonConverterFactory.create(jacksonObjectMapper))
                .build()
        }

        /**
         * Assigned near the end of onCreate from the retrofit instance; reading it earlier throws.
         */
        lateinit var flightService: SearchFlightsV2Repository

    }

    /**
     * Each shake calls setupDevMenu, which builds a fresh DevMenu and replaces the previous one.
     */
    val mylistener : ShakeListener = object : ShakeListener {
        override fun onShake() {
            setupDevMenu()
        }
    }

    override fun onCreate() {
        // Must precede everything else, including super.onCreate, because the companion lazies
        // dereference `app`.
        app = this
        super.onCreate()

        // Reading the property forces the lazy client to be built now instead of on the first
        // request.
        newClient
        ImpalaApiQueryGenerator.init("com.flistholding.flightpluspremium", "2.6.2", this.resources.configuration)
        // Crash reporting is disabled for users under GDPR
        Fabric.with(this, if (GDPRConsentManager.getRegulation(this) == GDPRConsentManager.Regulation.GDPR) Crashlytics.Builder().core(CrashlyticsCore.Builder().disabled(true).build()).build() else Crashlytics())
        val firebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults)
        // The listener runs only on a successful fetch; on failure no A/B group is stored during
        // this start.
        firebaseRemoteConfig.fetch().addOnSuccessListener {
            firebaseRemoteConfig.activateFetched()
            // A dev-menu override wins over the remote value; `as? Long` means an override of any
            // other type falls back to remote config.
            val abGrouping: Long = (DevStorage.hashMap["subscription_popup_ab_grouping"] as? Long) ?: firebaseRemoteConfig.getLong("subscription_popup_ab_grouping")
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            // The editor is created before the early returns, but nothing is applied on those
            // paths.
            val edit = sharedPreferences.edit()
            // A group of -1 opts this install out entirely, leaving the preferences untouched.
            if (abGrouping == -1L) return@addOnSuccessListener
            // Only assign the A/B group once
            if (sharedPreferences.getInt("AB_TEST_SUBSCRIPTION_POPUP_LAUNCHCOUNTER", -1) != -1) return@addOnSuccessListener
            edit.putInt("AB_TEST_SUBSCRIPTION_POPUP_LAUNCHCOUNTER", 0)

            // The flag is true for any group except 0: group 2 stores counter 0 and flag true,
            // group 0 stores counter 0 and flag false.
            edit.putBoolean("AB_TEST_SUBSCRIPTION_POPUP", !((abGrouping == -1L) || (abGrouping == 0L)))
            edit.apply()
        }
        val databaseHelper = DatabaseHelper(applicationContext)
        // Wipes the database when it is missing or the stored check differs from 6. A fresh
        // install reads -1, deletes nothing and records 6. Raising 6 forces one wipe on every
        // device at its next start.
        if (!databaseHelper.doesDatabaseExist() || PreferenceManager.getDefaultSharedPreferences(applicationContext).getInt("DB_VERSION_CHECK", -1) != 6) {
            databaseHelper.deleteDatabaseIfExists()
            // commit writes synchronously, so the version is stored before the databases below are
            // opened.
            PreferenceManager.getDefaultSharedPreferences(applicationContext).edit().putInt("DB_VERSION_CHECK", 6).commit()
        }
        // Opened only after the wipe check, so a deleted database is recreated empty here.
        StaticFlightInfoDatabase.getDatabase(applicationContext) // Initialises the database so it already exists
        MyFlightsDatabase.getDatabase(applicationContext) // Initialises the database so it already exists
        Constants.init(BuildConfig::class.java)
        // Loads time-zone rules from the named asset; this must happen before any ThreeTen
        // date/time type is used.
        AndroidThreeTen.init(this, "tzdb.dat")
        // Registers the SKUs before the first read of inAppPurchaseManager in this method, so they
        // are already in SkuContainer when its data requests are issued.
        setUpSkus()
        LocationController.init(this)
        TripItController.init(this)
        // This read is what builds advertisementManager; a null consent key becomes "NO_CONSENT"
        // before the consent lookup.
        val consentKey = advertisementManager.consentBundle.consentKey ?: "NO_CONSENT"
        // Only the first listed regulation, or null when there is none, picks the analytics
        // privacy flags.
        AnalyticsManager.init(this, AnalyticsPrivacyUtils.getFlagsForRegulation(PrivacyManager.getRegulation(this).firstOrNull()?.toString(), PrivacyManager.hasConsentedTo(this, consentKey)))
        // This is the first read of inAppPurchaseManager here, so its product and purchase
        // requests start at this point.
        AnalyticsManager.firebaseInstance?.setUserProperty("subscribed_user", if (inAppPurchaseManager.isSubbed()) "Subscribed" else "Not Subscribed")
        migrateIfNeeded()
        // The flights past the settings' auto-delete time go at each start.
        WorkManager.getInstance().enqueueUniqueWork("DeleteOldFlights", ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.Builder(DeleteOldFlightsWorker::class.java).build())
        // Init advertisement manager
        advertisementManager
        // Creating the service forces the retrofit, newClient and mapper lazies if they are not
        // built yet.
        flightService = retrofit.create(SearchFlightsV2Repository::class.java)
        // With a TripIt login and the auto-import preference on, the flights of the user's trips are
        // tracked at each start.
        TripItController.instance!!.autoImportTripItFlights(this)
        // The listener is registered before install so the first detected shake already reaches
        // it.
        ShakeDetector.listeners.add(mylistener)
        ShakeDetector.install(this)
    }

    fun setupDevMenu(){
        // Uses the platform dialog theme; each call discards the earlier menu object.
        devMenu = DevMenu(this, null, 0, android.R.style.Theme_Dialog)
        val adapter = DefaultDevAdapter()
        devMenu.recyclerView.adapter = adapter
        (devMenu.recyclerView.adapter as DefaultDevAdapter)
            .addTextItem("Sam's Tiny Dev Menu")

            .addTextValueModel("AB Test Group:", FirebaseRemoteConfig.getInstance().getLong("subscription_popup_ab_grouping").toString())
            .addTextValueModel("AB Dev Group:", DevStorage.hashMap["subscription_popup_ab_grouping"].toString())

            .addButtonModel("Toggle BoardingPass Filters"){
                // A missing or non-Boolean entry counts as false, so the first press stores true
                // and the next stores false.
                DevStorage.hashMap["override_boardingpass_check"] = !(DevStorage.hashMap["override_boardingpass_check"] as? Boolean ?: false)
                Toast.makeText(this, "Override Boardingpass Filter: ${DevStorage.hashMap["override_boardingpass_check"]}", Toast.LENGTH_SHORT).show()
                }
            .addButtonModel("Reset Subscription Popup Timing"){
                // Sets only the popup flag; the launch counter written by the fetch listener stays
                // as it is.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("AB_TEST_SUBSCRIPTION_POPUP", true).commit()
            }

            .addEditTextModel("A/B Test Group") {
                it.toLongOrNull()?.let { it1 -> DevStorage.hashMap["subscription_popup_ab_grouping"] = it1 }
                Toast.makeText(this, "Changed A/B Group until Force Close", Toast.LENGTH_SHORT).show()
            }

    }

    val strictModeWhiteList = arrayOf("com.android.okhttp", "io.fabric.sdk", "com.squareup.picasso")

    /**
     * Returns early only when "version" holds 2. This method does not write that key itself, so
     * the flags and the job are issued again on each start until the preference holds 2.
     */
    private fun migrateIfNeeded(){
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        if (sharedPreferences.getInt("version", -1) == 2) return
        sharedPreferences.edit().putBoolean("shownMigrationPopup", true).putBoolean("migratedManually3", true).commit()
        val oldMigrateWorker = OneTimeWorkRequest.Builder(MigrateOldWorker::class.java).build()
        // Unique work under REPLACE cancels any queued migration job before enqueuing the new one.
        WorkManager.getInstance().beginUniqueWork("MigrateFlights", ExistingWorkPolicy.REPLACE, oldMigrateWorker).enqueue()
    }

    /**
     * Registers three subscriptions and two one-time products; only the full-version product
     * carries the AdvertisementFree flag.
     */
    private fun setUpSkus(){
        SkuContainer.addSku(Sku("com.flistholding.flighttracker.premiumsub", InAppPurchaseManagerGoogle.SkuType.Subscription))
        SkuContainer.addSku(Sku("com.flistholding.flighttracker.premiumsub.biannually", InAppPurchaseManagerGoogle.SkuType.Subscription))
        SkuContainer.addSku(Sku("com.flistholding.flighttracker.premiumsub.annually", InAppPurchaseManagerGoogle.SkuType.Subscription))
        SkuContainer.addSku(Sku("com.flistholding.flightplus.seatmaps", InAppPurchaseManagerGoogle.SkuType.Product))
        SkuContainer.addSku(Sku("com.flistholding.flightplus.fullversion", InAppPurchaseManagerGoogle.SkuType.Product, EnumSet.of(Sku.Flags.AdvertisementFree)))
    }

}
