// Stand-in for the China Unicom one-click-login SDK's page settings (com.sdk.mobile.manager.login.UiConfig), which no
// registry serves. The page itself never shows here (see com.netease.nis.quicklogin.QuickLogin).
package com.sdk.mobile.manager.login;

import com.sdk.mobile.manager.login.views.LoginButton;
import com.sdk.mobile.manager.login.views.Logo;
import com.sdk.mobile.manager.login.views.NavigationBar;
import com.sdk.mobile.manager.login.views.OtherLogin;

public class UiConfig {
  private boolean showProtocolBox;
  private NavigationBar navigationBar;
  private OtherLogin otherLogin;
  private Logo logo;
  private LoginButton loginButton;

  public void setShowProtocolBox(boolean showProtocolBox) {
    this.showProtocolBox = showProtocolBox;
  }

  public void setNavigationBar(NavigationBar navigationBar) {
    this.navigationBar = navigationBar;
  }

  public void setOtherLogin(OtherLogin otherLogin) {
    this.otherLogin = otherLogin;
  }

  public void setLogo(Logo logo) {
    this.logo = logo;
  }

  public void setLoginButton(LoginButton loginButton) {
    this.loginButton = loginButton;
  }
}
