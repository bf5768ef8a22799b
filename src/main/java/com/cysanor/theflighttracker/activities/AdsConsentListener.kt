package com.cysanor.theflighttracker.activities

import android.content.SharedPreferences

import com.google.firebase.FirebaseApp

internal object AdsConsentListener : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The key match ignores case and a null key never matches. The new value is not read.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Enable Firebase data collection when the ads consent setting changes
        if(key.equals("gdpr_consent_ads",true)) {
            val firebasePerformance = FirebaseApp.getInstance()
            firebasePerformance.setDataCollectionDefaultEnabled(true)
        }
    }
}
