/*
 * A settings row with two buttons in its layout. Cancel stores a dismissal flag in the default
 * shared preferences and hides the row. Import stores two flags, enqueues a one-time
 * MigrateOldWorker as unique work named "MigrateFlights", and hides the row.
 */
package com.cysanor.theflighttracker.features.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button

import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.jobs.MigrateOldWorker

class ImportOldFlightsPreference: Preference {
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)



        // The bound layout must contain button6 and button7, or the cast of a missing view throws.
        val cancelb = holder.findViewById(R.id.button6) as Button

        val importb = holder.findViewById(R.id.button7) as Button

        cancelb.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = prefs.edit()
                // commit writes synchronously, so the dismissal flag is saved before the row
                // disappears.
                editor.putBoolean("dismissedSettingsMigration3", true).commit()
                isVisible = false
            }
        })

        importb.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                val preferences = PreferenceManager.getDefaultSharedPreferences(context)
                val editor = preferences.edit()
                editor.putBoolean("migratedManually3", true)
                    .putBoolean("shownMigrationPopup", true)
                    .commit()
                // The worker receives TOAST = true as input data.
                val whatAmIDoing = Data.Builder().putBoolean("TOAST", true).build()
                val mywork =
                    OneTimeWorkRequest.Builder(MigrateOldWorker::class.java).setInputData(whatAmIDoing)
                        .build()
                // With KEEP, a second tap while a "MigrateFlights" job is still pending or running
                // keeps that job and drops the new request.
                WorkManager.getInstance().beginUniqueWork("MigrateFlights", ExistingWorkPolicy.KEEP, mywork)
                    .enqueue()
                // Hiding the row stops both buttons from being tapped again until the preference
                // is shown again.
                isVisible = false
            }
        })

    }
}
