package app.chat.s2s.utils;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import app.chat.s2s.AllFunctions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's last known location and the address of a place, handed to a Callback.
 */
public class LocationHandler {

    private static final String TAG = "LocationHandler";

    public interface Callback {
        void onLocationFetched(Location location);

        void onAddressFetch(String address);

        void onAddressFetch(String lat, String lng, String address);
    }

    /**
     * The newest last known location over the providers, or null when there is none or the
     * location permission is missing.
     */
    public static void getLastKnownLocation(Activity activity, Callback callback) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                    lastLocation = location;
                }
            }
        } catch (SecurityException e) {
            AllFunctions.showLog(TAG, "Error: " + e.getMessage());
        }
        callback.onLocationFetched(lastLocation);
    }

    /**
     * Looks the address up off the main thread and hands it, or null, to onAddressFetch on the
     * main thread.
     */
    public static void getDetails(final Activity activity, final Location location, final Callback callback) {
        final Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String address = null;
                try {
                    List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        address = addresses.get(0).getAddressLine(0);
                    }
                } catch (IOException e) {
                    AllFunctions.showLog(TAG, "Error: " + e.getMessage());
                }
                final String fetchedAddress = address;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAddressFetch(fetchedAddress);
                    }
                });
            }
        }).start();
    }
}
