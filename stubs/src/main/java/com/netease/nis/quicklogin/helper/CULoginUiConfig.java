// Stand-in for NetEase Yidun one-click login's China Unicom page settings (com.netease.nis.quicklogin.helper.CULoginUiConfig):
// the page settings and the clicks on its "other login" entry and on its custom views (by name).
package com.netease.nis.quicklogin.helper;

import android.app.Activity;
import android.view.View;
import com.sdk.mobile.manager.login.UiConfig;
import java.util.HashMap;
import java.util.Map;

public class CULoginUiConfig {
  /** A click on the login page; the page is the activity handed in. */
  public interface ClickListener {
    void onClick(View view, Activity loginPage);
  }

  private UiConfig uiConfig;
  private ClickListener otherLoginListener;
  private final Map<String, ClickListener> customViewListeners = new HashMap<>();

  public CULoginUiConfig setUiConfig(UiConfig uiConfig) {
    this.uiConfig = uiConfig;
    return this;
  }

  public CULoginUiConfig setOtherLoginListener(ClickListener listener) {
    this.otherLoginListener = listener;
    return this;
  }

  public CULoginUiConfig setCustomViewListener(String viewName, ClickListener listener) {
    customViewListeners.put(viewName, listener);
    return this;
  }
}
