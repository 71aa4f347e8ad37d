/*
 * Receives Xiaomi push callbacks and relays each one to other PushMessageReceiver subclasses that
 * the same app declares for the MiPush receive action. Notification clicks whose JSON content
 * parses are turned into an OriginalPushMessage tagged XIAOMI and dispatched instead of being
 * forwarded. A register command that succeeds is turned into a GPushCommand and then forwarded as
 * well. Each forward first runs findOtherReceivers, which caches receiver instances in
 * mOtherReceivers by class name. It then uses the method-name constants to choose which callback
 * to call on each cached receiver.
 */
package com.growingio.android.sdk.gpush.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;

public class XiaomiPushAdapterReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaomiPushAdapterReceiver";
    private static final String XIAOMI_PUSH_ERROR_CODE_LINK = "https://dev.mi.com/console/doc/detail?pId=41#_2_1";
    private static final String MIPUSH_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static final String onReceivePassThroughMessage = "onReceivePassThroughMessage";
    private static final String onNotificationMessageClicked = "onNotificationMessageClicked";
    private static final String onNotificationMessageArrived = "onNotificationMessageArrived";
    private static final String onReceiveMessage = "onReceiveMessage";
    private static final String onReceiveRegisterResult = "onReceiveRegisterResult";
    private static final String onCommandResult = "onCommandResult";
    private static final String onRequirePermissions = "onRequirePermissions";

    /**
     * Keyed by fully qualified class name, so each class is instantiated at most once per instance
     * of this receiver. Entries are never removed.
     */
    private HashMap<String, PushMessageReceiver> mOtherReceivers = new HashMap<>();

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.d(TAG, "onReceivePassThroughMessage: " + miPushMessage.toString());
        forwardMessage(context, onReceivePassThroughMessage, miPushMessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger.d(TAG, "onNotificationMessageClicked: " + miPushMessage.toString());

        // Clicks are forwarded only when the content is empty or fails to parse. A parsed message
        // goes to PushMessageDispatcher, and the other receivers never see it.
        String content = miPushMessage.getContent();
        if (TextUtils.isEmpty(content)) {
            Logger.e(TAG, "onNotificationMessageClicked: MiPushMessage Content is NULL!");
            forwardMessage(context, onNotificationMessageClicked, miPushMessage);
            return;
        }

        OriginalPushMessage originalMessage = OriginalPushMessage.fromJson(content);
        if (originalMessage == null) {
            Logger.e(TAG, "onNotificationMessageClicked: json to OriginalPushMessage ERROR!");
            forwardMessage(context, onNotificationMessageClicked, miPushMessage);
            return;
        }
        originalMessage.setPushChannel(PushChannel.XIAOMI);
        originalMessage.setMessageType(3);
        PushMessageDispatcher.dispatch(context, originalMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // Arrival callbacks are logged and forwarded.
        Logger.d(TAG, "onNotificationMessageArrived: " + miPushMessage.toString());
        forwardMessage(context, onNotificationMessageArrived, miPushMessage);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.d(TAG, "onCommandResult: " + miPushCommandMessage.toString());

        if ("register".equals(miPushCommandMessage.getCommand())) {
            // Only result code 0 builds a command, so the int cast always carries 0. Any other
            // code is only logged.
            if (miPushCommandMessage.getResultCode() == 0L) {
                GPushCommand command = new GPushCommand();
                command.setCommandType(1);
                command.setResultCode((int) miPushCommandMessage.getResultCode());
                command.setCommandArguments(miPushCommandMessage.getCommandArguments());
                command.setPushChannel(PushChannel.XIAOMI);
                PushCommandDispatcher.dispatch(context, command);
            } else {
                Logger.e(TAG, "Xiaomi push register ERROR! code is "
                        + miPushCommandMessage.getResultCode()
                        + ". You can see "
                        + XIAOMI_PUSH_ERROR_CODE_LINK);
            }
        }
        // Every command result is forwarded, whatever the command or its outcome.
        forwardMessage(context, onCommandResult, miPushCommandMessage);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        forwardMessage(context, onReceiveMessage, miPushMessage);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        forwardMessage(context, onReceiveRegisterResult, miPushCommandMessage);
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // The cast to Object passes the array as one vararg element instead of spreading it, so
        // objs[0] is the whole permissions array that the forwarding switch casts back.
        forwardMessage(context, onRequirePermissions, (Object) permissions);
    }

    private void forwardMessage(Context context, String methodName, Object... objs) {
        // Any discovery failure is logged and drops this forward for all receivers, including
        // those already cached.
        try {
            findOtherReceivers(context);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return;
        }
        // HashMap gives no fixed order, so the other receivers are called in no particular order.
        // A method name that matches no case does nothing.
        for (PushMessageReceiver receiver : mOtherReceivers.values()) {
            switch (methodName) {
                case onReceivePassThroughMessage:
                    receiver.onReceivePassThroughMessage(context, (MiPushMessage) objs[0]);
                    break;
                case onNotificationMessageClicked:
                    receiver.onNotificationMessageClicked(context, (MiPushMessage) objs[0]);
                    break;
                case onNotificationMessageArrived:
                    receiver.onNotificationMessageArrived(context, (MiPushMessage) objs[0]);
                    break;
                case onReceiveMessage:
                    receiver.onReceiveMessage(context, (MiPushMessage) objs[0]);
                    break;
                case onReceiveRegisterResult:
                    receiver.onReceiveRegisterResult(context, (MiPushCommandMessage) objs[0]);
                    break;
                case onCommandResult:
                    receiver.onCommandResult(context, (MiPushCommandMessage) objs[0]);
                    break;
                case onRequirePermissions:
                    receiver.onRequirePermissions(context, (String[]) objs[0]);
                    break;
            }
        }
    }

    private void findOtherReceivers(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        // The package's receivers are queried again on every forward. Only classes not yet cached
        // are loaded and instantiated.
        for (String receiverClazz : SystemUtil.queryBroadcastReceiverClasses(
                context, MIPUSH_RECEIVE_MESSAGE, context.getPackageName())) {
            // 排除本类，防止无限递归
            if (getClass().getName().equals(receiverClazz)) {
                continue;
            }
            // 已经添加过了的直接无需添加
            if (mOtherReceivers.get(receiverClazz) != null) {
                continue;
            }

            // Declared classes that do not extend PushMessageReceiver are skipped without notice.
            // newInstance needs an accessible no-argument constructor. If loading or construction
            // throws, the loop stops and the remaining names are not examined, but instances
            // already put in the map stay cached.
            Class<PushMessageReceiver> baseClass = PushMessageReceiver.class;
            Class<?> otherClass = Class.forName(receiverClazz);
            if (baseClass.isAssignableFrom(otherClass)) {
                Logger.e(TAG, "Find other xiaomi push receiver: " + receiverClazz);
                PushMessageReceiver receiver = (PushMessageReceiver) otherClass.newInstance();
                mOtherReceivers.put(receiverClazz, receiver);
            }
        }
    }
}
