/*
 * Receives callbacks from the XG push library and turns pass-through text messages into local
 * notifications. The register, unregister, tag, clicked and showed callbacks only log. A text
 * message with non-empty custom content has that content parsed from JSON into a PushMessage. It
 * then sends the MESSAGE_NEW_PUSH local broadcast so listening screens can react. Finally it posts
 * a notification whose tap opens PushActivity with the parsed message and the text.
 */
package club.brivoza.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.push.model.PushMessage;

import com.ch.base.LocalBroadcasts;
import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

/**
 * 自定义消息接收器类--继承XGPushBaseReceiver
 */
public class MessageReceiver extends XGPushBaseReceiver {

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult) {
        Log.e("czh", "MessageReceiver onRegisterResult");
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        Log.e("czh", "MessageReceiver onUnregisterResult");
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        Log.e("czh", "MessageReceiver onSetTagResult");
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        Log.e("czh", "MessageReceiver onDeleteTagResult");
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        Log.e("czh", "MessageReceiver onTextMessage ： " + xgPushTextMessage.toString());
        // Messages without custom content are dropped entirely: no broadcast and no notification
        // is produced, even if title and content are set.
        if (!TextUtils.isEmpty(xgPushTextMessage.getCustomContent())) {
            String content = xgPushTextMessage.getContent();
            String contentTitle = xgPushTextMessage.getTitle();

            PushMessage pushMessage = null;
            try {
                // If the custom content is not valid JSON for PushMessage, the exception is
                // swallowed and pushMessage stays null, so PushActivity receives a null EXTRA_MSG
                // while EXTRA_CONTENT still carries the text.
                pushMessage = new Gson().fromJson(xgPushTextMessage.getCustomContent(), PushMessage.class);
            } catch (Exception e) {
            }

            //发送消息广播
            LocalBroadcasts.sendLocalBroadcast(Constants.Broadcast.MESSAGE_NEW_PUSH);

            Intent mainIntent = new Intent(context, PushActivity.class);
            mainIntent.putExtra("EXTRA_MSG", pushMessage);
            mainIntent.putExtra("EXTRA_CONTENT", content);
            // Request code 0 with FLAG_UPDATE_CURRENT means every message reuses the same
            // PendingIntent and overwrites its extras with this message's data.
            PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // decodeResource returns null when the resource cannot be decoded as a bitmap, so the
            // large icon is set only when decoding succeeded.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.img_logo_push3)
                    .setContentTitle(contentTitle)
                    .setAutoCancel(true)
                    .setContentIntent(mainPendingIntent)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setLights(0x6150A0, 1500, 1500)//设置灯光效果
                    .setTicker(content)
                    .setContentText(content);
            if (bitmap != null) {
                builder.setLargeIcon(bitmap);
            }

            Notification notifyMessage = builder.build();
            // The fixed id 1 makes each new push replace the previous notification instead of
            // adding another one.
            notifyManager.notify(1, notifyMessage);
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult) {
        Log.e("czh", "MessageReceiver onNotifactionClickedResult");
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {
        Log.e("czh", "MessageReceiver onNotifactionShowedResult");
    }
}
