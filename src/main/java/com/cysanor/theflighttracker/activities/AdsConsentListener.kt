package com.cysanor.theflighttracker.activities

import android.content.SharedPreferences

import com.google.firebase.FirebaseApp

internal object AdsConsentListener : SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The key match ignores case and a null key never matches. The new value decides collection.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Apply the ads consent setting to Firebase data collection when it changes
        if(key.equals("gdpr_consent_ads",true)) {
            val firebasePerformance = FirebaseApp.getInstance()
            firebasePerformance.setDataCollectionDefaultEnabled(sharedPreferences?.getBoolean(key, false) == true)
        }
    }
}
