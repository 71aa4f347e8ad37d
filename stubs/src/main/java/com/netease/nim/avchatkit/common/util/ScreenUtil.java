// Stand-in for AVChatKit (com.netease.nim.avchatkit, the audio/video call module of the NetEase IM demo, which
// no registry serves). Calls need a camera, a microphone and the call cloud: a plain stand-in that never rings.
package com.netease.nim.avchatkit.common.util;

import android.content.res.Resources;

public class ScreenUtil {
  public static int dip2px(float dipValue) {
    return (int) (dipValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
  }
}
