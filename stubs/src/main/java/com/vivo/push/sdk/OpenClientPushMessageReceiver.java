// Stand-in for vivo push's app-side receiver base (com.vivo.push.sdk.OpenClientPushMessageReceiver).
package com.vivo.push.sdk;

public abstract class OpenClientPushMessageReceiver extends BasePushMessageReceiver {
}
