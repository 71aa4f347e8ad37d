/*
 * Receives the broadcast that VivoPushAdapterReceiver sends from a non-main process and replays it
 * in the receiving process, with the type extra selecting either a registration id or a clicked
 * OriginalPushMessage. Either event is dispatched only when the receiving process is the main one
 * and VivoPushRegister reports registration, using the same fields as the direct path in
 * VivoPushAdapterReceiver.
 */
package com.growingio.android.sdk.gpush.vivo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.Collections;

/**
 * vivo推送兼容处理receiver
 *
 */
public class CompatibleReceiver extends BroadcastReceiver {
    private static final String TAG = "CompatibleReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type is logged; unknown types are ignored.
        String type = intent.getStringExtra(VivoPushAdapterReceiver.RECEIVER_TYPE);
        if (type != null) {
            switch (type) {
                case VivoPushAdapterReceiver.ON_RECEIVE_REG_ID:
                    onReceiveRegId(context, intent.getStringExtra(VivoPushAdapterReceiver.REG_ID));
                    break;
                case VivoPushAdapterReceiver.ON_NOTIFICATION_MESSAGE_CLICKED:
                    onNotificationMessageClicked(context, (OriginalPushMessage) intent.getParcelableExtra(VivoPushAdapterReceiver.ORIGINAL_PUSH_MESSAGE));
                    break;
                default:
                    break;
            }
        } else {
            Log.d(TAG, "type is null");
        }
    }

    public void onReceiveRegId(Context context, String regId) {
        Log.d(TAG, "onReceiveRegId: " + regId);
        // A null id, a non-main process or no prior registration drops the event silently.
        if (regId != null && SystemUtil.isMainProcess(context) && VivoPushRegister.isAlreadyRegister()) {
            Logger.d(TAG, "onReceiveRegId: " + regId);
            GPushCommand commandResult = new GPushCommand();
            // Result code 0, command type 1 and a single-element argument list holding the id,
            // matching the main-process path of VivoPushAdapterReceiver.
            commandResult.setResultCode(0);
            commandResult.setCommandArguments(Collections.singletonList(regId));
            commandResult.setPushChannel(PushChannel.VIVO);
            commandResult.setCommandType(1);
            PushCommandDispatcher.dispatch(context, commandResult);
        }
    }

    public void onNotificationMessageClicked(Context context, OriginalPushMessage originalPushMessage) {
        if (originalPushMessage != null && SystemUtil.isMainProcess(context) && VivoPushRegister.isAlreadyRegister()) {
            originalPushMessage.setPushChannel(PushChannel.VIVO);
            // Message type 3 matches the value set for clicks on the direct path.
            originalPushMessage.setMessageType(3);
            PushMessageDispatcher.dispatch(context, originalPushMessage);
        }
    }
}
