// Stand-in for the China Unicom one-click-login SDK's "other login" entry settings (com.sdk.mobile.manager.login.views.OtherLogin).
package com.sdk.mobile.manager.login.views;

public class OtherLogin {
  private final String text;
  private final int textColor;
  private final boolean bold;
  private final boolean show;
  private final int offsetY;

  public OtherLogin(String text, int textColor, boolean bold, boolean show, int offsetY) {
    this.text = text;
    this.textColor = textColor;
    this.bold = bold;
    this.show = show;
    this.offsetY = offsetY;
  }
}
