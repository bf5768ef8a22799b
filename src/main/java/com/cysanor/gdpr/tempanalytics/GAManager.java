/*
 * Keeps one process-wide Google Analytics tracker behind static methods. init gets the shared
 * GoogleAnalytics instance and builds a tracker, with privacy settings applied when
 * GDPRConsentManager reports GDPR as the regulation. The logging methods send event and
 * screen-view hits through that tracker. Logging before any init call is silently dropped.
 */
package com.cysanor.gdpr.tempanalytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cysanor.gdpr.GDPRConsentManager;

public class GAManager {
    private static GoogleAnalytics googleAnalytics;
    private static Tracker tracker;

    public static void init(Context context, int trackerID) {
        // The GoogleAnalytics instance is fetched only once; later init calls reuse it but replace
        // the tracker, so the last call wins.
        if (googleAnalytics == null) {
            googleAnalytics = GoogleAnalytics.getInstance(context);
        }

        tracker = googleAnalytics.newTracker(trackerID);

        // Under GDPR, IP addresses are anonymized and advertising-ID collection is turned off for
        // this tracker.
        if (GDPRConsentManager.getRegulation(context).equals(GDPRConsentManager.Regulation.GDPR)) {
            tracker.setAnonymizeIp(true);
            tracker.enableAdvertisingIdCollection(false);
        }
    }

    public static void init(Context context, String trackerID) {
        if (googleAnalytics == null) {
            googleAnalytics = GoogleAnalytics.getInstance(context);
        }

        tracker = googleAnalytics.newTracker(trackerID);

        if (GDPRConsentManager.getRegulation(context).equals(GDPRConsentManager.Regulation.GDPR)) {
            tracker.setAnonymizeIp(true);
            tracker.enableAdvertisingIdCollection(false);
        }
    }

    public static void logEvent(String category, String action, String label) {
        logEvent(category, action, label, false);
    }

    /**
     * Passing true marks the event as non-interaction, so it does not count against bounce rate.
     */
    public static void logEvent(String category, String action, String label, boolean doesnotaffectbounce) {
        if (tracker == null) return;

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setNonInteraction(doesnotaffectbounce);

        tracker.send(eventBuilder.build());
    }

    public static void logScreen(String screenName) {
        if (tracker == null) return;

        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
