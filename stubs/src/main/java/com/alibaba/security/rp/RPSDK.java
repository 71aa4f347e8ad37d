// Stand-in for Alibaba's real-person verification SDK (com.alibaba.security.rp.RPSDK), which no registry serves.
// The SDK verifies a face with the camera against Alibaba's service; neither is here, so start() answers on the
// main thread that the person could not be verified (AUDIT_NOT): no pass is ever given.
package com.alibaba.security.rp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RPSDK {
  public enum AUDIT {
    AUDIT_PASS,
    AUDIT_FAIL,
    AUDIT_NOT
  }

  public interface RPCompletedListener {
    void onAuditResult(AUDIT audit, String code);
  }

  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  private static Context context;

  public static void initialize(Context ctx) {
    context = ctx.getApplicationContext();
  }

  public static void start(String verifyToken, Context ctx, RPCompletedListener listener) {
    MAIN.post(() -> listener.onAuditResult(AUDIT.AUDIT_NOT, "verification is not available on this device"));
  }
}
