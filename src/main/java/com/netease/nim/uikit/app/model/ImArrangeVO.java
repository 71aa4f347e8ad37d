package com.netease.nim.uikit.app.model;

import java.io.Serializable;

/**
 * Serializable value holder with no logic; status is not interpreted here.
 */
public class ImArrangeVO implements Serializable {
    public int status;
    public long remainTime;
    public long endTime;
}
