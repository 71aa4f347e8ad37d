package com.obvatra.nim.location.model;

import android.text.TextUtils;

/**
 * One location fix: coordinates plus the names that reverse geocoding gave for them.
 */
public class NimLocation {
    private double latitude;
    private double longitude;
    private boolean hasCoordinates;
    private String provinceName;
    private String cityName;
    private String cityCode;
    private String addrStr;
    private String aoiName;
    private String fullAddr;

    public NimLocation() {
    }

    public NimLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.hasCoordinates = true;
    }

    public boolean hasCoordinates() {
        return hasCoordinates;
    }

    public boolean hasAddress() {
        return !TextUtils.isEmpty(fullAddr);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }

    public String getAoiName() {
        return aoiName;
    }

    public void setAoiName(String aoiName) {
        this.aoiName = aoiName;
    }

    public String getFullAddr() {
        return fullAddr;
    }

    public void setFullAddr(String fullAddr) {
        this.fullAddr = fullAddr;
    }
}
