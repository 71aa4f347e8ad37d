package com.netease.nim.uikit.business.session.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.constant.Extras;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

/** A chat screen: its title, the app's title-bar buttons and the chat fragment, for a P2P or a team session. */
public abstract class BaseMessageActivity extends UI {
    /** True while a chat screen is in front. */
    public static boolean isStart;

    protected String sessionId;
    protected MessageFragment messageFragment;

    protected abstract SessionTypeEnum getSessionType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        sessionId = getIntent().getStringExtra(Extras.EXTRA_ACCOUNT);
        TextView title = findViewById(R.id.message_title);
        title.setText(UserInfoHelper.getUserTitleName(sessionId, getSessionType()));
        // The name may not be cached yet: the title follows once the team or the user is fetched.
        if (getSessionType() == SessionTypeEnum.Team) {
            NIMClient.getService(TeamService.class).queryTeam(sessionId).setCallback(new RequestCallbackWrapper<Team>() {
                @Override
                public void onResult(int code, Team team, Throwable exception) {
                    title.setText(UserInfoHelper.getUserTitleName(sessionId, getSessionType()));
                }
            });
        } else {
            NimUIKit.getUserInfoProvider().getUserInfoAsync(sessionId,
                    (success, user, code) -> title.setText(UserInfoHelper.getUserTitleName(sessionId, getSessionType())));
        }
        findViewById(R.id.message_back).setOnClickListener(v -> onBackPressed());
        SessionCustomization customization = getSessionType() == SessionTypeEnum.Team
                ? NimUIKitImpl.getCommonTeamSessionCustomization() : NimUIKitImpl.getCommonP2PSessionCustomization();
        if (customization != null && customization.buttons != null) {
            for (SessionCustomization.OptionsButton button : customization.buttons) {
                TextView view = new TextView(this);
                view.setText(button.textId);
                view.setTextColor(title.getCurrentTextColor());
                view.setPadding(24, 0, 24, 0);
                view.setOnClickListener(v -> button.onClick(this, v, sessionId));
                ((ViewGroup) title.getParent()).addView(view);
            }
        }
        messageFragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString(Extras.EXTRA_ACCOUNT, sessionId);
        args.putSerializable(Extras.EXTRA_TYPE, getSessionType());
        args.putSerializable(Extras.EXTRA_ANCHOR, getIntent().getSerializableExtra(Extras.EXTRA_ANCHOR));
        args.putInt(Extras.EXTRA_SOURCE, getIntent().getIntExtra(Extras.EXTRA_SOURCE, 0));
        messageFragment.setArguments(args);
        switchContent(R.id.message_fragment_container, messageFragment);
    }

    public MessageFragment getMessageFragment() {
        return messageFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStart = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isStart = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (messageFragment != null) messageFragment.onActivityResult(requestCode, resultCode, data);
    }

    /** The account was signed out elsewhere: say so, and leave through the app once the user agrees. */
    public void showLogoutDialog() {
        if (isDestroyedCompatible()) return;
        new AlertDialog.Builder(this)
                .setMessage(R.string.nim_kicked_out)
                .setCancelable(false)
                .setPositiveButton(R.string.nim_ok, (d, w) -> NimUIKit.getSugarAppProvider().logoutDialogOK(this))
                .show();
    }
}
