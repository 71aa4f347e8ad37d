// Stand-in for the China Unicom one-click-login SDK's login button settings (com.sdk.mobile.manager.login.views.LoginButton).
package com.sdk.mobile.manager.login.views;

public class LoginButton {
  private int width;
  private int height;
  private int offsetY;
  private String text;

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setOffsetY(int offsetY) {
    this.offsetY = offsetY;
  }

  public void setText(String text) {
    this.text = text;
  }
}
