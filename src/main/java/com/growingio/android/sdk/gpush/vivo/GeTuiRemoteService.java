/*
 * Runs vivo PushClient calls on request: each start Intent names an action in its type extra,
 * registerPush initializes the client and turns push on when the device supports it, and
 * unregisterPush turns push off. Results are only logged through the listeners, and the service
 * cannot be bound because onBind returns null.
 */
package com.growingio.android.sdk.gpush.vivo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.growingio.android.sdk.common.log.Logger;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

/**
 * 调用vivo推送接口的服务
 *
 */
public class GeTuiRemoteService extends Service {

    public static final String TAG = "GeTuiRemoteService";

    public static final String TYPE = "type";
    public static final String REGISTER_PUSH = "registerPush";
    public static final String UNREGISTER_PUSH= "unregisterPush";

    public GeTuiRemoteService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null Intent, a missing type or an unknown type goes straight to stopSelf without any
        // PushClient call.
        String type = intent == null ? null : intent.getStringExtra(TYPE);
        if (type != null) {
            switch (type) {
                case REGISTER_PUSH:
                    PushClient pushClient = PushClient.getInstance(this);
                    boolean isSupport = pushClient.isSupport();
                    // On an unsupported device neither initialize nor turnOnPush is called, and
                    // only an error is logged.
                    if (isSupport) {
                        pushClient.initialize();
                        pushClient.turnOnPush(new IPushActionListener() {
                            @Override
                            public void onStateChanged(int i) {
                                Log.d(TAG, "remote service: registerPush onStateChanged: " + i);
                            }
                        });
                    } else {
                        Log.e(TAG, "remote service: not support vivo push");
                    }
                    break;
                case UNREGISTER_PUSH:
                    PushClient.getInstance(this).turnOffPush(new IPushActionListener() {
                        @Override
                        public void onStateChanged(int i) {
                            Logger.d(TAG, "remote service: unregisterPush onStateChanged: " + i);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        // Each request is handed to PushClient above, so the service stops once it has none left.
        stopSelf(startId);
        // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
        // new start requests are pending.
        return START_NOT_STICKY;
    }
}
