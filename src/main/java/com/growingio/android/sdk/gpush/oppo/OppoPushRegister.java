/*
 * Registers the app with OPPO push using the inherited app key and secret, and turns each register
 * or unregister result into GPush commands for PushCommandDispatcher. A successful registration
 * creates a notification channel group and channel on Android O and later, dispatches the
 * registration id and resumes push; a successful unregistration deletes them and dispatches an
 * unregister command. Both results arrive through the PushAdapter given to register, so
 * registerPush must run before unregisterPush has any effect.
 */
package com.growingio.android.sdk.gpush.oppo;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.coloros.mcssdk.PushManager;
import com.coloros.mcssdk.callback.PushAdapter;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.Collections;

/**
 * 注册oppo推送、接收通知调用系统接口
 *
 */

public class OppoPushRegister extends BasePushRegister {
    private static final String TAG = "OppoPushRegister";

    /**
     * Group and channel names appear in the system notification settings; the ids are the keys
     * both createChannel and deleteChannel use.
     */
    private static final String GROUP_NAME = "推送消息";
    private static final String CHANNEL_NAME = "标准推送消息";
    private static final String CHANNEL_DESCRIPTION = "标准推送消息";
    private static final String GROUP_ID = "GPUSH_GROUP_ID";
    private static final String CHANNEL_ID = "GPUSH_CHANNEL_ID";

    private Context mContext;

    @Override
    public void registerPush(final Context context) {
        // Stored before the process check; unregisterPush only tests this field for null.
        this.mContext = context;
        // Only the main process registers; other processes return before the credential check.
        if (!SystemUtil.isMainProcess(context)) {
            return;
        }
        // All three values must be non-empty or this throws, though only the key and secret are
        // passed to PushManager.
        if (TextUtils.isEmpty(mAppId) ||
            TextUtils.isEmpty(mAppKey) ||
            TextUtils.isEmpty(mAppSecret)) {
            throw new IllegalArgumentException(
                "Please check your project has GPUSH_OPPO_APP_ID and GPUSH_OPPO_APP_KEY and GPUSH_OPPO_APP_SECRET meta-data flag");
        }
        if (PushManager.isSupportPush(context)) {
            PushManager.getInstance().register(context, mAppKey, mAppSecret, new PushAdapter() {
                @Override
                public void onRegister(int responseCode, String registerId) {
                    // Code 0 means success; for any other code registerId is logged as the
                    // message.
                    if (responseCode == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            createChannel(context);
                        }
                        Logger.d(TAG, "Registration_ID: " + registerId);
                        GPushCommand commandResult = new GPushCommand();
                        commandResult.setResultCode(0);
                        // The command carries result code 0, command type 1 and a one-element list
                        // holding the registration id.
                        commandResult.setCommandArguments(Collections.singletonList(registerId));
                        commandResult.setPushChannel(PushChannel.OPPO);
                        commandResult.setCommandType(1);
                        // Dispatch uses mContext, the Context stored by the latest registerPush
                        // call, while channel work uses the captured context parameter.
                        PushCommandDispatcher.dispatch(mContext, commandResult);
                        PushManager.getInstance().resumePush();
                    } else {
                        Logger.d(TAG, "register failed, code = " + responseCode + ", msg=" + registerId);
                    }
                }

                @Override
                public void onUnRegister(int responseCode) {
                    if (responseCode == 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            deleteChannel(context);
                        }
                        PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.OPPO);
                    } else {
                        Logger.d(TAG, "unRegister failed, code = " + responseCode);
                    }
                }
            });
        } else {
            Logger.e(TAG, "not support oppo push");
        }
    }

    @Override
    public void unregisterPush() {
        // Without an earlier registerPush call this does nothing; the outcome arrives in
        // onUnRegister of the adapter passed to register.
        if (mContext != null) {
            PushManager.getInstance().unRegister();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(Context context) {

        // The group is created before the channel that names GROUP_ID through setGroup.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知渠道组的id、名称
        NotificationChannelGroup group = new NotificationChannelGroup(GROUP_ID, GROUP_NAME);
        // 同样一个组id，创建多次也只会创建一次，所以多次逻辑走到这里也不会创建过多的组
        notificationManager.createNotificationChannelGroup(group);


        // 通知渠道的id、名称、描述、重要等级
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(CHANNEL_DESCRIPTION);
        // 同样一个渠道id，创建多次也只会创建一次，所以多次逻辑走到这里也不会创建过多的渠道
        // 绑定group
        channel.setGroup(GROUP_ID);
        notificationManager.createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void deleteChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Deleting a group also removes the channels that belong to it; the channel is then
        // deleted by id as well.
        notificationManager.deleteNotificationChannelGroup(GROUP_ID);
        notificationManager.deleteNotificationChannel(CHANNEL_ID);
    }
}
