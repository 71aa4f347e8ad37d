package com.netease.nim.uikit.business.ait;

import java.io.Serializable;

/** A member @-mentioned in a team message being written: the text that names them. */
public class AitBlock implements Serializable {
    public final String text;

    public AitBlock(String text) {
        this.text = text;
    }
}
