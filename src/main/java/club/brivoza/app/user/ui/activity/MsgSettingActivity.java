/*
 * Builds a notification settings screen with two groups of switches: message settings fetched from
 * the server, and local sound and vibration toggles. The server items arrive asynchronously and go
 * into one container, while the local toggles are built at once and go into a second container.
 * Both local toggles share one PushSettingEntity loaded from Hawk and one NIM status bar config.
 * Each change writes the same flag into both objects, applies it to the NIM client and the Umeng
 * push agent, and saves both stores again. initData relies on the containers that initView looks
 * up.
 */
package club.brivoza.app.user.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.push.model.PushSettingEntity;
import club.brivoza.app.ui.view.UserSwitchItem;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.MessageSettingItem;
import club.brivoza.app.user.model.result.MsgSettingListResult;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.obvatra.nim.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.orhanobut.hawk.Hawk;
import com.umeng.message.PushAgent;

public class MsgSettingActivity extends AppBaseActivity {
    /**
     * Receives one UserSwitchItem per server-side setting, but only after the fetch succeeds.
     */
    LinearLayout switchListView;
    /**
     * Holds only the two locally stored toggles, sound first and vibration second.
     */
    LinearLayout openSwitchListView;
    ScrollView scrollView;
    /**
     * Stored under the Hawk key "_SP_PUSHSETTING"; it is read in initData and written back on
     * every toggle change.
     */
    PushSettingEntity pushSetting;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_msg_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        switchListView = (LinearLayout) findViewById(R.id.ll_switch_list);
        openSwitchListView = (LinearLayout) findViewById(R.id.ll_switch_list_open);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.btn_msg_setting_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                UserModule.sharedFlow().openBackgroundTips(getActivity());
            }
        });

    }


    @Override
    protected void initData(Bundle bundle) {
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("通知推送设置");
        }

        // The progress shown here is hidden in onFinish rather than onSuccess, so it clears
        // whether the fetch succeeds or fails.
        showProgress();
        UserModule.sharedController().getMsgSettings(new ApiCallback<MsgSettingListResult>() {
            @Override
            public void onSuccess(MsgSettingListResult result) {
                super.onSuccess(result);
                // The result is iterated directly, so it is itself the collection of items; views
                // are appended in the order the server returns them.
                for (MessageSettingItem item : result) {
                    UserSwitchItem itemView = new UserSwitchItem(getActivity());
                    itemView.bind(item);
                    switchListView.addView(itemView);
                }
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                // A failed fetch leaves the server list empty and adds no handling beyond the base
                // callback.
                super.onFailed(apiStatus);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });

        // The fetch above is asynchronous, so these local toggles are built and shown before the
        // server items appear; an empty store falls back to a new entity with its default flags.
        pushSetting = Hawk.get("_SP_PUSHSETTING");
        if (pushSetting == null) {
            pushSetting = new PushSettingEntity();
        }

        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = new StatusBarNotificationConfig();
        }
        // Copied into a final local so that both listeners capture the same instance; a sound
        // change therefore keeps the current vibrate flag, and vice versa.
        final StatusBarNotificationConfig notificationConfig = statusBarNotificationConfig;
        UserSwitchItem soundSwitch = new UserSwitchItem(getActivity());
        // The initial checked state comes from the stored entity, not from the NIM config, so the
        // two can differ until the first toggle.
        soundSwitch.setSwitch("声音", pushSetting.appOpenRing, new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                notificationConfig.ring = isChecked;
                pushSetting.appOpenRing = isChecked;
                if (isChecked) {
                    PushAgent.getInstance(getActivity()).setNotificationPlaySound(1);
                } else {
                    PushAgent.getInstance(getActivity()).setNotificationPlaySound(2);
                }
                // All three writes run on every change, which keeps the NIM config, the live NIM
                // client and the Hawk entity in step.
                UserPreferences.setStatusConfig(notificationConfig);
                NIMClient.updateStatusBarNotificationConfig(notificationConfig);
                Hawk.put("_SP_PUSHSETTING", pushSetting);
            }
        });
        UserSwitchItem vibrateSwitch = new UserSwitchItem(getActivity());
        vibrateSwitch.setSwitch("震动", pushSetting.appOpenVibrate, new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                // Mirrors the sound listener, but for the vibrate flag of both objects.
                notificationConfig.vibrate = isChecked;
                pushSetting.appOpenVibrate = isChecked;
                if (isChecked) {
                    PushAgent.getInstance(getActivity()).setNotificationPlayVibrate(1);
                } else {
                    PushAgent.getInstance(getActivity()).setNotificationPlayVibrate(2);
                }
                UserPreferences.setStatusConfig(notificationConfig);
                NIMClient.updateStatusBarNotificationConfig(notificationConfig);
                Hawk.put("_SP_PUSHSETTING", pushSetting);
            }
        });
        openSwitchListView.addView(soundSwitch);
        openSwitchListView.addView(vibrateSwitch);
    }


}
