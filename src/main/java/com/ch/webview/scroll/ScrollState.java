/*
 * Three scroll states: stopped, moving up and moving down.
 */
package com.ch.webview.scroll;

public enum ScrollState {
    STOP,         // 滚动停止
    UP,
    DOWN
}
