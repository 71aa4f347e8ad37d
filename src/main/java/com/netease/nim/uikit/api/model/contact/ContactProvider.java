package com.netease.nim.uikit.api.model.contact;

/** The names the app gives contacts. */
public interface ContactProvider {
    String getUserDisplayName(String account);

    String getAlias(String account);
}
