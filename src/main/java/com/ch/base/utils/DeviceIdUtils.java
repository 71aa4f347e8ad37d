/*
 * Reads device identifiers: the Android ID, the telephony device ID, a persisted UUID and the
 * Wi-Fi MAC address. getDeviceUuid builds its value once from getUuidFromIds, stores it through
 * ToolSettings and keeps it in a static field, so later calls return the same string.
 * getMacAddress picks a reader by API level; depending on where reading fails, the result is a
 * fixed placeholder address, an empty string or null.
 */
package com.ch.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DeviceIdUtils {
    protected static volatile String cachedDeviceId = null;
    /**
     * In-memory copy of the persisted UUID; once non-empty, getDeviceUuid returns it without
     * reading storage.
     */
    private static String deviceMid;
    /**
     * 获取android id
     */
    public static String getAndroidId(Context context) {
        // Returns "" when the lookup throws or yields the one rejected fixed value; a missing
        // setting comes back as null.
        String androidId = "";
        try {
            androidId = Settings.Secure.getString(context.
                            getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if ("9774d56d682e549c".equals(androidId)) {
                androidId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * Any failure, such as a missing permission or no telephony service, is caught and gives ""; a
     * null device ID is returned as null.
     */
    public static String getImei(Context context){
        String imeId = "";
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imeId = mTelephonyMgr.getDeviceId();
            if ("000000000000000".equals(imeId)) {
                imeId = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imeId;
    }

    /**
     * Lookup order is the static cache, then the value stored under device_mid in
     * device_uuid_file, then a new UUID from getUuidFromIds, which is saved before returning.
     */
    public static String getDeviceUuid(Context context) {
        if (TextUtils.isEmpty(deviceMid)) {
            deviceMid = ToolSettings.getString(context, "device_uuid_file", "device_mid", null);
            if (TextUtils.isEmpty(deviceMid)) {
                deviceMid = DeviceIdUtils.getUuidFromIds(context).toString();
                if (TextUtils.isEmpty(deviceMid)) {
                    deviceMid = UUID.randomUUID().toString();
                }
                ToolSettings.putString(context, "device_uuid_file", "device_mid", deviceMid);
            }
        }
        return deviceMid;
    }

    /**
     * Name-based UUID from the Android ID's UTF-8 bytes, so the same ID always gives the same
     * UUID. For the rejected value it hashes the telephony device ID instead. It falls back to a
     * random UUID when that ID is null or a step throws, including when the Android ID is null.
     */
    public static UUID getUuidFromIds(Context context) {
        String androidId = Settings.Secure.getString(context.
                        getContentResolver(),
                Settings.Secure.ANDROID_ID);
        UUID uuid;
        try {
            if (!"9774d56d682e549c".equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
            }
        } catch (Exception e) {
            uuid = UUID.randomUUID();
        }
        return uuid;
    }

    /**
     * 获取设备mac地址
     */
    public static String getMacAddress(Context context) {
        // Every API level matches exactly one of the three ranges below, so this placeholder is
        // always replaced by one reader's result.
        String macAddress = "02:00:00:00:00:00";
        // for (12:34:56:78:90:ab, ) Android系统版本号 < 6.0
        if (Build.VERSION.SDK_INT < 23) {
            macAddress = getWifiMac(context);
        }
        // for (02:03:04:05:06:07, ) 6.0 <= Android系统版本号 < 7.0
        if (Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 24) {
            macAddress = getWlanMacFromFile();
        }
        // for (02:03:04:05:06:07, ) Android系统版本号 >= 7.0
        if (Build.VERSION.SDK_INT >= 24) {
            macAddress = getWlanMacFromInterface();
        }
        return macAddress;
    }

    /**
     * 7.0及以上系统，通过NetworkInterface获取
     */
    private static String getWlanMacFromInterface() {
        // Finds the interface named wlan0, ignoring case, and writes each byte as two uppercase
        // hex digits plus a colon, e.g. 0x02, 0xAB gives "02:AB:" before the last colon is
        // dropped. No hardware address gives "", and no wlan0 or an error gives the placeholder.
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (nif.getName().equalsIgnoreCase("wlan0")) {
                    byte[] macBytes = nif.getHardwareAddress();
                    if (macBytes == null) {
                        return "";
                    }

                    StringBuilder resault = new StringBuilder();
                    for (byte b : macBytes) {
                        resault.append(String.format("%02X:", b));
                    }
                    if (resault.length() > 0) {
                        resault.deleteCharAt(resault.length() - 1);
                    }
                    return resault.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    /**
     * 6.0系统，通过文件读取
     */
    private static String getWlanMacFromFile() {
        // Keeps the placeholder if the file cannot be opened or read; an empty file makes readLine
        // return null.
        String macAddress = "02:00:00:00:00:00";
        BufferedReader reader = null;
        try {
            String path = "/sys/class/net/wlan0/address";
            reader = new BufferedReader(new FileReader(new File(path)));
            macAddress = reader.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return macAddress;
    }

    /**
     * A null context or missing WifiManager gives the placeholder; if getConnectionInfo throws or
     * returns null the result is null, otherwise it is the reported address uppercased.
     */
    private static String getWifiMac(Context context) {
        String macAddress = "02:00:00:00:00:00";
        if (null != context) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (null == wifiManager) {
                return "02:00:00:00:00:00";
            } else {
                WifiInfo wifiInfo = null;
                try {
                    wifiInfo = wifiManager.getConnectionInfo();
                } catch (Exception e) {}
                if (null == wifiInfo) {
                    macAddress = null;
                } else {
                    macAddress = wifiInfo.getMacAddress();
                    if (!TextUtils.isEmpty(macAddress)) {
                        macAddress = macAddress.toUpperCase(Locale.ENGLISH);
                    }
                }
            }
        }
        return macAddress;
    }


}
