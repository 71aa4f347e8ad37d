/*
 * Callback for taps on a title bar's left area, its title and its right area.
 */
package com.ch.chui.ui.titlebar;

public interface TitleBarListener {

    void onLeftClicked();

    void onTitleClicked();

    void onRightClicked();
}
