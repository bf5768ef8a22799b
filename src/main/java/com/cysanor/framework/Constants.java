package com.cysanor.framework;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Connects the feature flags of the app's build config to the framework. Using reflection, every boolean field of
 * this class is set to the value of the field with the same name in the given class, and the end result is reported.
 */

public class Constants {

    public static final String TAG = "Constants";

    public static boolean DEBUG = false;
    public static boolean OVERRIDE_LOCATION_WITH_IP = false;
    public static boolean AD_FREE_VERSION = false;
    public static boolean IAM_ADS_ENABLED = true;
    public static boolean INTERSTITIAL_ADS_ENABLED = true;
    public static boolean DEBUG_WEBREQUEST = false;

    /**
     * Copies every boolean field of this class from the same-named static field of buildConfig and
     * logs how many DEBUG flags ended up enabled.
     */
    public static void init(Class buildConfig) {

        Field[] fields = Constants.class.getDeclaredFields();

        int DEBUG_STATUS = 0;
        int AMOUNT_DEBUGS_ENABLED = 0;

        // Bind all framework fields to the fields with the same name in the given class.
        for(Field field : fields) {
            String fieldName = field.getName();
            Class<?> types = field.getType();

            try {

                // Primitive boolean
                if (types.equals(boolean.class)) {
                    Field buildField = buildConfig.getDeclaredField(fieldName);
                    // Both fields are static, so the object arguments are ignored. A field made
                    // final here would throw IllegalAccessException and keep its default.
                    field.setBoolean(Constants.class, buildField.getBoolean(buildConfig));

                    // DEBUG is read as the loop sets it, so fields visited before DEBUG are only
                    // logged if it was already true.
                    if (Constants.DEBUG) Log.d("FRAMEWORK_INFO", "VARIABLE: " + fieldName + " is set to " + buildField.getBoolean(buildConfig));

                    // Any enabled flag whose name contains DEBUG counts, e.g. DEBUG and
                    // DEBUG_WEBREQUEST both true gives 2.
                    if (buildField.getBoolean(buildConfig) && fieldName.contains("DEBUG")) {
                        AMOUNT_DEBUGS_ENABLED++;
                        DEBUG_STATUS = 1;
                    }
                }
                // Add new types here, and add try/catch (if primitive types)

            } catch (IllegalAccessException e) {
                if (Constants.DEBUG) Log.e("FRAMEWORK_INFO", "VARIABLE: Could not access" + fieldName + ", are permissions set correctly?");
            } catch (NoSuchFieldException ignore) {
                if (!"TAG".equalsIgnoreCase(fieldName) && Constants.DEBUG && Constants.DEBUG) Log.e("FRAMEWORK_INFO", "DEBUG VARIABLE: " + fieldName + " is not present in the Build.gradle of the app.");
            }
        }

        // Report whether any DEBUG variables are enabled.
        if(DEBUG_STATUS == 1) {
            Log.d("FRAMEWORK_INFO", AMOUNT_DEBUGS_ENABLED + " variables have DEBUG set to TRUE.");
        } else {
            Log.d("FRAMEWORK_INFO", "A-Okay! No DEBUG variables active!");
        }
    }

}
