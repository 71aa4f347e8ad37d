// Stand-in for Huawei HMS Agent's token deletion callback (com.huawei.android.hms.agent.push.handler.DeleteTokenHandler).
package com.huawei.android.hms.agent.push.handler;

public interface DeleteTokenHandler {
  void onResult(int rst);
}
