// Stand-in for GrowingTouch's settings (com.growingio.android.sdk.gtouch.config.GTouchConfig).
package com.growingio.android.sdk.gtouch.config;

import com.growingio.android.sdk.gtouch.listener.EventPopupListener;

public class GTouchConfig {
  private long eventPopupShowTimeout;
  private boolean eventPopupEnable;
  private boolean pushEnable;
  private boolean debugEnable;
  private EventPopupListener eventPopupListener;

  public GTouchConfig setEventPopupShowTimeout(long timeoutMillis) {
    this.eventPopupShowTimeout = timeoutMillis;
    return this;
  }

  public GTouchConfig setEventPopupEnable(boolean enable) {
    this.eventPopupEnable = enable;
    return this;
  }

  public GTouchConfig setPushEnable(boolean enable) {
    this.pushEnable = enable;
    return this;
  }

  public GTouchConfig setDebugEnable(boolean enable) {
    this.debugEnable = enable;
    return this;
  }

  public GTouchConfig setEventPopupListener(EventPopupListener listener) {
    this.eventPopupListener = listener;
    return this;
  }

  public boolean isPushEnable() {
    return pushEnable;
  }
}
