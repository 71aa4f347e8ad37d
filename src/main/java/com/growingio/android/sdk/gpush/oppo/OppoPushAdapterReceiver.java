/*
 * Serves as the OPPO PushService and, when the class com.igexin.sdk.OppoPushService exists, also
 * starts that service with each start Intent before passing the same Intent to the base class; the
 * processMessage overloads delegate to PushService and add a debug log.
 */
package com.growingio.android.sdk.gpush.oppo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.coloros.mcssdk.mode.SptDataMessage;
import com.growingio.android.sdk.common.utils.ClassExistHelper;

/**
 * oppo推送服务，存在个推的OppoPushService时一并启动
 *
 */
public class OppoPushAdapterReceiver extends PushService {

    private static final String TAG = "OppoPushAdapterReceiver";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The class is looked up on every start; the Intent is retargeted within its own package
        // and any failure is only logged, so the base handling below still runs.
        if (ClassExistHelper.hasClass("com.igexin.sdk.OppoPushService")) {
            try {
                Log.d(TAG, "start com.igexin.sdk.OppoPushService");
                intent.setClassName(intent.getPackage(), "com.igexin.sdk.OppoPushService");
                startService(intent);
            } catch (Throwable e) {
                Log.d(TAG, "something error when start com.igexin.sdk.OppoPushService");
            }
        }
        // super receives the same Intent object, whose component was rewritten above when the
        // other service exists.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
        Log.d(TAG, "processMessage receive CommandMessage meaasge:" + commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        Log.d(TAG, "processMessage receive AppMessage meaasge:" + appMessage);
    }

    @Override
    public void processMessage(Context context, SptDataMessage sptDataMessage) {
        // This overload alone hands the base class the application context.
        super.processMessage(context.getApplicationContext(), sptDataMessage);
        Log.d(TAG, "processMessage receive SptDataMessage meaasge:" + sptDataMessage);
    }
}
