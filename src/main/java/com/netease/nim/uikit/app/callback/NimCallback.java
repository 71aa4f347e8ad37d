/*
 * Single-method listener that receives an untyped Object when data arrives successfully.
 */
package com.netease.nim.uikit.app.callback;

public interface NimCallback {
    void onDataSuccess(Object obj);
}
