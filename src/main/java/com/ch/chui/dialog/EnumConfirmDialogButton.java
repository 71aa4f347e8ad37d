package com.ch.chui.dialog;

/**
 * Which way a confirm dialog was closed: one of its three buttons, or cancelled (back key or a
 * touch outside).
 */
public enum EnumConfirmDialogButton {
    LEFT,
    MIDDLE,
    RIGHT,
    ONCANCEL
}
