package com.cysanor.theflighttracker.features.flightdetails

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.cysanor.framework.core.social.rating.ReviewManager
import com.cysanor.impalaanalyticsframework.AnalyticsManager
import com.cysanor.theflighttracker.R
import com.cysanor.theflighttracker.database.MyFlightsDatabase
import com.cysanor.theflighttracker.features.boardingpass.CameraFragment
import com.cysanor.theflighttracker.features.subscription.SubscriptionAlertPopup
import com.cysanor.theflighttracker.shared.view.CustomSnackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FlightDetailsV2Fragment : Fragment() {
    private fun openAirHelp() {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.airhelp.com"))
        startActivity(i)
    }

    /**
     * Handles the flight details menu. The scan-pass item doubles as a delete action when the
     * flight already has a boarding pass, and otherwise starts scanning.
     */
    inner class MenuCallback internal constructor(private val mContext: Context)
        : MenuBuilder.Callback {

        override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem?): Boolean {
            val itemId = item?.itemId
            when(itemId) {
                R.id.flight_details_share -> shareButtonClicked()
                R.id.flight_details_scanpass -> {
                    if (flight!!.boardingPass != null) {
                        AnalyticsManager.firebaseInstance?.logEvent("delete_boarding_pass_tapped", null)
                        // The pass is kept in a local so the undo action can re-insert it after
                        // the stored row is deleted.
                        val boardingPass = flight!!.boardingPass
                        if (boardingPass == null) {
                            return false
                        }
                        val builder = AlertDialog.Builder(mContext)
                                .setMessage(R.string.boarding_pass_delete_confirmation_message)
                                .setPositiveButton(android.R.string.yes) { _: DialogInterface?, _: Int ->
                                    AnalyticsManager.firebaseInstance?.logEvent("boarding_pass_deleted", null)
                                    // The delete runs on the IO dispatcher; the snackbar is built
                                    // back on Main because it touches views.
                                    lifecycleScope.launch(Dispatchers.IO) {
                                        MyFlightsDatabase.getDatabase().mapBoardingPassInfoDao.deletePass(flight!!.boardingPass!!)
                                        withContext(Dispatchers.Main) {
                                            val mainView = view as ViewGroup
                                            val snackbar = CustomSnackbar.make(mainView, Snackbar.LENGTH_LONG)
                                            snackbar
                                                    .setText(R.string.boarding_pass_delete_snackbar_message)
                                                    .setAction(R.string.dictionary_undo) {
                                                        lifecycleScope.launch(Dispatchers.IO) {
                                                            // Undo re-inserts the pass captured before the
                                                            // dialog, not the one read from the flight at delete
                                                            // time.
                                                            MyFlightsDatabase.getDatabase().mapBoardingPassInfoDao.insertPass(boardingPass)
                                                        }
                                                    }
                                            snackbar.show()
                                        }
                                    }
                                }
                                .setNegativeButton(android.R.string.no) { _: DialogInterface?, _: Int -> }
                        builder.show()
                    } else {
                        val v = Bundle()
                        v.putString("origin", "Flight Details")
                        AnalyticsManager.firebaseInstance?.logEvent("scan_boarding_pass_tapped", v)
                        if (!allPermissionsGranted()) {
                            AnalyticsManager.firebaseInstance?.logEvent("camera_access_permission_presented", null)
                            // The permission result comes back with request code 5678, so whatever
                            // handles it must use the same code.
                            requestPermissions(REQUIRED_PERMISSIONS, 5678)
                            ReviewManager.dontCountLaunchesUntilNextLaunch = true
                            SubscriptionAlertPopup.dontCountLaunchesUntilNextLaunch = true
                        } else {
                            val args = Bundle()
                            args.putString("flightId", flightId);
                            // In this branch the flight had no boarding pass, so this stores null.
                            args.putSerializable("boardingPass", flight!!.boardingPass)
                            args.putSerializable("flight", flight)
                            args.putSerializable("mode", CameraFragment.Mode.MatchPass)

                            val currentDestination = findNavController().currentDestination
                            if (currentDestination != null) {
                                // Navigate only while this fragment is the current destination.
                                // The action is defined from this fragment, so a second tap after
                                // navigation has started would otherwise fail to resolve it.
                                if (currentDestination.id == R.id.flightDetailsV2Fragment) {
                                    findNavController()
                                        .navigate(
                                            R.id.action_flightDetailsV2Fragment_to_cameraFragment,
                                            args
                                        )
                                }
                            }
                        }
                    }
                }
            }

            // Returns false for every item, handled or not.
            return false
        }

        override fun onMenuModeChange(menu: MenuBuilder) {}

    }
}
