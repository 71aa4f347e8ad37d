package com.netease.nim.uikit.business.session.constant;

public interface Extras {
    String EXTRA_ACCOUNT = "account";
    String EXTRA_TYPE = "type";
    String EXTRA_ANCHOR = "anchor";
    String EXTRA_SOURCE = "source";
    String EXTRA_DATA = "data";
}
