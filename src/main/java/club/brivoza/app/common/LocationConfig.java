/*
 * Holds app-wide client settings and the current location in static fields, and copies a
 * NimLocation into them. updateLocation writes coordinates, city code and a URL-encoded city name
 * to BaseConfig, keeps the raw province and city names here, reports the GPS state to
 * GrowingTracker and can broadcast an LBS update. resetLocation clears the BaseConfig values
 * again.
 */
package club.brivoza.app.common;

import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.utils.LocationHelper;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.obvatra.nim.location.model.NimLocation;

import java.net.URLEncoder;

public class LocationConfig {

    public static String appVersion = "4.25";
    public static String buildNumber = "75";
    public static String channelId;

    public static String channel = "unkonw";

    public static String deviceId;
    public static boolean gpsEnabled;
    /** Copied from the current user when it loads: whether moment burn-after-reading is denied, and why. */
    public static boolean momentFireDenied;
    public static String momentFireDeniedMsg;
    public static int locationState = 0;
    public static String province;
    public static String city;
    public static String extra = "";
    /**
     * Notice shown before posting; empty until set.
     */
    public static String noticeText;
    /**
     * @param location NimLocation
     */
    public static void updateLocation(NimLocation location, boolean isUpdateUserInfo) {
        BaseConfig.latitude = location.getLatitude();
        BaseConfig.longitude = location.getLongitude();
        // The GPS flag comes from LocationHelper.isLocationValid() at call time, not from the
        // location argument.
        GrowingTracker.setPeopleText("GPS", LocationHelper.isLocationValid() ? "开" : "关");
        BaseConfig.cityCode = location.getCityCode();
        // BaseConfig.city holds the name URL-encoded as UTF-8 (a space becomes +). If encoding
        // throws, the exception is printed and BaseConfig.city keeps its previous value.
        try {
            if (location.getCityName() != null) {
                BaseConfig.city = URLEncoder.encode(location.getCityName(), "utf-8");
            } else {
                BaseConfig.city = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike BaseConfig.city, the raw names here are only overwritten with non-null values, so
        // the last known province and city survive a location that carries no names.
        if (location.getProvinceName() != null) {
            province = location.getProvinceName();
        }
        if (location.getCityName() != null) {
            city = location.getCityName();
        }
        // Listeners get Broadcast_UPDATE_APP_LBS only when the caller asks for it; otherwise the
        // new values are just stored.
        if (isUpdateUserInfo) {
            LocalBroadcasts.sendAction("Broadcast_UPDATE_APP_LBS");
        }
    }

    /**
     * Sets both coordinates to -1, the city code to empty and the encoded city to null in
     * BaseConfig, and reports GPS as off. The province and city fields in this class keep their
     * last values.
     */
    public static void resetLocation() {
        BaseConfig.latitude = -1d;
        BaseConfig.longitude = -1d;
        GrowingTracker.setPeopleText("GPS", "关");
        BaseConfig.cityCode = "";
        BaseConfig.city = null;
    }

    /** Base of the app's web pages (share/native-app/...), served under the app host. */
    public static String WEB_BASE_URL = AppConfig.HOST_NAME + "/";
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
}
