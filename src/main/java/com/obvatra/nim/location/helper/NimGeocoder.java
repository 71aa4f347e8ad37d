package com.obvatra.nim.location.helper;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.obvatra.nim.location.model.NimLocation;

import java.util.List;
import java.util.Locale;

/**
 * Turns a point into an address (reverse geocoding) off the main thread, and hands the result to
 * the listener on the main thread. A point without a known address comes back with its
 * coordinates only.
 */
public class NimGeocoder {

    public interface NimGeocoderListener {
        void onGeoCoderResult(NimLocation location);
    }

    private final Context context;

    private final NimGeocoderListener listener;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public NimGeocoder(Context context, NimGeocoderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void queryAddressNow(final double latitude, final double longitude) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NimLocation location = new NimLocation(latitude, longitude);
                try {
                    List<Address> list = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (list != null && !list.isEmpty()) {
                        Address address = list.get(0);
                        location.setProvinceName(address.getAdminArea());
                        location.setCityName(address.getLocality());
                        location.setAddrStr(address.getAddressLine(0));
                        location.setFullAddr(address.getAddressLine(0));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGeoCoderResult(location);
                    }
                });
            }
        }).start();
    }
}
