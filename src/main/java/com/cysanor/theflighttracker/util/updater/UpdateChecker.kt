/*
 * Checks Google Play for an app update each time the host activity resumes, then either starts a
 * Play update flow or offers a restart once an update has downloaded. The constructor publishes
 * the instance through the companion's weak reference, observes the given lifecycle, and builds
 * the update manager and an install-state listener. The listener is registered on ON_START and
 * removed on ON_STOP, so download notices arrive only while the activity is started. On ON_RESUME
 * the update info is fetched asynchronously and compared with two Firebase Remote Config version
 * codes to pick an immediate flow, a preference-gated flexible flow, or nothing. The public
 * skipUpdateCheck flag, which this class never sets, suppresses that decision.
 */
package com.cysanor.theflighttracker.util.updater

import android.app.Activity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.preference.PreferenceManager
import com.flistholding.flightpluspremium.R
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.lang.ref.WeakReference

class UpdateChecker<T : Activity>
    (private val ctx: T, lifeCycle: Lifecycle) : LifecycleObserver {

    /**
     * CAN_SHOW_RECOMMENDED_UPDATE is a key in the default shared preferences; singleton points to
     * the most recently constructed checker and is replaced by each new one.
     */
    companion object {
        const val CAN_SHOW_RECOMMENDED_UPDATE = "CAN_SHOW_RECOMMENDED_UPDATE_POPUP"
        var singleton : WeakReference<UpdateChecker<*>>? = null
    }

    /**
     * Shows the restart snackbar the moment a download finishes while registered, anchored on the
     * activity's R.id.root view.
     */
    val listener : InstallStateUpdatedListener
    /**
     * Read inside the success callback, so setting it after a request is sent but before its
     * result arrives still skips that result.
     */
    var skipUpdateCheck = false
    private val appUpdateManager : AppUpdateManager

    init {
        // A weak reference, so the companion does not keep this checker or its activity alive.
        singleton = WeakReference(this)
        lifeCycle.addObserver(this)
        appUpdateManager = AppUpdateManagerFactory.create(ctx)
        listener = object : InstallStateUpdatedListener {
            override fun onStateUpdate(state: InstallState) {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    popupSnackbarForCompleteUpdate(ctx.findViewById(R.id.root))
                }
            }

        }
    }

    /**
     * Paired with disable; registering twice without a stop in between would add the same listener
     * again.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun enable() = appUpdateManager.registerListener(listener)

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun disable() = appUpdateManager.unregisterListener(listener)

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun checkForDownloadState() {
        // The callback runs when Play answers, possibly after the activity has moved on; no
        // failure listener is attached, so a failed request does nothing.
        appUpdateManager.appUpdateInfo.addOnSuccessListener {
            if (skipUpdateCheck)
                return@addOnSuccessListener

            if (it.updateAvailability() == UPDATE_AVAILABLE) {
                // When a key has no value, getLong yields 0, so the comparisons below fail and no
                // flow starts.
                val recommendedVersionCode = FirebaseRemoteConfig.getInstance().getLong("recommended_app_version")
                val minVersionCode = FirebaseRemoteConfig.getInstance().getLong("required_app_version")
                // version code of this build
                @Suppress("DEPRECATION")
                val versionCode : Long = ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionCode.toLong()

                // The required version wins over the recommended one. For example, with 591: required 600
                // starts an immediate flow; required 500 and recommended 600 starts a flexible
                // flow if the preference allows it.
                if (versionCode < minVersionCode) {
                    // The request code comes back through the activity's onActivityResult along
                    // with the flow's outcome.
                    appUpdateManager.startUpdateFlowForResult(it, AppUpdateType.IMMEDIATE, ctx, 13372)
                }
                else if (versionCode < recommendedVersionCode) {
                    val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx)
                    // A missing key reads as true, so the flexible prompt appears until something
                    // stores false.
                    if (sharedPrefs.getBoolean(CAN_SHOW_RECOMMENDED_UPDATE, true)) {
                        appUpdateManager.startUpdateFlowForResult(it, AppUpdateType.FLEXIBLE, ctx, 13371)
                    }
                }
            }
            else if (it.updateAvailability() == DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // An immediate update the app started earlier is still running; reopening the flow
                // brings its screen back.
                appUpdateManager.startUpdateFlowForResult(it, AppUpdateType.IMMEDIATE, ctx, 1337)
            }
            else if (it.installStatus() == InstallStatus.DOWNLOADED) {
                // Catches a download that finished while the listener was unregistered, anchored
                // on the platform content view.
                popupSnackbarForCompleteUpdate(ctx.findViewById(android.R.id.content))
            }
        }
    }

    /**
     * The indefinite snackbar stays until dismissed; its action calls completeUpdate to install
     * the downloaded update. Callers here ignore the returned snackbar.
     */
    private fun popupSnackbarForCompleteUpdate(rootView: View) : Snackbar {
        val snackBar = Snackbar.make(rootView, "An update has just been downloaded.",
            Snackbar.LENGTH_INDEFINITE).setAction("RESTART") { appUpdateManager.completeUpdate() }

        snackBar.show()
        return snackBar;
    }

}
