/*
 * Gathers device, network, SIM, storage and app details into one encoded, signed string for a user
 * update request. init stores the context and fills cached fields for IP and network type,
 * launcher app count, root state, battery, memory, resolution and device name. fillUpdateParam
 * then reads those fields plus fresh SIM, storage, volume and time values, joins them in a fixed
 * order and signs them. init must run before fillUpdateParam, since both use the stored context,
 * and paramBuilder is rebuilt on each fill.
 */
package club.brivoza.app.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowManager;

import club.brivoza.app.user.model.request.UpdateUserParam;

import com.ch.base.BaseConfig;
import com.ch.base.utils.DeviceIdUtils;
import com.ch.base.utils.Md5Utils;
import com.ch.webview.WebHelper;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * 设备信息收集
 */

public class DeviceInfoCollector {

    private static DeviceInfoCollector instance;

    private DeviceInfoCollector() {

    }

    /**
     * Creates the instance on first call without locking; later calls return the same object with
     * its cached fields.
     */
    public static DeviceInfoCollector getInstance() {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }
        return instance;
    }

    private Context context;

    public void init(Context context) {
        this.context = context;
        // resolveIp runs first; its result is cached, and it also sets networkType, ssid and
        // roamingState, which fillUpdateParam appends later.
        resolveIp();
        initAppCount();
        detectRoot();
        initBattery();
        initMemory();
        initResolution();
        initDeviceName();
    }

    /**
     * Formats launch and install times as yyyy-MM-dd HH:mm:ss in the default locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private StringBuilder paramBuilder;

    /**
     * Writes only the value, so a field's meaning comes from its call position; null or empty
     * becomes an empty slot, so the values a, null and c give a&&c.
     */
    private void appendParam(String name, Object value) {
        if (value == null || "".equals(value)) {
            value = "";
        }
        if (paramBuilder == null) {
            paramBuilder = new StringBuilder();
            paramBuilder.append(value);
        } else {
            paramBuilder.append("&").append(value);
        }
    }

    public void fillUpdateParam(UpdateUserParam updateUserParam) {
        String correctUid = BaseConfig.uid;
        // Reset so each fill starts a fresh string instead of appending to the previous fill's
        // values.
        paramBuilder = null;
        appendParam("phoneBrand", android.os.Build.BRAND);
        appendParam("phoneType", android.os.Build.MODEL);
        appendParam("osVersion", android.os.Build.VERSION.RELEASE);

        appendParam("net", networkType);
        appendParam("ssid", ssid);
        // getOperatorName also refreshes imsi, iccid and simState, so it runs first and the
        // iccid, simState and imsi appends below see this call's values.
        String operatorName = getOperatorName(context);
        appendParam("iccid", iccid);
        appendParam("mobileNoInfo", operatorName);
        appendParam("roam", roamingState);
        appendParam("firstLaunchTime", "");
        appendParam("simState", simState);

        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());

        appendParam("fStorage", FileUtil.formatFileSize(statFs.getFreeBytes()));
        appendParam("tStorage", FileUtil.formatFileSize(statFs.getTotalBytes()));
        appendParam("build", android.os.Build.VERSION.SDK_INT);

        appendParam("batteryState", batteryState);
        appendParam("batteryLevel", batteryLevel);
        appendParam("androidAppCnt", appCount);

        appendParam("root", rootState);
        appendParam("resolution", resolution);
        appendParam("memory", memory);
        appendParam("phoneName", deviceName);

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        appendParam("systemVolume", audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));

        appendParam("mac", DeviceIdUtils.getMacAddress(context));
        appendParam("imsi", imsi);
        // ios端数据
        appendParam("idfv", "");
        appendParam("idfa", "");
        // Boot time is derived as the current time minus the milliseconds since boot.
        appendParam("launchTime", formatTime(System.currentTimeMillis() - SystemClock.elapsedRealtime()));

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appendParam("installTime", formatTime(info.firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package leaves this slot empty so later fields keep their positions.
            appendParam("installTime", null);
        }

        // 公用参数
        appendParam("ua", WebHelper.getUserAgent());

        String params = paramBuilder.toString();
        String base64 = "";
        try {
            // NO_WRAP keeps the Base64 text on a single line.
            base64 = Base64.encodeToString(params.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The digest covers the platform word, client version, the Base64 text, the uid read at
        // the start of the fill and MID, lowercased; dv is the digest followed directly by the
        // Base64 text.
        String md5 = Md5Utils.md5("android" + BaseConfig.cversion + base64 + correctUid + BaseConfig.MID).toLowerCase();

        updateUserParam.dv = md5 + base64;
    }

    private String formatTime(long time) {
        return dateFormat.format(new Date(time));
    }


    private String networkType = null; //wifi或者4g
    private String ssid = null;
    private String ipAddress = null;
    private String iccid = null;
    private String imsi = null;

    private int roamingState;
    private int simState;

    private String resolveIp() {

        // Cached after the first call: ipAddress is set to empty before the lookup, so a later
        // call returns the earlier result, even an empty one, without checking the network again.
        if (ipAddress != null) return ipAddress;

        ipAddress = "";

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) { // 没有网路。

        } else {
            // Mobile: scans every interface and keeps the last non-loopback IPv4 address found; a
            // SocketException keeps whatever was found so far. Roaming is recorded only on this
            // path.
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = "4g";
                try {
                    for (Enumeration<NetworkInterface> en = NetworkInterface
                            .getNetworkInterfaces(); en.hasMoreElements(); ) {
                        NetworkInterface intf = en.nextElement();
                        for (Enumeration<InetAddress> enumIpAddr = intf
                                .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress()
                                    && inetAddress instanceof Inet4Address) {
                                ipAddress = inetAddress.getHostAddress();
                            }
                        }
                    }
                } catch (SocketException ex) {

                }
                roamingState = activeNetworkInfo.isRoaming() ? 1 : 0;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                // Wi-Fi: the SSID has its quotes removed and the address comes from WifiInfo's int
                // form; other network types leave networkType and ssid null.
                networkType = "wifi";
                // 获取当前连接wifi的相关的信息对象
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo info = wifiManager.getConnectionInfo();


                ssid = info.getSSID().replace("\"", "");
                ipAddress = intToIp(info.getIpAddress());
            }
        }

        return ipAddress;
    }

    /**
     * Reads the int low byte first: 0x0100A8C0 gives 192.168.0.1.
     */
    private String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        imsi = tm.getSubscriberId();

        iccid = tm.getSimSerialNumber();

        simState = tm.getSimState();

        // Matches the start of the IMSI against fixed prefix lists and returns the name string
        // paired with the first match; a null IMSI or any other prefix gives an empty string.
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")
                    || imsi.startsWith("46007")) {
                return "中国移动";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                return "中国联通";
            } else if (imsi.startsWith("46003")) {
                return "中国电信";
            }
        }

        return "";
    }


    // -------- 设备信息

    private int rootState; //0没有1有
    private String batteryState;
    private int batteryLevel; // 电量
    private int appCount;
    private String resolution;
    private String memory;
    private String deviceName;

    private void detectRoot() {
        // Root counts as present when any of three checks succeeds: test-keys in the build tags,
        // an su or Superuser file at one of the listed paths, or a which su call that prints a
        // line.
        boolean isRoot = hasTestKeys() || hasSuBinary() || hasSuCommand();

        rootState = isRoot ? 1 : 0;
    }

    private boolean hasTestKeys() {
        String buildTags = android.os.Build.TAGS;
        return buildTags != null && buildTags.contains("test-keys");
    }

    private boolean hasSuBinary() {
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private boolean hasSuCommand() {
        Process process = null;
        try {
            // Only whether a first output line exists matters; any Throwable, including a missing
            // which binary, counts as no root, and the process is destroyed either way.
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    private void initBattery() {
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver returns the sticky battery intent without leaving a listener
        // registered.
        Intent batteryStatus = context.registerReceiver(null, iFilter);
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

        BatteryManager batteryManager = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);

        // The level comes from BatteryManager's capacity property, a percentage, while the state
        // comes from the intent's status extra; a missing or unlisted status stays unknown.
        batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        batteryState = "unknown";

        if (status == BatteryManager.BATTERY_STATUS_CHARGING) batteryState = "charging";
        else if (status == BatteryManager.BATTERY_STATUS_FULL) batteryState = "full";
        else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING ||
                status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            batteryState = "unplugged";
        }
    }

    @SuppressWarnings("deprecation")
    private void initResolution() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Reports the default display as width x height in pixels, such as 1080x1920.
        resolution = wm.getDefaultDisplay().getWidth() + "x" + wm.getDefaultDisplay().getHeight();
    }

    private void initAppCount() {
        PackageManager manager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Counts activities that answer a MAIN LAUNCHER intent, which can exceed the number of
        // apps when one app has several launcher entries.
        List<ResolveInfo> infos = manager.queryIntentActivities(mainIntent, 0);

        appCount = infos.size();
    }

    private void initMemory() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        // Total RAM, formatted by the same FileUtil helper used for the storage sizes.
        memory = FileUtil.formatFileSize(memoryInfo.totalMem);
    }

    private void initDeviceName() {
        try {
        // Calls the hidden SystemProperties.get through reflection with a null receiver because
        // the method is static; any failure is printed and deviceName stays null, which gives an
        // empty slot.
        Class<?> cls = Class.forName("android.os.SystemProperties");
        Object obj = null;
        Method hideMtd = cls.getDeclaredMethod("get", String.class);
        deviceName = (String)hideMtd.invoke(obj, "persist.sys.device_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
