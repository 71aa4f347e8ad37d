// Stand-in for NetEase Yidun one-click login's China Mobile page settings (com.netease.nis.quicklogin.helper.CMLoginUiConfig).
package com.netease.nis.quicklogin.helper;

import com.cmic.sso.sdk.AuthThemeConfig;

public class CMLoginUiConfig {
  private AuthThemeConfig authThemeConfig;

  public CMLoginUiConfig setAuthThemeConfig(AuthThemeConfig authThemeConfig) {
    this.authThemeConfig = authThemeConfig;
    return this;
  }
}
