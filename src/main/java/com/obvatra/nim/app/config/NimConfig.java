/*
 * Holds two static, mutable settings; when never set, hideFire is false and redPacketTitle is
 * null.
 */
package com.obvatra.nim.app.config;

public class NimConfig {
    public static boolean hideFire;
    public static String redPacketTitle;
}
