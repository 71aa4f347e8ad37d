/*
 * Data for a fire image: ids, size, full and mini URLs in plain and fur forms, read counters,
 * fired state and local pixel sizes. Two derived getters read the state flags.
 * getDisplayFiredColor turns firedColor into an Android color int, and getDisplayUrl picks the fur
 * or plain URL. Updating fired, _remoteDel or fire through setters or fields therefore changes
 * what these getters return.
 */
package com.netease.nim.uikit.app.model;

import android.graphics.Color;

import com.ch.base.net.annotation.ExcludeSerialized;
import com.ch.base.net.result.CommonResult;
import com.google.gson.annotations.Expose;

public class SGFireImageItem implements CommonResult {
    public String id;
    public long firedColor;
    public double imageWidth;
    public double imageHeight;
    public int type;
    public String sessionId;
    /**
     * The flags start as not fired and fire on, so getDisplayUrl returns furUrl for a new item.
     */
    public boolean fired = false;
    public boolean fire = true;
    public String url;
    public String miniUrl;
    public String furUrl;
    public String miniFurUrl;
    public int allowUserCount;
    public int readUserCount;
    public String owner;
    public int reviveCount;
    public boolean _remoteDel = false;


    /**
     * Pixel sizes start at 0, and no method here sets them.
     */
    @ExcludeSerialized
    @Expose
    public int appFileWidth = 0;
    @ExcludeSerialized
    @Expose
    public int appFileHeight = 0;

    public long getFiredColor() {
        return firedColor;
    }

    public String getMiniFurUrl() {
        return miniFurUrl;
    }

    public void setMiniFurUrl(String miniFurUrl) {
        this.miniFurUrl = miniFurUrl;
    }

    public String getMiniUrl() {
        return miniUrl;
    }

    public void setMiniUrl(String miniUrl) {
        this.miniUrl = miniUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFiredColor(long firedColor) {
        this.firedColor = firedColor;
    }

    public void setImageWidth(double imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(double imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setFired(boolean fired) {
        this.fired = fired;
    }

    public void setFire(boolean fire) {
        this.fire = fire;
    }

    public void setFurUrl(String furUrl) {
        this.furUrl = furUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setAllowUserCount(int allowUserCount) {
        this.allowUserCount = allowUserCount;
    }

    public void setReadUserCount(int readUserCount) {
        this.readUserCount = readUserCount;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * A fired or remotely deleted item gets the fixed color without firedColor being read.
     * Otherwise firedColor is formatted as hex and parsed, and a parse failure falls back to 0.
     */
    public int getDisplayFiredColor() {
        int color = 0;
        if (fired || _remoteDel) {
            color = Color.parseColor("#A8474766");
        } else {
            try {
                // Hex text is padded to 8 digits: 0xFF112233 gives "ff112233" and 0x112233 gives
                // "00112233", both parsed as ARGB. The 16 digits of a negative value make
                // parseColor throw.
                String sss = String.format("%08x", firedColor);
                color = Color.parseColor("#" + sss);
            } catch (Exception e) {
                // parseColor of this string returns 0, the same value that color starts with.
                color = Color.parseColor("#00000000");
            }
        }
        return color;
    }


    /**
     * fire true selects furUrl and false selects url; neither is checked for null.
     */
    public String getDisplayUrl() {
        return fire ? furUrl : url;
    }
}
