/*
 * Connects the app to the Huawei push service through HMSAgent. The first registerPush call
 * initializes the agent and registers an activity lifecycle listener. That listener connects when
 * the first activity is created and then requests a token, while later registerPush calls only
 * request a token again. The token reaches the static field through setsPushToken, and
 * unregisterPush deletes it, dispatching an unregister command for the Huawei channel only when
 * the result code is zero.
 */
package com.growingio.android.sdk.gpush.huawei;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HuaweiPushRegister extends BasePushRegister {

  private static final String TAG = "HuaweiPushRegister";

  private static final String HUAWEI_PUSH_ERROR_CODE_LINK =
      "https://developer.huawei.com/consumer/cn/service/hms/catalog/huaweipush_agent.html"
          + "?page=hmssdk_huaweipush_api_reference_errorcode";

  private Context mContext;

  /**
   * Set on the first call and never cleared, including by unregisterPush, so init and listener
   * registration happen once per instance.
   */
  private boolean mIsRegister = false;

  /**
   * Read by unregisterPush; volatile makes a write from another thread visible there.
   */
  private static volatile String sPushToken;

  @Override
  public void registerPush(Context context) {
    mContext = context;
    Application application;
    if (context instanceof Application) {
      application = (Application) context;
    } else {
      // A non-Application context, such as an Activity, is resolved to its application so the
      // callbacks cover every activity.
      application = (Application) context.getApplicationContext();
    }
    // Repeat calls only request a token, because the listener from the first call already handles
    // connecting.
    if (mIsRegister) {
      getToken();
      return;
    } else {
      mIsRegister = true;
    }
    HMSAgent.init(application);
    application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
  }

  @Override
  public void unregisterPush() {
    // Returns silently before registerPush has run or before a token was set, so no unregister
    // command is dispatched.
    if (mContext == null || TextUtils.isEmpty(sPushToken)) {
      return;
    }
    HMSAgent.Push.deleteToken(
        sPushToken,
        new DeleteTokenHandler() {
          @Override
          public void onResult(int code) {
            Logger.d(TAG, "Huawei push delete token end, code = " + code);
            // Only code 0 counts as success; any other code is just logged.
            if (code == 0) {
              PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.HUAWEI);
            } else {
              Logger.e(
                  TAG,
                  "Huawei push delete token ERROR! code is "
                      + code
                      + ". You can see "
                      + HUAWEI_PUSH_ERROR_CODE_LINK);
            }
          }
        });
  }

  static void setsPushToken(String pushToken) {
    sPushToken = pushToken;
  }

  /**
   * The handler receives only a status code, so the token value is not read here.
   */
  private static void getToken() {
    HMSAgent.Push.getToken(
        new GetTokenHandler() {
          @Override
          public void onResult(int code) {
            Logger.d(TAG, "Huawei push get token end, code = " + code);
            if (code != 0) {
              Logger.e(
                  TAG,
                  "Huawei push get token ERROR! code is "
                      + code
                      + ". You can see "
                      + HUAWEI_PUSH_ERROR_CODE_LINK);
            }
          }
        });
  }

  private static final class ActivityLifecycleListener
      implements Application.ActivityLifecycleCallbacks {

    /**
     * Ensures only the first created activity starts the connect and token request.
     */
    private boolean mIsConnected = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
      if (mIsConnected) {
        return;
      } else {
        mIsConnected = true;
      }
      HMSAgent.connect(
          activity,
          new ConnectHandler() {
            @Override
            public void onConnect(int code) {
              Logger.d(TAG, "Huawei push connect end, code = " + code);
              if (code != 0) {
                Logger.e(
                    TAG,
                    "Huawei push connected ERROR! code is "
                        + code
                        + ". You can see "
                        + HUAWEI_PUSH_ERROR_CODE_LINK);
              }
            }
          });
      // Runs right after connect is started, without waiting for onConnect to report.
      getToken();
    }

    @Override
    public void onActivityStarted(Activity activity) {
      // ignore
    }

    @Override
    public void onActivityResumed(Activity activity) {
      // ignore
    }

    @Override
    public void onActivityPaused(Activity activity) {
      // ignore
    }

    @Override
    public void onActivityStopped(Activity activity) {
      // ignore
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
      // ignore
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
      // ignore
    }
  }
}
