package club.brivoza.app.push;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import club.brivoza.app.push.umeng.PushClickHandler;
import club.brivoza.app.push.umeng.PushMessageHandler;

import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * UMeng push: registers the device at start, ties it to the user after log-in (alias = user id), and shows
 * pushes as notifications only while the app is in the background.
 */
public class PushUtils {

    private static final String ALIAS_TYPE = "uid";

    public static void registPush(Context context) {
        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setMessageHandler(new PushMessageHandler());
        pushAgent.setNotificationClickHandler(new PushClickHandler());
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i("PushUtils", "push registered: " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e("PushUtils", "push register failed: " + s + " " + s1);
            }
        });
    }

    public static void loginRegistPush() {
        PushAgent.getInstance(BaseApplication.getAppContext()).setAlias(BaseConfig.uid, ALIAS_TYPE,
                (isSuccess, message) -> Log.i("PushUtils", "push alias " + isSuccess + " " + message));
    }

    public static void pushBackground(Activity activity) {
        PushAgent.getInstance(activity).setNotificaitonOnForeground(true);
    }

    public static void pushResume(Activity activity) {
        PushAgent pushAgent = PushAgent.getInstance(activity);
        pushAgent.setNotificaitonOnForeground(false);
        pushAgent.onAppStart();
    }
}
