// Stand-in for MobTech's core SDK (com.mob.MobSDK), which no registry serves: it remembers the app context and key.
package com.mob;

import android.content.Context;

public class MobSDK {
  private static Context context;
  private static String appKey;

  public static void init(Context ctx) {
    context = ctx.getApplicationContext();
  }

  public static void init(Context ctx, String key) {
    init(ctx);
    appKey = key;
  }
}
