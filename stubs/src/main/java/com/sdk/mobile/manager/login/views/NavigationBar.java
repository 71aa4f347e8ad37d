// Stand-in for the China Unicom one-click-login SDK's title bar settings (com.sdk.mobile.manager.login.views.NavigationBar).
package com.sdk.mobile.manager.login.views;

public class NavigationBar {
  private String text;
  private int backgroundColor;
  private int textColor;

  public void setText(String text) {
    this.text = text;
  }

  public void setBackgroundColor(int backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public void setTextColor(int textColor) {
    this.textColor = textColor;
  }
}
