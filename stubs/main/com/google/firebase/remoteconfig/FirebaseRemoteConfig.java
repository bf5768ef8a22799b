package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (the served versions lack setDefaults(int) and
 * activateFetched()). There is no config server: a fetch brings nothing new, and every value
 * comes from the defaults set from an XML resource (defaultsMap of entry key/value).
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    public void setDefaults(int resourceId) {
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag) && key != null) {
                    defaults.put(key, parser.getText().trim());
                    key = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Remote config defaults cannot be read", e);
        }
    }

    /**
     * This completes at once without contacting a server, unlike the library's fetch, which
     * requests values from the Remote Config backend.
     */
    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    /**
     * Always false here, as nothing is fetched; the library returns true when fetched values were
     * activated.
     */
    public boolean activateFetched() {
        return false;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(defaults.get(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
