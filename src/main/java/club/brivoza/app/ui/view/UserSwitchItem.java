/*
 * Settings row with a name and a switch, bound to a MessageSettingItem. For type "server", the
 * state comes from the item and changes go to UserModule's setMsgSetting. For type "im", the state
 * comes from the saved notification preference, and changes update that preference and NIMClient's
 * notification toggle. A null item hides the row, and setSwitch lets a caller supply the name,
 * state and listener directly.
 */
package club.brivoza.app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.MessageSettingItem;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.kyleduo.switchbutton.SwitchButton;
import com.obvatra.nim.UserPreferences;
import com.netease.nimlib.sdk.NIMClient;

public class UserSwitchItem extends LinearLayout {

    SwitchButton switchButton;

    public UserSwitchItem(Context context) {
        super(context);
        initView(context);
    }

    public UserSwitchItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserSwitchItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_switch_item, this);
        switchButton = findViewById(R.id.sb_switch);
    }

    public void bind(MessageSettingItem item) {
        if (item != null) {
            TextView textView = (TextView) findViewById(R.id.tv_switch_name);
            textView.setText(item.name);
            // Type matching ignores case. For any other type only the name is set, and the switch
            // keeps its earlier state and listener.
            if ("server".equalsIgnoreCase(item.type)) {
                // Sets the state without firing any listener left over from an earlier bind.
                switchButton.setCheckedNoEvent(item.on);

                switchButton.setOnCheckedChangeListener(new ServerSwitchListener(this, item));
            } else if ("im".equalsIgnoreCase(item.type)) {
                switchButton.setCheckedNoEvent(UserPreferences.getNotificationToggle());

                switchButton.setOnCheckedChangeListener(UserSwitchItem::onImToggleChanged);
            }
        } else {
            setVisibility(GONE);
            VdsAgent.onSetViewVisibility(this, GONE);
        }
    }


    /**
     * Sends the new state for item.id to the server.
     */
    final void onItemChecked(final MessageSettingItem item, CompoundButton buttonView, boolean isChecked) {
        // The anonymous ApiCallback overrides nothing, so the response is not handled here.
        UserModule.sharedController().setMsgSetting(item.id, isChecked, new ApiCallback<CommonResult>() {
        });
    }

    /**
     * Saves the choice in local preferences first, then applies it to NIMClient.
     */
    static final void onImToggleChanged(CompoundButton buttonView, boolean isChecked) {
        UserPreferences.setNotificationToggle(isChecked);
        NIMClient.toggleNotification(isChecked);
    }


    /**
     * Bypasses the type handling in bind; the caller's listener receives every later change.
     */
    public void setSwitch(String name, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        TextView textView = (TextView) findViewById(R.id.tv_switch_name);
        textView.setText(name);
        switchButton.setCheckedNoEvent(checked);
        switchButton.setOnCheckedChangeListener(listener);
    }

}
