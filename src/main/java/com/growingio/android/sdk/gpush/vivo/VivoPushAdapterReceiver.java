/*
 * Handles vivo push callbacks for registration ids and notification clicks, routing each by
 * process. In the main process the event becomes a GPush command or message and is dispatched, but
 * only once VivoPushRegister reports registration; in any other process it is re-sent as a
 * COMPATIBLE_ACTION broadcast to the app's own package, with keys that CompatibleReceiver reads.
 * Each callback also forwards the original event once to every other BasePushMessageReceiver the
 * app declares for the vivo receive action.
 */
package com.growingio.android.sdk.gpush.vivo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.BasePushMessageReceiver;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Collections;
import java.util.HashMap;

/**
 * GPush SDK中vivo推送的广播接收器
 *
 */
public class VivoPushAdapterReceiver extends OpenClientPushMessageReceiver {

    /**
     * Extra keys and type values shared with CompatibleReceiver, which decodes the broadcast built
     * from them.
     */
    public static final String RECEIVER_TYPE = "type";
    public static final String ON_NOTIFICATION_MESSAGE_CLICKED = "onNotificationMessageClicked";
    public static final String ON_RECEIVE_REG_ID = "onReceiveRegId";
    public static final String ORIGINAL_PUSH_MESSAGE = "OriginalPushMessage";
    public static final String REG_ID = "RegId";
    private static final String TAG = "VivoPushAdapterReceiver";

    private static final String COMPATIBLE_ACTION = "com.growingio.android.sdk.gpush.vivo.RECEIVE";
    private static final String VIVO_RECEIVE_ACTION = "com.vivo.pushclient.action.RECEIVE";

    /**
     * Other receivers keyed by class name, cached so each class is instantiated at most once per
     * instance of this receiver.
     */
    private HashMap<String, BasePushMessageReceiver> mOtherReceivers = new HashMap<>();

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        Log.d(TAG, "onNotificationMessageClicked: upsNotificationMessage");
        // Every path through this method forwards the click exactly once: the early returns
        // forward first, and all other paths reach the call at the end.
        if (SystemUtil.isMainProcess(context)) {
            // When not yet registered, the click is not dispatched but is still forwarded at the
            // end.
            if (VivoPushRegister.isAlreadyRegister()) {
                // 主进程直接处理
                Logger.d(TAG, "onNotificationMessageClicked: " + upsNotificationMessage.toString());
                // Empty skip content, or content that fails to parse, is logged and forwarded
                // unchanged but never dispatched or re-broadcast.
                String content = upsNotificationMessage.getSkipContent();
                if (TextUtils.isEmpty(content)) {
                    Logger.e(TAG, "onNotificationMessageClicked: upsNotificationMessage Content is NULL!");

                    forwardMessage(context, ON_NOTIFICATION_MESSAGE_CLICKED, upsNotificationMessage);
                    return;
                }
                OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(content);
                if (originalPushMessage == null) {
                    Logger.e(TAG, "onNotificationMessageClicked: json to OriginalPushMessage ERROR!");

                    forwardMessage(context, ON_NOTIFICATION_MESSAGE_CLICKED, upsNotificationMessage);
                    return;
                }
                originalPushMessage.setPushChannel(PushChannel.VIVO);
                originalPushMessage.setMessageType(3);
                PushMessageDispatcher.dispatch(context, originalPushMessage);
            }
        } else {
            // 非主进程时，转发广播给主进程，由主进程处理
            Log.d(TAG, "onNotificationMessageClicked: " + upsNotificationMessage.toString());
            String content = upsNotificationMessage.getSkipContent();
            if (TextUtils.isEmpty(content)) {
                Log.e(TAG, "onNotificationMessageClicked: upsNotificationMessage Content is NULL!");

                forwardMessage(context, ON_NOTIFICATION_MESSAGE_CLICKED, upsNotificationMessage);
                return;
            }
            OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(content);
            if (originalPushMessage == null) {
                Log.e(TAG, "onNotificationMessageClicked: json to OriginalPushMessage ERROR!");

                forwardMessage(context, ON_NOTIFICATION_MESSAGE_CLICKED, upsNotificationMessage);
                return;
            }
            // The parsed message rides in the broadcast and setPackage keeps it inside this app;
            // the registration check is left to the receiving side.
            Intent intent = new Intent(COMPATIBLE_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(RECEIVER_TYPE, ON_NOTIFICATION_MESSAGE_CLICKED);
            intent.putExtra(ORIGINAL_PUSH_MESSAGE, originalPushMessage);
            context.sendBroadcast(intent);
        }

        forwardMessage(context, ON_NOTIFICATION_MESSAGE_CLICKED, upsNotificationMessage);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.d(TAG, "onReceiveRegId: " + regId);
        // In the main process the id is dispatched only if registered; elsewhere it is broadcast
        // without that check, and forwarding follows in both cases.
        if (SystemUtil.isMainProcess(context)) {
            if (VivoPushRegister.isAlreadyRegister()) {
                Logger.d(TAG, "onReceiveRegId: " + regId);
                GPushCommand commandResult = new GPushCommand();
                commandResult.setResultCode(0);
                commandResult.setCommandArguments(Collections.singletonList(regId));
                commandResult.setPushChannel(PushChannel.VIVO);
                commandResult.setCommandType(1);
                PushCommandDispatcher.dispatch(context, commandResult);
            }
        } else {
            Intent intent = new Intent(COMPATIBLE_ACTION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(RECEIVER_TYPE, ON_RECEIVE_REG_ID);
            intent.putExtra(REG_ID, regId);
            context.sendBroadcast(intent);
        }
        forwardMessage(context, ON_RECEIVE_REG_ID, regId);
    }

    /**
     * Refreshes the receiver cache, then calls the matching callback on each cached receiver with
     * args[0] cast to the type that callback takes; unknown types do nothing.
     */
    private void forwardMessage(Context context, String type, Object... args) {
        try {
            findOtherReceivers(context);
        } catch (Exception e) {
            // If the lookup throws, nothing is forwarded this time, not even to receivers cached
            // by earlier calls.
            Logger.e(TAG, e);
            return;
        }
        for (BasePushMessageReceiver receiver : mOtherReceivers.values()) {
            switch (type) {
                case ON_RECEIVE_REG_ID:
                    receiver.onReceiveRegId(context, (String) args[0]);
                    break;
                case ON_NOTIFICATION_MESSAGE_CLICKED:
                    receiver.onNotificationMessageClicked(context, (UPSNotificationMessage) args[0]);
                    break;
                default:
                    break;
            }
        }
    }

    private void findOtherReceivers(Context context)
            throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // Walks the class names SystemUtil returns for the vivo receive action in this package;
        // for example, with this class and one other listed, this class is skipped and the other
        // is loaded and, if it extends BasePushMessageReceiver, instantiated.
        for (String receiverClass : SystemUtil.queryBroadcastReceiverClasses(context, VIVO_RECEIVE_ACTION,
                context.getPackageName())) {
            // Cached classes are not loaded again, while classes that do not extend
            // BasePushMessageReceiver are never cached and are checked again on each call.
            if (!getClass().getName().equals(receiverClass) && mOtherReceivers.get(receiverClass) == null) {
                Class superClass = BasePushMessageReceiver.class;
                Class subClass = Class.forName(receiverClass);
                if (superClass.isAssignableFrom(subClass)) {
                    Logger.e(TAG, "Find other vivo push receiver: " + receiverClass);
                    // newInstance needs an accessible no-argument constructor; otherwise the
                    // exception ends the whole lookup, and receivers cached before it remain.
                    BasePushMessageReceiver receiver = (BasePushMessageReceiver) subClass.newInstance();
                    mOtherReceivers.put(receiverClass, receiver);
                }
            }
        }
    }
}
