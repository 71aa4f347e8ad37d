// Stand-in for Huawei HMS Agent's token request callback (com.huawei.android.hms.agent.push.handler.GetTokenHandler).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
  void onResult(int rst);
}
