// Stand-in for the China Unicom one-click-login SDK's logo settings (com.sdk.mobile.manager.login.views.Logo).
package com.sdk.mobile.manager.login.views;

public class Logo {
  private boolean show;
  private int width;
  private int height;
  private int src;

  public void setShow(boolean show) {
    this.show = show;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setHeight(int height) {
    this.height = height;
  }

  public void setSrc(int src) {
    this.src = src;
  }
}
