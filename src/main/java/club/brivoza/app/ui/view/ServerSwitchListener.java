/*
 * Switch listener for a server-backed message setting: it records the change with VdsAgent, then
 * passes the bound MessageSettingItem and the new state to UserSwitchItem.onItemChecked. bind
 * creates a new instance each time, so each bound item has its own listener.
 */
package club.brivoza.app.ui.view;

import android.widget.CompoundButton;

import club.brivoza.app.user.model.entity.MessageSettingItem;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

final class ServerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final UserSwitchItem switchItem;
    private final MessageSettingItem item;

    ServerSwitchListener(UserSwitchItem switchItem, MessageSettingItem item) {
        this.switchItem = switchItem;
        this.item = item;
    }

    @Override
    @Instrumented
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        VdsAgent.onCheckedChanged(this, buttonView, isChecked);
        switchItem.onItemChecked(item, buttonView, isChecked);
    }
}
