// Stand-in for OPPO push's callback adapter (com.coloros.mcssdk.callback.PushAdapter): override what you need.
package com.coloros.mcssdk.callback;

public abstract class PushAdapter {
  public void onRegister(int responseCode, String registerId) {
  }

  public void onUnRegister(int responseCode) {
  }
}
