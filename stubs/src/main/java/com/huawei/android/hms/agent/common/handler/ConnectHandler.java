// Stand-in for Huawei HMS Agent's connect callback (com.huawei.android.hms.agent.common.handler.ConnectHandler): 0 is success.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
  void onConnect(int rst);
}
