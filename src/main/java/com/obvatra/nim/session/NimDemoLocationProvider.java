package com.obvatra.nim.session;

import android.content.Context;
import android.content.Intent;

import com.obvatra.nim.location.activity.LocationAmapActivity;
import com.obvatra.nim.location.activity.LocationExtras;
import com.obvatra.nim.location.activity.NavigationAmapActivity;
import com.netease.nim.uikit.api.model.location.LocationProvider;

/**
 * The chat's location screens: picking a place to send, and showing a received one.
 */
public class NimDemoLocationProvider implements LocationProvider {

    @Override
    public void requestLocation(Context context, Callback callback) {
        LocationAmapActivity.start(context, callback);
    }

    @Override
    public void openMap(Context context, double longitude, double latitude, String address) {
        Intent intent = new Intent(context, NavigationAmapActivity.class);
        intent.putExtra(LocationExtras.LONGITUDE, longitude);
        intent.putExtra(LocationExtras.LATITUDE, latitude);
        intent.putExtra(LocationExtras.ADDRESS, address);
        context.startActivity(intent);
    }
}
