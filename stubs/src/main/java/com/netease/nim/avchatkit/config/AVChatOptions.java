// Stand-in for AVChatKit (com.netease.nim.avchatkit, the audio/video call module of the NetEase IM demo, which
// no registry serves). Calls need a camera, a microphone and the call cloud: a plain stand-in that never rings.
package com.netease.nim.avchatkit.config;

import android.app.Activity;
import android.content.Context;

public abstract class AVChatOptions {
  public Class<? extends Activity> entranceActivity;
  public int notificationIconRes;

  public abstract void logout(Context context);
}
