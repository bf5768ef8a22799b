package com.cysanor.framework.core.general;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtility {

    /**
     * The maker and model, e.g. "Google Pixel 4" (the model alone when it already starts with the maker).
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return model.toLowerCase().startsWith(manufacturer.toLowerCase()) ? model : manufacturer + " " + model;
    }
}
