/*
 * This is the same static Google Analytics wrapper as the one in the gdpr package, with an added
 * check for whether init has run. Its tracker state belongs to this class alone, so it must be
 * initialized separately from the other copy.
 */
package com.cysanor.impalaanalyticsframework.temp;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cysanor.gdpr.GDPRConsentManager;

public class GAManager {
    private static GoogleAnalytics googleAnalytics;
    private static Tracker tracker;

    public static void init(Context context, int trackerID) {
        if (googleAnalytics == null) {
            googleAnalytics = GoogleAnalytics.getInstance(context);
        }

        tracker = googleAnalytics.newTracker(trackerID);

        if (GDPRConsentManager.getRegulation(context).equals(GDPRConsentManager.Regulation.GDPR)) {
            tracker.setAnonymizeIp(true);
            tracker.enableAdvertisingIdCollection(false);
        }
    }

    /**
     * This becomes true after the first init call and stays true, since googleAnalytics is never
     * reset. It does not confirm that the tracker was created.
     */
    public static boolean didInit() {
        return googleAnalytics != null;
    }

    public static void logEvent(String category, String action, String label) {
        logEvent(category, action, label, false);
    }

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

        // The screen name is stored on the tracker itself, so it also applies to later hits until
        // another screen is logged.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
