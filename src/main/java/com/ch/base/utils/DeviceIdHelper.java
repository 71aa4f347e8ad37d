/*
 * Supplies a device id that stays the same across launches. getMid first returns the copy held in
 * memory. Failing that it uses the value saved in preferences under CH_statistics_MID, and failing
 * that it makes a new one with DeviceIdUtils.getDeviceUuid and saves it there for later launches
 * to reuse.
 */
package com.ch.base.utils;

import android.app.Application;

import com.ch.base.BaseApplication;

/**
 * 获取设备标识(mid)
 */
public final class DeviceIdHelper {

    private static String mid;

    public static String getMid() {
        Application application = BaseApplication.getInstance();
        if (isEmpty(mid)) {
            mid = PreferenceUtils.get(application, "CH_statistics_MID");
            if (isEmpty(mid)) {
                mid = DeviceIdUtils.getDeviceUuid(application);
                PreferenceUtils.put(application, "CH_statistics_MID", mid);
            }
        }
        return mid;
    }

    /**
     * Null and any string equal to the empty string count as empty; the identity check catches the
     * literal, and equals catches strings built at runtime.
     */
    private static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }

        if (obj == "") {
            return true;
        }

        if (obj.equals("")) {
            return true;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == "" || obj.equals("")) {
            return false;
        }
        return true;
    }
}
