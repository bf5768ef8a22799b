package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core kit: holds whether reporting is disabled.
 */
public class CrashlyticsCore {

    private final boolean disabled;

    private CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        /**
         * Unlike the real kit, the built object only holds the flag and reports no crashes.
         */
        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }
}
