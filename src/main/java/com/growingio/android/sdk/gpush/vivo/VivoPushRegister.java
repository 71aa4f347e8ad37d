/*
 * Registers and unregisters the device with vivo push. registerPush sets a static flag and keeps
 * the application context. It stops early outside the main process or when the client reports no
 * support. Otherwise it initializes the client, and if a registration id is already cached it
 * dispatches a success command that carries that id. It then either hands off to
 * GeTuiRemoteService through an intent or turns push on directly, depending on whether a GeTui
 * vivo receiver class is on the classpath. unregisterPush relies on the context that registerPush
 * stored.
 */
package com.growingio.android.sdk.gpush.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.common.utils.ClassExistHelper;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.util.Collections;

public class VivoPushRegister extends BasePushRegister {
    private static final String TAG = "VivoPushRegister";
    private static boolean mAlreadyRegister = false;
    private Context mContext;

    public static boolean isAlreadyRegister() {
        return mAlreadyRegister;
    }

    @Override
    public void registerPush(Context context) {
        Log.d(TAG, "registerPush");
        // The flag is set before the process and support checks, so isAlreadyRegister returns true
        // even when registration stops early.
        mAlreadyRegister = true;
        // The application context is kept so that unregisterPush, which takes no context, can
        // reach the client and dispatcher later.
        mContext = context.getApplicationContext();
        PushClient pushClient = PushClient.getInstance(context);
        if (!SystemUtil.isMainProcess(context) || !pushClient.isSupport()) {
            Logger.e(TAG, "not in main thead or not support vivo push");
            return;
        }
        pushClient.initialize();
        String regId = pushClient.getRegId();
        // A cached non-empty id is dispatched at once with result code 0. The turn-on path below
        // still runs afterwards.
        if (!TextUtils.isEmpty(regId)) {
            Log.d(TAG, "regId maybe not changed");
            GPushCommand command = new GPushCommand();
            command.setResultCode(0);
            command.setCommandArguments(Collections.singletonList(regId));
            command.setPushChannel(PushChannel.VIVO);
            command.setCommandType(1);
            PushCommandDispatcher.dispatch(context, command);
        }

        // The "type" extra tells the service which action to perform.
        if (ClassExistHelper.hasClass("com.igexin.sdk.VivoPushMessageReceiver")) {
            Intent intent = new Intent(context, GeTuiRemoteService.class);
            intent.putExtra("type", "registerPush");
            context.startService(intent);
        } else {
            pushClient.initialize();
            pushClient.turnOnPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Logger.d(TAG, "registerPush onStateChanged: " + state);
                }
            });
        }
    }

    @Override
    public void unregisterPush() {
        mAlreadyRegister = false;
        Logger.d(TAG, "unregisterPush");
        if (ClassExistHelper.hasClass("com.igexin.sdk.VivoPushMessageReceiver")) {
            Intent intent = new Intent(mContext, GeTuiRemoteService.class);
            intent.putExtra("type", "unregisterPush");
            mContext.startService(intent);
            // On the GeTui path the unregister command is dispatched right after the service
            // starts. On the direct path it is dispatched only from the turnOffPush callback,
            // whatever state value that callback reports.
            PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.VIVO);
        } else {
            PushClient.getInstance(mContext).turnOffPush(new IPushActionListener() {
                @Override
                public void onStateChanged(int state) {
                    Logger.d(TAG, "unregisterPush onStateChanged: " + state);
                    PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.VIVO);
                }
            });
        }
    }
}
