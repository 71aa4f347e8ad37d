/*
 * Registers with MiPush using mAppId and mAppKey from the base class, but only in the main
 * process. It routes MiPush SDK logging into the app's Logger, debug messages to d and messages
 * with a throwable to e. unregisterPush uses the context saved by registerPush and dispatches an
 * unregister command for the XIAOMI channel.
 */
package com.growingio.android.sdk.gpush.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPushRegister extends BasePushRegister {
    private static final String TAG = "XiaomiPushRegister";

    private Context mContext;

    @Override
    public void registerPush(Context context) {
        mContext = context;

        if (SystemUtil.isMainProcess(context)) {
            String appId = mAppId;
            String appKey = mAppKey;

            // The check runs only in the main process. There, a missing id or key throws instead
            // of registering and names the expected meta-data keys.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                throw new IllegalArgumentException("Please check your project has "
                        + "GPUSH_XIAOMI_APP_ID" + " and "
                        + "GPUSH_XIAOMI_APP_KEY" + " meta-data flag");
            }

            MiPushClient.registerPush(context, appId, appKey);
        }

        // The logger is installed in every process, including processes that skipped registration.
        com.xiaomi.mipush.sdk.Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String msg, Throwable t) {
                Logger.e(TAG, msg, t);
            }

            @Override
            public void log(String msg) {
                Logger.d(TAG, msg);
            }
        });
    }

    @Override
    public void unregisterPush() {
        // Before any registerPush call mContext is null, so unregistering does nothing and no
        // unregister command is dispatched.
        if (mContext != null) {
            MiPushClient.unregisterPush(mContext);
            PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.XIAOMI);
        }
    }
}
