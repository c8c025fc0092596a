package mx.tellatec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * Last known position of the device, sent with the transactions. Latitude and longitude stay "0"
 * while no position is known or the location permission is not granted.
 */
public class GPSLocator {

    private static final String TAG = GPSLocator.class.getSimpleName();
    private static final int REQUEST_LOCATION = 3;

    private final LocationManager locationManager;
    private String latitud = "0";
    private String longitud = "0";

    public GPSLocator(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Takes the newest last-known position of the device's providers. Without the location
     * permission it asks the user for it, and the position is read on a later call.
     */
    public void writeSignalGPS(Activity activity) {
        Log.d(TAG, "== writeSignalGPS() ==");
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best != null) {
            latitud = String.valueOf(best.getLatitude());
            longitud = String.valueOf(best.getLongitude());
        }
    }

    public String getLatitud() {
        return latitud;
    }

    public String getLongitud() {
        return longitud;
    }
}
