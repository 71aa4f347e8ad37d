package com.netease.nim.uikit.api.model.location;

import android.content.Context;

/** Picks a place to send in a location message, and shows a received one on a map. */
public interface LocationProvider {
    interface Callback {
        void onSuccess(double longitude, double latitude, String address);
    }

    void requestLocation(Context context, Callback callback);

    void openMap(Context context, double longitude, double latitude, String address);
}
