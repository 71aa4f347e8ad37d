// Stand-in for Tencent XG push's receiver base (com.tencent.android.tpush.XGPushBaseReceiver). XG delivers a
// pass-through message to the app's receiver as a broadcast with extras "title", "content" and "custom_content";
// nothing arrives unless something sends one.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent.hasExtra("content")) {
      onTextMessage(context, new XGPushTextMessage(intent.getStringExtra("title"),
          intent.getStringExtra("content"), intent.getStringExtra("custom_content")));
    }
  }

  public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

  public abstract void onUnregisterResult(Context context, int errorCode);

  public abstract void onSetTagResult(Context context, int errorCode, String tagName);

  public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

  public abstract void onTextMessage(Context context, XGPushTextMessage message);

  public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

  public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);
}
