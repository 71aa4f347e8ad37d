package club.brivoza.app.push.umeng;

import android.content.Intent;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.push.PushJumpHandler;

import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushActivity extends UmengNotifyClickActivity {
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");

        try {
            JSONObject jsonObject = new JSONObject(body);
            UMessage msg = new UMessage(jsonObject);

            PushClickHandler pushClickHandler = new PushClickHandler();
            // Only when mAppState is APP_STATE_IS_RUNNING and the message has extras is the click handled in place.
            // Otherwise the message is kept in lastPushMessage and the app is launched.
            if (AppApplicationLike.mAppState == AppApplicationLike.APP_STATE_IS_RUNNING) {
                if (msg.extra != null) {
                    pushClickHandler.dealWithCustomAction(this, msg);
                    // Finish here, since this return skips the finish() call below.
                    finish();
                    return;
                } else {
                    PushJumpHandler.lastPushMessage = msg;
                    pushClickHandler.launchApp(this, msg);
                }
            } else {

                PushJumpHandler.lastPushMessage = msg;
                pushClickHandler.launchApp(this, msg);

            }

        } catch (JSONException e) {
            e.printStackTrace();
            // If the body is not valid JSON, fall back to the welcome screen.
            WelcomeActivity.newInstance(MiPushActivity.this);
        }

        // Reached after launching the app and after a parse error.
        finish();
    }
}
