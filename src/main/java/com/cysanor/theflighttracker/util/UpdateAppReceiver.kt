package com.cysanor.theflighttracker.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.preference.PreferenceManager

/**
 * Simple class to determine when the app is updated.
 */
class UpdateAppReceiver : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent) {
        // Ignores any other action, so only a replaced install of this app re-enables the
        // recommended update popup.
        if (intent.action != Intent.ACTION_MY_PACKAGE_REPLACED) return



        //allow the recommended update popup to be shown again
        PreferenceManager.getDefaultSharedPreferences(ctx)
            .edit()
            .putBoolean("CAN_SHOW_RECOMMENDED_UPDATE_POPUP", true)
            .commit()
    }

}
