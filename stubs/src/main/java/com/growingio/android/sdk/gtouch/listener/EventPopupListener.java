// Stand-in for GrowingTouch's in-app popup callbacks (com.growingio.android.sdk.gtouch.listener.EventPopupListener).
package com.growingio.android.sdk.gtouch.listener;

public interface EventPopupListener {
  void onLoadSuccess(String eventName, String pagePath);

  void onLoadFailed(String eventName, String pagePath, int errorCode, String errorMsg);

  boolean onClicked(String eventName, String pagePath, String schemeUrl);

  void onCancel(String eventName, String pagePath);

  void onTimeout(String eventName, String pagePath);
}
