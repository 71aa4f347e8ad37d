/*
 * Callback contract for a custom title bar's left, right and title clicks.
 */
package com.ch.chui.ui.titlebar;

/**
 * 类描述：自定义title
 */
public interface ISDKTitleBar {
    void onLeftClicked();

    void onRightClicked();

    void onTitleClicked();
}
