// Stand-in for GrowingIO's VdsAgent (analytics auto-tracking, served by no registry). The SDK's build plugin
// adds these calls after the real ones (dialog.show(), view.setVisibility(...), clicks ...) to report them to
// GrowingIO's service; here nothing is reported and each call does nothing.
package com.growingio.android.sdk.autoburry;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class VdsAgent {
  private VdsAgent() {}

  public static void onClick(Object listener, View view) {}

  public static void onClick(Object listener, Object dialog, int which) {}

  public static void onCheckedChanged(Object listener, Object button, boolean checked) {}

  public static void onCheckedChanged(Object listener, Object group, int checkedId) {}

  public static void onFocusChange(Object listener, View view, boolean hasFocus) {}

  public static void onItemClick(Object listener, Object parent, View view, int position, long id) {}

  public static void onNewIntent(Object activity, Intent intent) {}

  public static void onBroadcastReceiver(Object receiver, Context context, Intent intent) {}

  public static void onFragmentTransactionAdd(Object transaction, int containerId, Object fragment, Object result) {}

  public static void onFragmentTransactionReplace(Object transaction, int containerId, Object fragment, Object result) {}

  public static void onSetViewVisibility(View view, int visibility) {}

  public static void showAtLocation(Object popup, View parent, int gravity, int x, int y) {}

  public static void showDialog(Object dialog) {}

  public static void showToast(Toast toast) {}
}
