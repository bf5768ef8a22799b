/*
 * Supplies device location to the registered CrLocationUpdates listeners using the platform
 * LocationManager, and falls back to a web lookup of coordinates by public IP in three cases:
 * permission is missing, no cached fix exists, or Constants.OVERRIDE_LOCATION_WITH_IP is set.
 * requestNewLocation is the entry point. It either pushes a cached network or GPS fix to every
 * listener in locationUpdates right away, or starts the asynchronous IP request, whose callback
 * fills lastLocation and notifies the same listeners. lastLocation is shared state written by both
 * paths and returned by getLastLocation(). onCreate and onStart do nothing, and onStop detaches
 * the platform listener.
 */
package com.cysanor.framework.core.general.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.cysanor.framework.Constants;
import com.cysanor.networkingframework.network.WebRequest;
import com.cysanor.networkingframework.network.WebRequestEnums;
import com.cysanor.networkingframework.network.WebRequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Location controller based on the platform LocationManager, falling back to
 * an IP based location lookup (geoplugin.net) when no location is available
 * or when IP location is forced.
 */

public class CrLocationGeneralController extends CrLocationControllerBase {
    public static final String TAG = "CrGeneralLocation";
    private LocationManager locationManager;
    private Location lastLocation;

    /**
     * Holds the whole parsed JSON of the latest IP lookup response and is public, so other fields
     * of that response stay readable after the call. It is replaced on every parsed response, even
     * one whose coordinates are "null".
     */
    public JSONObject userGeo;
    /**
     * Handles one-shot platform updates: each fix is forwarded to every registered listener, and
     * then the listener unregisters itself, so one registration delivers at most one fix.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            for (CrLocationUpdates update : locationUpdates) {
                update.onGotNewLocation(location);
            }

            //Turn off locationManager updates when a location is found
            locationManager.removeUpdates(this);

        }

        @Override
        public void onStatusChanged(String s, int status, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }
    };

    public CrLocationGeneralController(Context context, CrLocationUpdates listener) {
        super(context, listener);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // An empty-provider placeholder, so getLastLocation() returns a non-null Location before
        // any lookup has run; its coordinates read 0,0 until a fix or an IP result is written.
        lastLocation = new Location("");

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
        // Removing the listener here means no platform callback arrives after the owner has
        // stopped.
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void requestNewLocation() {
        if (Constants.OVERRIDE_LOCATION_WITH_IP) {
            getIPLocation();
        } else {
            if (checkLocationPermission()) {

                // The network provider is tried first and GPS only when it has no cached fix. If
                // both return null, lastLocation stays null until the IP callback recreates it.
                lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (lastLocation == null) {
                    lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }

                if (lastLocation != null) {
                    for (CrLocationUpdates update : locationUpdates) {
                        update.onGotNewLocation(lastLocation);
                    }
                } else {
                    // Neither provider has a cached fix, so listeners are notified later, from the
                    // IP lookup's callback, rather than during this call.
                    getIPLocation();
                }
            } else {
                getIPLocation();
            }
        }
    }

    /**
     * Get the most accurate last known location of all enabled providers
     * through the location Manager.
     */
    public Location getLastLocation(Context c) {
        // Without permission this returns null, not the placeholder held in lastLocation.
        if (!checkLocationPermission()) return null;

        Location l = null;
        // Reassigns the shared locationManager from the given context, so later calls in this
        // class use this instance too.
        locationManager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);

        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);

            if (location == null) {
                continue;
            }

            // Keeps the fix with the smallest accuracy radius. For example, fixes with 20 m and
            // 150 m accuracy yield the 20 m one. Providers with no cached fix are skipped, and if
            // no provider has one the result is null.
            if (l == null || location.getAccuracy() < l.getAccuracy()) {
                l = location;
            }
        }

        return l;

    }

    public boolean checkLocationPermission() {
        // Returns false only when both coarse and fine location are denied; either one being
        // granted is enough.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    //Hacky routine to get user geolocation (WGS84 coordinates) from public IP address
    public void getIPLocation() {
        String url = "http://www.geoplugin.net/json.gp";
        WebRequest webRequest = new WebRequest(url, WebRequestEnums.WebRequestType.Json);
        // Runs when the request completes. A null result leaves lastLocation, userGeo and the
        // listeners untouched.
        webRequest.setParseCallback((result, status) -> {
            if (result == null) {
                return;
            }
            // lastLocation can be null here after requestNewLocation found no cached fix, so it is
            // recreated before coordinates are written into it.
            if (lastLocation == null) {
                lastLocation = new Location("");
            }
            try {
                userGeo = new JSONObject(result.toString());

                String _lat = userGeo.getString("geoplugin_latitude");
                String _lng = userGeo.getString("geoplugin_longitude");

                //If geoplugin fails a null string is returned
                if (_lat.equals("null") || _lng.equals("null")) {
                    return;
                }

                // The strings are parsed as decimal degrees, so "52.37" becomes 52.37. The
                // existing Location object is updated in place rather than replaced.
                lastLocation.setLatitude(Double.parseDouble(_lat));
                lastLocation.setLongitude(Double.parseDouble(_lng));

                for (CrLocationUpdates update : locationUpdates) {
                    update.onGotNewLocation(lastLocation);
                }
            } catch (JSONException e) {
            }
        });

        // The request is handed to the shared WebRequestManager instance, and this method returns
        // before any response arrives, so results reach listeners only through the callback above.
        WebRequestManager.INSTANCE.executeRequest(webRequest);
    }


}
