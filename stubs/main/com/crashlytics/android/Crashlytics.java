package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

/**
 * Stand-in for Crashlytics (not served; the service is shut down): logged exceptions go to the
 * device log unless the core kit is disabled.
 */
public class Crashlytics {

    private final CrashlyticsCore core;

    public Crashlytics() {
        this(new CrashlyticsCore.Builder().build());
    }

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public CrashlyticsCore getCore() {
        return core;
    }

    public static void logException(Throwable throwable) {
        Fabric fabric = Fabric.getInstance();
        if (fabric == null) return;
        for (Object kit : fabric.getKits()) {
            if (kit instanceof Crashlytics && !((Crashlytics) kit).core.isDisabled()) {
                // A warning is written to the log once for each enabled Crashlytics kit, whereas
                // Crashlytics records the exception as a non-fatal report for upload.
                Log.w("Crashlytics", "logged exception", throwable);
            }
        }
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
