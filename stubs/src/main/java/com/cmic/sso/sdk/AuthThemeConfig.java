// Stand-in for the China Mobile one-click-login SDK's page theme (com.cmic.sso.sdk.AuthThemeConfig), which no registry
// serves: the settings of the authorisation page, kept by name. The page itself never shows here (see QuickLogin).
package com.cmic.sso.sdk;

import java.util.HashMap;
import java.util.Map;

public class AuthThemeConfig {
  private final Map<String, Object> settings;

  private AuthThemeConfig(Map<String, Object> settings) {
    this.settings = settings;
  }

  public static class Builder {
    private final Map<String, Object> settings = new HashMap<>();

    private Builder put(String key, Object value) {
      settings.put(key, value);
      return this;
    }

    public Builder setPrivacyState(boolean value) {
      return put("PrivacyState", value);
    }

    public Builder setNavColor(int value) {
      return put("NavColor", value);
    }

    public Builder setNavText(String value) {
      return put("NavText", value);
    }

    public Builder setNavTextColor(int value) {
      return put("NavTextColor", value);
    }

    public Builder setNavReturnImgPath(String value) {
      return put("NavReturnImgPath", value);
    }

    public Builder setAuthNavTransparent(boolean value) {
      return put("AuthNavTransparent", value);
    }

    public Builder setLogoImgPath(String value) {
      return put("LogoImgPath", value);
    }

    public Builder setLogoWidthDip(int value) {
      return put("LogoWidthDip", value);
    }

    public Builder setLogoHeightDip(int value) {
      return put("LogoHeightDip", value);
    }

    public Builder setLogoHidden(boolean value) {
      return put("LogoHidden", value);
    }

    public Builder setLogoOffsetY(int value) {
      return put("LogoOffsetY", value);
    }

    public Builder setLogoOffsetY_B(int value) {
      return put("LogoOffsetY_B", value);
    }

    public Builder setNumberColor(int value) {
      return put("NumberColor", value);
    }

    public Builder setNumberSize(int value) {
      return put("NumberSize", value);
    }

    public Builder setNumFieldOffsetY(int value) {
      return put("NumFieldOffsetY", value);
    }

    public Builder setNumFieldOffsetY_B(int value) {
      return put("NumFieldOffsetY_B", value);
    }

    public Builder setSloganTextColor(int value) {
      return put("SloganTextColor", value);
    }

    public Builder setSloganOffsetY(int value) {
      return put("SloganOffsetY", value);
    }

    public Builder setSloganOffsetY_B(int value) {
      return put("SloganOffsetY_B", value);
    }

    public Builder setLogBtnText(String value) {
      return put("LogBtnText", value);
    }

    public Builder setLogBtnTextColor(int value) {
      return put("LogBtnTextColor", value);
    }

    public Builder setLogBtnImgPath(String value) {
      return put("LogBtnImgPath", value);
    }

    public Builder setLogBtnOffsetY(int value) {
      return put("LogBtnOffsetY", value);
    }

    public Builder setLogBtnOffsetY_B(int value) {
      return put("LogBtnOffsetY_B", value);
    }

    public Builder setSwitchAccTextColor(int value) {
      return put("SwitchAccTextColor", value);
    }

    public Builder setSwitchAccHidden(boolean value) {
      return put("SwitchAccHidden", value);
    }

    public Builder setSwitchOffsetY(int value) {
      return put("SwitchOffsetY", value);
    }

    public Builder setSwitchOffsetY_B(int value) {
      return put("SwitchOffsetY_B", value);
    }

    public Builder setPrivacyOffsetY(int value) {
      return put("PrivacyOffsetY", value);
    }

    public Builder setPrivacyOffsetY_B(int value) {
      return put("PrivacyOffsetY_B", value);
    }

    public Builder setClauseColor(int baseColor, int clauseColor) {
      put("ClauseBaseColor", baseColor);
      return put("ClauseColor", clauseColor);
    }

    public AuthThemeConfig build() {
      return new AuthThemeConfig(new HashMap<>(settings));
    }
  }
}
