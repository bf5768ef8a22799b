/*
 * Tapping the view builds a mailto intent whose subject and body are URL-encoded, with the body
 * formatted from a string resource using fixed build values, the device model and the Android SDK
 * level and release, and opens it through a chooser.
 */
package com.cysanor.theflighttracker.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View

import com.cysanor.framework.core.general.DeviceUtility
import com.cysanor.theflighttracker.R

import java.net.URLEncoder

/**
 * Opens an email chooser prefilled with the beta feedback message based on string beta_feedback_message
 * Any failure while opening the chooser is ignored
 */
internal class FeedbackClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val intent = Intent(Intent.ACTION_SENDTO)
        try {
            // URLEncoder form-encodes spaces as plus signs, which stay literal in a mailto URI, so
            // they are turned into %20 here and again for the body.
            val subject = URLEncoder.encode("The Flight Tracker Beta (Android)", "UTF8").replace("+", "%20")
            val body = URLEncoder.encode(
                activity.getString(R.string.beta_feedback_message,
                    "2.6.2",
                    591,
                    DeviceUtility.getDeviceModel(),
                    android.os.Build.VERSION.SDK_INT,
                    android.os.Build.VERSION.RELEASE
                )
            )
            intent.data = Uri.parse("mailto:feedback@studio.example?subject=$subject&body=${body.replace("+", "%20")}")
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.beta_feedback_chooser)))
        } catch (ex: Exception) {
        }
    }
}
