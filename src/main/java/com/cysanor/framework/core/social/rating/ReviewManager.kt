package com.cysanor.framework.core.social.rating

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.cysanor.framework.R
import com.cysanor.framework.core.general.LaunchCounter
import com.cysanor.framework.core.popups.Popup
import com.cysanor.framework.core.popups.PopupManager
import com.cysanor.framework.core.popups.Priority

/**
 * Manages the presentation of the user rating request dialog (if possible)
 */
object ReviewManager : Popup {

    /**
     * Set before the dialog is built and cleared only by its dismiss listener, so a second show()
     * call in between does nothing.
     */
    var isShowingRequestDialog : Boolean = false
    var dontCountLaunchesUntilNextLaunch : Boolean = false
    val REVIEW_DONT_SHOW = -1
    val REVIEW_ALREADY_PLACED = -2
    val REVIEW_LAUNCHES_REQUIRED = 5


    /**
     * Checks how many launches have been counted so far under the "REVIEW_LAUNCHES" preference key.
     * @return
     * True if no request dialog is showing and the number of launches has reached REVIEW_LAUNCHES_REQUIRED
     * False otherwise, including when the launches have been set to a negative marker
     * (REVIEW_DONT_SHOW or REVIEW_ALREADY_PLACED)
     */
    fun shouldShowReviewRequestDialog(ctx: Context): Boolean
    {
        val prefix = "REVIEW_LAUNCHES" //Launches
        PreferenceManager.getDefaultSharedPreferences(ctx) //Gets the preferences we're going to poll from.
        val launches = PreferenceManager.getDefaultSharedPreferences(ctx).getInt(prefix, REVIEW_DONT_SHOW)
        // A missing key reads as REVIEW_DONT_SHOW, so nothing shows until a count has been stored;
        // either negative marker blocks it for good.
        return !isShowingRequestDialog && launches >= 0 && launches >= REVIEW_LAUNCHES_REQUIRED
    }


    /**
     * These keys must match the ones show() reads back.
     */
    fun getBundle(appName: String, message: Int, packageName: String) : Bundle {
        val bundle = Bundle()
        bundle.putString("appName", appName)
        bundle.putInt("message", message)
        bundle.putString("packageName", packageName)
        return bundle
    }

    fun showRequestDialog(ctx: Context, appName: String, message: Int, packageName: String) {
        ReviewManager.show(ctx, getBundle(appName, message, packageName))
    }

    fun queueRequestDialog (appName: String, message: Int, packageName: String) : Boolean {
        return PopupManager.addPopup(this@ReviewManager, Priority.High, getBundle(appName, message, packageName))
    }

    override fun show(ctx: Context, bundle: Bundle?) {
        //only display one at a time
        if(bundle != null) {
            if (!isShowingRequestDialog) {
                // Claimed before building the dialog so re-entrant calls are ignored until it is
                // dismissed.
                isShowingRequestDialog = true
                var appName : String = bundle.getString("appName", "")
                var message : Int = bundle.getInt("message", 0)
                var packageName : String = bundle.getString("packageName", "")

                val editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                AlertDialog.Builder(ctx)
                    .setTitle("Rate " + appName)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.review_no) { dialog, v -> //never ask again
                        editor.putInt("REVIEW_LAUNCHES", REVIEW_DONT_SHOW)
                        editor.commit()
                        dialog.dismiss()
                    }
                    .setNeutralButton(R.string.review_later) { dialog, v ->
                        //leaves launches as they were
                        dialog.dismiss()
                    }
                    .setPositiveButton(R.string.review_rate) { dialog, v ->
                        editor.putInt("REVIEW_LAUNCHES", REVIEW_ALREADY_PLACED)
                        // Committed before opening the store, so the marker stays even if no
                        // store app is installed.
                        editor.commit()

                        try {
                            ctx.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=$packageName")
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            // No app handles the store link; nothing to open.
                        }

                        dialog.dismiss()
                    }
                    .setOnDismissListener {
                        isShowingRequestDialog = false
                    }
                    .show()

                // show() does not wait for a button, so this reset runs first; a later No or Rate
                // then overwrites it with a negative marker, while Later leaves it at 0 and
                // counting restarts.
                editor.putInt("REVIEW_LAUNCHES", 0)
                editor.commit()
            }
        }
    }

    fun incrementLaunchCounter(ctx: Context)
    {
        // Skips exactly one call, then counting resumes.
        if (dontCountLaunchesUntilNextLaunch)
        {
            dontCountLaunchesUntilNextLaunch = false
            return
        }
        // Negative markers (REVIEW_DONT_SHOW, REVIEW_ALREADY_PLACED) freeze the counter so it
        // never climbs back to a showable value.
        if(LaunchCounter.getLaunches(ctx, "REVIEW_LAUNCHES", 3) < 0)
            return
        LaunchCounter.incrementLaunch(ctx, "REVIEW_LAUNCHES")
    }
}
