// Stand-in for AVChatKit (com.netease.nim.avchatkit, the audio/video call module of the NetEase IM demo, which
// no registry serves). Calls need a camera, a microphone and the call cloud: a plain stand-in that never rings.
package com.netease.nim.avchatkit;

import com.netease.nim.avchatkit.config.AVChatOptions;

public class AVChatKit {
  /** True while a call is on; no call is ever made here. */
  public static boolean isAVChat;
  private static AVChatOptions options;

  public static void init(AVChatOptions avChatOptions) {
    options = avChatOptions;
  }

  public static AVChatOptions getAvChatOptions() {
    return options;
  }

  /** Brings a running call back to the front; there is none. */
  public static void lanchAVChat() {}
}
