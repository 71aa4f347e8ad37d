/*
 * Turns a launch Intent carrying a JSON push message into an OriginalPushMessage, stamps it with
 * the OPPO channel and message type 3, and hands it to PushMessageDispatcher; onCreate does this
 * once and then finishes, so the activity shows no UI.
 */
package com.growingio.android.sdk.gpush.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;

/**
 * This activity handle when push message is clicked.
 *
 */
public class OppoNotificationActivity extends Activity {

    private static final String TAG = "OppoNotificationActivity";

    private static final String KEY_PUSH_MESSAGE = "pushMessage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() follows handleIntent whether it dispatched or returned early, so no screen is
        // left open.
        handleIntent();
        finish();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // An Intent without this extra is ignored silently, while an empty or unparseable value is
        // logged and dropped.
        if (intent.hasExtra(KEY_PUSH_MESSAGE)) {
            String pushMessage = intent.getStringExtra(KEY_PUSH_MESSAGE);
            if (TextUtils.isEmpty(pushMessage)) {
                Logger.e(TAG, "onNotificationClicked pushMessage is NULL!");
                return;
            }
            OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(pushMessage);
            if (originalPushMessage == null) {
                Logger.e(TAG, "onNotificationClicked json to OriginalPushMessage ERROR!");
                return;
            }
            originalPushMessage.setPushChannel(PushChannel.OPPO);
            originalPushMessage.setMessageType(3);

            PushMessageDispatcher.dispatch(this, originalPushMessage);
        }
    }
}
