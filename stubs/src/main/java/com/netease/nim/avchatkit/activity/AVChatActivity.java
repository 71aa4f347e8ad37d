// Stand-in for AVChatKit (com.netease.nim.avchatkit, the audio/video call module of the NetEase IM demo, which
// no registry serves). Calls need a camera, a microphone and the call cloud: a plain stand-in that never rings.
package com.netease.nim.avchatkit.activity;

import android.app.Activity;

/** The call screen; with no call to show it closes at once. */
public class AVChatActivity extends Activity {
  @Override
  protected void onCreate(android.os.Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    finish();
  }
}
