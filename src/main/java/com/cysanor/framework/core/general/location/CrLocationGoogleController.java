/*
 * Delivers location through the Google Play services fused provider to the listeners in
 * locationUpdates. onCreate must run before onStart: it builds the GoogleApiClient and a
 * high-accuracy LocationRequest limited to one update, and onStart then connects the client. Once
 * connected, the callback pushes the last known fix to the listeners and registers
 * locationListener for one fresh fix. A suspended connection removes that registration, and onStop
 * disconnects. requestNewLocation and getLastLocation act only while the client is connected and
 * permission is held. requestLocationSettingChange asks the user to enable location settings when
 * they block high-accuracy requests.
 */
package com.cysanor.framework.core.general.location;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class CrLocationGoogleController extends CrLocationControllerBase {

    public static final String TAG = "CrLocationGoogleController";
    private GoogleApiClient mLocationClient;
    private LocationRequest mLocationRequest;
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    /**
     * Forwards each fused-provider fix to every registered listener. Because mLocationRequest
     * allows one update, each registration delivers at most one fix here.
     */
    private LocationListener locationListener = location -> {
        for (CrLocationUpdates update : locationUpdates) {
            update.onGotNewLocation(location);
        }
    };

    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            //On first connect also give the listeners the last known location
            Location lastKnownLocation = getLastLocation();
            // The value is null when there is no cached fix or no permission, and then listeners
            // hear nothing until the requested update arrives.
            if (lastKnownLocation != null) {
                for (CrLocationUpdates update : locationUpdates) {
                    update.onGotNewLocation(lastKnownLocation);
                }
            }

            // From API 26 on, updates are requested only when fine location is granted; on older
            // versions, either coarse or fine is enough.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, locationListener);
                }
            } else {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, locationListener);
                }
            }
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Uses the same permission gate as onConnected, so removal is attempted only under the
            // condition in which the registration could have been made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, locationListener);
                }
            } else {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, locationListener);
                }
            }
        }
    };

    private GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener = connectionResult -> {
    };

    /**
     * The Activity serves as the context. The client is not built here, so onCreate must come
     * before onStart and every other call, or mLocationClient is still null.
     */
    public CrLocationGoogleController(Activity activity, CrLocationUpdates listener) {
        super(activity, listener);

    }

    @Override
    public void onCreate() {
        mLocationClient = new GoogleApiClient.Builder(getContext()).addApi(LocationServices.API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(onConnectionFailedListener)
                .build();

        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Limits each requestLocationUpdates call to one update, after which the registration
        // ends. Each requestNewLocation call therefore yields at most one fix.
        mLocationRequest.setNumUpdates(1);
    }

    @Override
    public void onStart() {
        // Connecting completes asynchronously, and location is first requested in onConnected once
        // the connection is up.
        mLocationClient.connect();
    }

    @Override
    public void onStop() {
        mLocationClient.disconnect();
    }

    @Override
    public Location getLastLocation() {
        // Also returns null when connected and permitted but the fused provider has no cached fix.
        if (mLocationClient.isConnected() && hasLocationPermission()) {
            return LocationServices.FusedLocationApi.getLastLocation(mLocationClient);
        } else {
            return null;
        }
    }

    @Override
    public void requestNewLocation() {
        // Does nothing while disconnected. A call made before onConnected is dropped, not queued.
        if (mLocationClient.isConnected() && hasLocationPermission()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, locationListener);
        }
    }

    private boolean hasLocationPermission() {
        // Treats either coarse or fine location as enough; onConnected applies a stricter
        // fine-only rule from API 26 on.
        return ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Checks whether device settings allow a high-accuracy request at a 30 s interval and a 5 s
     * fastest interval (30 * 1000 and 5 * 1000 ms). On success it requests a new location. When a
     * resolution is required, it shows the system dialog on the given activity with request code
     * 1000, and that activity's onActivityResult receives the outcome. Other status codes are
     * ignored. mLocationClient must already have been built by onCreate.
     */
    public void requestLocationSettingChange(final Activity activity) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mLocationClient, builder.build());
        result.setResultCallback(result1 -> {
            final LocationSettingsStates state = result1.getLocationSettingsStates();
            Status status = result1.getStatus();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // All location settings are satisfied. The client can initialize location
                    // requests here.
                    requestNewLocation();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied. But could be fixed by showing the user
                    // a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        status.startResolutionForResult(activity, 1000);
                    } catch (IntentSender.SendIntentException e) {
                        // Ignore the error.
                    }
                    break;
            }
        });
    }

}
