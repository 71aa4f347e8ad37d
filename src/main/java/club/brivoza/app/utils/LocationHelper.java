/*
 * Checks whether the coordinates stored in BaseConfig look like a real position, and whether fine
 * location permission is granted, using AndPermission.
 */
package club.brivoza.app.utils;

import android.Manifest;
import android.content.Context;

import com.ch.base.BaseConfig;

public class LocationHelper {

    public static boolean isLocationValid() {
        // Latitude 90, 0 or -1 and longitude 0 or -1 are all treated as having no position.
        return !(BaseConfig.latitude == 90
                || BaseConfig.longitude == -1
                || BaseConfig.latitude == 0
                || BaseConfig.longitude == 0
                || BaseConfig.latitude == -1
                || BaseConfig.longitude == -1
        );
    }

    public static boolean hasLocationPermission(Context context) {
        return com.yanzhenjie.permission.AndPermission.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }
}
