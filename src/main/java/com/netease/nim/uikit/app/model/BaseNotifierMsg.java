/*
 * Serializable notification base holding an int type plus tip and value strings; SGNotifierMsg
 * extends it.
 */
package com.netease.nim.uikit.app.model;

import java.io.Serializable;

public class BaseNotifierMsg implements Serializable {
    public int notiType;
    public String notiTips;
    public String notiValue;
}
