package com.cysanor.theflighttracker;

/**
 * The app's build flags (a Gradle build would generate this class). Constants.init copies the
 * boolean fields by name into com.cysanor.framework.Constants.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.flistholding.flightpluspremium";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 591;
    public static final String VERSION_NAME = "2.6.2";
    public static final boolean AD_FREE_VERSION = false;
    public static final boolean OVERRIDE_LOCATION_WITH_IP = false;
    public static final boolean IAM_ADS_ENABLED = true;
    public static final boolean INTERSTITIAL_ADS_ENABLED = true;
    public static final boolean DEBUG_WEBREQUEST = false;
}
