// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry serves in a usable version: only the
// members the app calls, working against the IM relay of the API server stand-in (see impl.ImCore).
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

public class SDKOptions {
  public StatusBarNotificationConfig statusBarNotificationConfig;
  public UserInfoProvider userInfoProvider;
  public MessageNotifierCustomization messageNotifierCustomization;
  public String sdkStorageRootPath;
  public String databaseEncryptKey;
  public boolean preloadAttach;
  public boolean sessionReadAck;
  public boolean enableTeamMsgAck;
  public MixPushConfig mixPushConfig;
}
