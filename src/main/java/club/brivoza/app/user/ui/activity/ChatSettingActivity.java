/*
 * Lets the user view and change who may send them private chats and who may start an audio/video
 * call with them, plus two on/off switches tied to those settings. initData loads the option
 * config, queries the server's current privacy items, and maps each item's stored value to an
 * option label, list index and config entry, keeping the item ids for later updates. Clicking
 * either row shows a list dialog built from the cached config and sends the chosen value through
 * updateChatPrivacy or updateAvChatPrivacy. Each switch resends its row's current value with the
 * new checked state. A call selection is saved before it changes, so a failed update can restore
 * it.
 */
package club.brivoza.app.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigTemplateVO;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.SGetPrivacyItemVO;
import club.brivoza.app.usercenter.model.result.SPrivacyChatVO;
import club.brivoza.app.utils.DialogUtils;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.kyleduo.switchbutton.SwitchButton;
import com.orhanobut.hawk.Hawk;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

/**
 * Activity：私聊与连麦设置
 */
public class ChatSettingActivity extends AppBaseActivity {

    /**
     * Its checked state is sent as the on flag of every private-chat update; toggling it resends
     * chatPrivacyValue under wishChatId.
     */
    SwitchButton chatOpenSwitch;
    /**
     * Its checked state is sent as the on flag of every call update; toggling it resends
     * avChatPrivacyValue under vestAvChatId.
     */
    SwitchButton vestOpenSwitch;
    LinearLayout chatSettingLayout;
    LinearLayout callSettingLayout;

    TextView chatNameText;
    TextView wishChatNameText;
    TextView chatSettingText;
    TextView callSettingText;
    TextView avChatNameText;
    ImageView chatNameRedDot;

    /**
     * Server values of the current options, matched against the value field of config entries;
     * null until the query matches one or the user picks one.
     */
    String chatPrivacyValue;
    String avChatPrivacyValue;

    SConfigTemplateVO chatPrivacyItem;
    SConfigTemplateVO avChatPrivacyItem;
    /**
     * Passed to the dialogs as the preselected row; both start at 0, so the first option is marked
     * until a server value is matched.
     */
    int chatPrivacyIndex = 0;
    int avChatPrivacyIndex = 0;

    /**
     * Ids of the "chat" and "wishChat" items from the query; both stay 0 if the query does not
     * return those items.
     */
    int chatPrivacyId;
    int wishChatId;
    /**
     * Ids of the "avChat" and "vestAvChat" items, stored as strings; they stay null until the
     * query returns them, and updateAvChatPrivacy does nothing for a null id.
     */
    private String avChatId;
    private String vestAvChatId;
    /**
     * Snapshot of the call selection taken just before a new pick is applied; onFailed in
     * updateAvChatPrivacy copies it back.
     */
    private String lastCallSettingText;
    private int lastAvChatPrivacyIndex;
    private String lastAvChatPrivacyValue;
    private SConfigTemplateVO lastAvChatPrivacyItem;

    /**
     * Intent extra key under which the chosen private-chat label is returned through setResult.
     */
    public static final String PRIVATE_CHAT_SETTING = "private_chat";

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_chat_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // initListener and initData use these fields without null checks.
        chatOpenSwitch = (SwitchButton) findViewById(R.id.sb_chat_open);
        chatSettingLayout = (LinearLayout) findViewById(R.id.ll_chat_setting);
        callSettingLayout = (LinearLayout) findViewById(R.id.ll_chat_setting_call);
        avChatNameText = (TextView) findViewById(R.id.tv_av_chat_name);
        vestOpenSwitch = (SwitchButton) findViewById(R.id.sw_vest_open);
        callSettingText = (TextView) findViewById(R.id.tv_chat_setting_call);
        chatNameText = (TextView) findViewById(R.id.tv_chat_name);
        wishChatNameText = (TextView) findViewById(R.id.tv_chat_open_name);
        chatSettingText = (TextView) findViewById(R.id.tv_chat_setting);
        chatNameRedDot = (ImageView) findViewById(R.id.iv_chat_name_red);

        // Hidden at start, and hidden again whenever the chat row is clicked.
        chatNameRedDot.setVisibility(View.GONE);

    }

    @Override
    protected void initListener() {

        chatSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Options come from the config cached in Hawk, not the object loaded in initData;
                // with nothing cached the click does nothing.
                SConfigVO configVO = Hawk.get("SPKeys_SP_CONFIG_3700");
                if (configVO != null) {
                    chatNameRedDot.setVisibility(View.GONE);
                    // Rows are option keys in config order plus a trailing cancel entry, so row i
                    // matches chatPrivacySetting index i for every i below the list size.
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < configVO.chatPrivacySetting.size(); i++) {
                        list.add(configVO.chatPrivacySetting.get(i).key);
                    }
                    list.add("取消");
                    // chatPrivacyIndex preselects the current option.
                    DialogUtils.showListDialog(mActivity, "允许用户私聊我", null, list, 1,
                            chatPrivacyIndex, new Consumer<String>() {
                                @Override
                                public void accept(String fitterStr) throws Exception {
                                    // Picking cancel changes nothing and sets no result.
                                    if (fitterStr.equals("取消")) return;
                                    if (!fitterStr.equals("取消")) {
                                        chatSettingText.setText(fitterStr);
                                        // Maps the label back to its entry; the first entry with
                                        // an equal key wins. The label is shown before this
                                        // search, so if no key matches, the text changes but no
                                        // request is sent.
                                        for (int i = 0; i < configVO.chatPrivacySetting.size(); i++) {
                                            if (fitterStr.equals(configVO.chatPrivacySetting.get(i).key)) {
                                                chatPrivacyIndex = i;
                                                chatPrivacyItem = configVO.chatPrivacySetting.get(i);
                                                chatPrivacyValue = chatPrivacyItem.value;
                                                updateChatPrivacy(chatPrivacyId, chatPrivacyValue);
                                                break;
                                            }
                                        }
                                    }
                                    // Hides the switch row when the chosen label is "所有人";
                                    // initData makes the same choice by comparing the stored value
                                    // with "all".
                                    if (fitterStr.equals("所有人")) {
                                        findViewById(R.id.lay_switch_chat).setVisibility(View.GONE);
                                    } else {
                                        findViewById(R.id.lay_switch_chat).setVisibility(View.VISIBLE);
                                    }
                                    // The result carries the label, not the server value, and is
                                    // set before the update request finishes; a later pick
                                    // replaces it.
                                    Intent intent = new Intent();
                                    intent.putExtra(PRIVATE_CHAT_SETTING, fitterStr);
                                    setResult(RESULT_OK, intent);
                                }
                            });
                }
            }
        });

        callSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SConfigVO configVO = Hawk.get("SPKeys_SP_CONFIG_3700");
                if (configVO != null) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < configVO.avChatPrivacySetting.size(); i++) {
                        list.add(configVO.avChatPrivacySetting.get(i).key);
                    }
                    list.add("取消");
                    // Shown with no title, with avChatPrivacyIndex preselected.
                    DialogUtils.showListDialog(mActivity, null, null, list, 1,
                            avChatPrivacyIndex, new Consumer<String>() {
                                @Override
                                public void accept(String fitterStr) throws Exception {
                                    if (!fitterStr.equals("取消")) {
                                        // Text, index, value and entry are saved before anything
                                        // changes, so a failed update for avChatId can put all
                                        // four back.
                                        lastCallSettingText = callSettingText.getText().toString();
                                        lastAvChatPrivacyIndex = avChatPrivacyIndex;
                                        lastAvChatPrivacyValue = avChatPrivacyValue;
                                        lastAvChatPrivacyItem = avChatPrivacyItem;
                                        callSettingText.setText(fitterStr);
                                        // Same key-to-entry lookup as the chat row; the request
                                        // goes out under avChatId, and returns at once if that id
                                        // is still null.
                                        for (int i = 0; i < configVO.avChatPrivacySetting.size(); i++) {
                                            if (fitterStr.equals(configVO.avChatPrivacySetting.get(i).key)) {
                                                avChatPrivacyIndex = i;
                                                avChatPrivacyItem = configVO.avChatPrivacySetting.get(i);
                                                avChatPrivacyValue = avChatPrivacyItem.value;
                                                updateAvChatPrivacy(avChatId, avChatPrivacyValue);
                                                break;
                                            }
                                        }
                                    }
                                }
                            });
                }
            }
        });


        // initData sets both switches with setCheckedNoEvent, so these listeners fire only on
        // later changes, not while loading.
        vestOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new checked state is not passed here; updateAvChatPrivacy reads it from
                // vestOpenSwitch.
                updateAvChatPrivacy(vestAvChatId, avChatPrivacyValue);
            }
        });
        chatOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // wishChatId is an int, so unlike the call path there is no null check; before the
                // query returns it is sent as 0.
                updateChatPrivacy(wishChatId, chatPrivacyValue);
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitle("私聊与连麦");
        }

        // Cleared in onFinish of the settings request, or directly when the config fails to load
        // or is null.
        showProgress();
        // The privacy query runs only after the config loads, because the chat mapping below uses
        // the configVO passed in here.
        ConfigComponent.getConfigController().loadConfig(new club.brivoza.app.config.ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO configVO) {
                if (configVO != null) {
                    UserModule.sharedController().queryChatPrivacy(new ApiCallback<SPrivacyChatVO>() {
                        @Override
                        public void onSuccess(SPrivacyChatVO vo) {
                            super.onSuccess(vo);

                            if (vo != null) {
                                // Items are handled by type, compared case-insensitively; items of
                                // any other type are skipped.
                                if (vo.getChatPrivacy() != null && vo.getChatPrivacy().list != null) {
                                    for (SGetPrivacyItemVO item : vo.getChatPrivacy().list) {
                                        if ("chat".equalsIgnoreCase(item.type)) {
                                            chatPrivacyId = item.id;
                                            if (!TextUtils.isEmpty(item.name))
                                                chatNameText.setText(item.name);

                                            // The loop does not break, so if several entries share
                                            // the value the last one wins; with no match, the
                                            // value, label and index keep their earlier state.
                                            for (int i = 0; i < configVO.chatPrivacySetting.size(); i++) {
                                                if (item.chatPrivacy.equals(configVO.chatPrivacySetting.get(i).value)) {
                                                    chatPrivacyValue = item.chatPrivacy;
                                                    chatSettingText.setText(configVO.chatPrivacySetting.get(i).key);
                                                    chatPrivacyIndex = i;
                                                    chatPrivacyItem = configVO.chatPrivacySetting.get(i);
                                                }
                                            }
                                            // Example: stored value "all" hides the switch row;
                                            // any other value, or null when nothing matched, shows
                                            // it.
                                            if ("all".equals(chatPrivacyValue)) {
                                                findViewById(R.id.lay_switch_chat).setVisibility(View.GONE);
                                            } else {
                                                findViewById(R.id.lay_switch_chat).setVisibility(View.VISIBLE);
                                            }
                                        } else if ("wishChat".equalsIgnoreCase(item.type)) {
                                            wishChatId = item.id;
                                            if (!TextUtils.isEmpty(item.name))
                                                wishChatNameText.setText(item.name);
                                            // Sets the switch without firing its listener, so
                                            // loading sends no update.
                                            chatOpenSwitch.setCheckedNoEvent(item.on);
                                        }
                                    }
                                }
                                if (vo.getAvChatPrivacy() != null && vo.getAvChatPrivacy().list != null) {
                                    for (SGetPrivacyItemVO item : vo.getAvChatPrivacy().list) {
                                        if ("avChat".equalsIgnoreCase(item.type)) {
                                            avChatId = String.valueOf(item.id);
                                            if (!TextUtils.isEmpty(item.name))
                                                avChatNameText.setText(item.name);
                                            // This mapping uses the Hawk-cached config rather than
                                            // configVO, and is skipped when the item value is
                                            // empty or nothing is cached.
                                            if (!TextUtils.isEmpty(item.avChatPrivacy)) {
                                                SConfigVO config = Hawk.get("SPKeys_SP_CONFIG_3700");
                                                if (config != null) {
                                                    for (int i = 0; i < config.avChatPrivacySetting.size(); i++) {
                                                        if (item.avChatPrivacy.equals(config.avChatPrivacySetting.get(i).value)) {
                                                            avChatPrivacyValue = item.avChatPrivacy;
                                                            callSettingText.setText(config.avChatPrivacySetting.get(i).key);

                                                            // The vest row follows the matched value: "close"
                                                            // hides it, anything else shows it.
                                                            setVestLayoutVisible(config.avChatPrivacySetting.get(i).value);

                                                            avChatPrivacyIndex = i;
                                                            avChatPrivacyItem = config.avChatPrivacySetting.get(i);
                                                        }
                                                    }
                                                }
                                            }
                                        } else if ("vestAvChat".equalsIgnoreCase(item.type)) {
                                            vestAvChatId = String.valueOf(item.id);
                                            vestOpenSwitch.setCheckedNoEvent(item.on);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            super.onFailed(status);
                            // Progress is cleared by onFinish, not here.
                            ToastUtils.showShort(status.getMessage());
                        }

                        @Override
                        public void onFinish() {
                            hideProgress();
                        }
                    });
                } else {
                    // No query is made for a null config, so progress must be hidden here.
                    hideProgress();
                }
            }

            @Override
            public void onFailed() {
                hideProgress();
            }
        });
    }

    private void setVestLayoutVisible(String value) {
        // Example: "close" gives GONE; any other string, null included, gives VISIBLE.
        int visible = "close".equals(value) ? View.GONE : View.VISIBLE;
        View view = mRootView.findViewById(R.id.lay_switch_vist);
        view.setVisibility(visible);
        // Reports the visibility change to the GrowingIO agent.
        VdsAgent.onSetViewVisibility(view, visible);
    }

    /**
     * Both the chat row and the chat switch use this; each request carries the given value
     * together with the switch's current state. On failure only a toast is shown: the label and
     * fields already set by the pick stay as they are.
     */
    private void updateChatPrivacy(int id, String value) {
        showProgress();
        UserModule.sharedController().updateChatPrivacy(id, value, chatOpenSwitch.isChecked(), new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult o) {
                super.onSuccess(o);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
            }

            @Override
            public void onFinish() {
                hideProgress();
            }
        });
    }

    private void updateAvChatPrivacy(String id, String value) {
        // Returns before showing progress, so no spinner is left open for a missing id.
        if (id == null) return;

        showProgress();
        UserModule.sharedController().updateAvChatPrivacy(id, value, vestOpenSwitch.isChecked(), new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult o) {
                super.onSuccess(o);
                // The vest row is updated only after the server accepts the value.
                setVestLayoutVisible(value);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                if (status != null && !TextUtils.isEmpty(status.getMessage()))
                    showToast(status.getMessage());
                // Only a failed row pick is rolled back; a failed switch toggle (vestAvChatId)
                // keeps the selection and the switch where they are.
                if (id.equals(avChatId)) {
                    callSettingText.setText(lastCallSettingText);
                    avChatPrivacyIndex = lastAvChatPrivacyIndex;
                    avChatPrivacyValue = lastAvChatPrivacyValue;
                    avChatPrivacyItem = lastAvChatPrivacyItem;
                }
            }

            @Override
            public void onFinish() {
                // Progress opened at the start of this call is closed here, whether the request
                // succeeded or failed.
                super.onFinish();
                hideProgress();
            }
        });
    }
}
