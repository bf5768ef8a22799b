/*
 * Checks that the package-replaced broadcast sets the CAN_SHOW_RECOMMENDED_UPDATE_POPUP preference
 * back to true after it had been false.
 */
package com.cysanor.theflighttracker.util

import android.content.Intent
import android.os.Looper
import androidx.preference.PreferenceManager
import com.cysanor.theflighttracker.HostRunner
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class UpdateAppReceiverTest {

    @Test
    fun anUpdateLetsTheRecommendedUpdatePopupShowAgain() {
        val app = RuntimeEnvironment.getApplication()
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        prefs.edit().putBoolean("CAN_SHOW_RECOMMENDED_UPDATE_POPUP", false).commit()

        app.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED))
        // The broadcast is delivered through the main looper, so it must be run before the
        // preference is read.
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(prefs.getBoolean("CAN_SHOW_RECOMMENDED_UPDATE_POPUP", false))
    }
}
