package com.obvatra.nim.location.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obvatra.nim.location.model.NimLocation;

import java.util.List;
import java.util.Locale;

/**
 * Asks the system for location fixes and hands each one, with the province and city names that
 * reverse geocoding finds for it, to a NimLocationListener on the main thread. request() starts
 * the updates, stop() ends them.
 */
public class NimLocationManager implements LocationListener {

    public interface NimLocationListener {
        void onLocationChanged(NimLocation location);
    }

    private static final long MIN_TIME = 5000;
    private static final float MIN_DISTANCE = 10;

    private final Context context;
    private final NimLocationListener listener;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean requesting;

    public NimLocationManager(Context context, NimLocationListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.listener = listener;
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest fix any provider still holds, without names; null when there is none.
     */
    public NimLocation getLastKnownLocation() {
        Location best = null;
        if (locationManager != null) {
            for (String provider : locationManager.getProviders(true)) {
                try {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
        return best == null ? null : new NimLocation(best.getLatitude(), best.getLongitude());
    }

    public void request() {
        stop();
        if (locationManager != null) {
            for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                try {
                    if (locationManager.isProviderEnabled(provider)) {
                        locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
                        requesting = true;
                    }
                } catch (SecurityException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stop() {
        if (locationManager != null && requesting) {
            locationManager.removeUpdates(this);
        }
        requesting = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!requesting) {
            return;
        }
        NimLocation nimLocation = new NimLocation(location.getLatitude(), location.getLongitude());
        new Thread(() -> {
            fillAddress(nimLocation);
            handler.post(() -> {
                if (requesting) {
                    listener.onLocationChanged(nimLocation);
                }
            });
        }).start();
    }

    /**
     * Province, city and address of the fix from the platform geocoder; names stay null when it
     * knows none.
     */
    private void fillAddress(NimLocation location) {
        if (!Geocoder.isPresent()) {
            return;
        }
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            location.setProvinceName(address.getAdminArea());
            location.setCityName(address.getLocality() != null ? address.getLocality() : address.getSubAdminArea());
            location.setAoiName(address.getFeatureName());
            if (address.getMaxAddressLineIndex() >= 0) {
                location.setAddrStr(address.getAddressLine(0));
                location.setFullAddr(address.getAddressLine(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
