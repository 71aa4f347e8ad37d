/*
 * Handles the candy entry in the chat input panel. A muted user sees only the mute text; otherwise
 * the app provider opens the sugar payment. In one-to-one chats the recipient is the session
 * account itself. In other sessions the recipient is the other member from the vest info for this
 * account, and nothing opens if that info or that member is missing.
 */
package com.obvatra.nim.session.action;

import com.ch.base.BaseConfig;
import com.ch.base.utils.ToastUtils;
import com.obvatra.nim.R;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.GroupUserVO;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class CandyAction extends BaseAction {

    public CandyAction() {
        super(R.drawable.message_plus_candy_selector, R.string.input_panel_candy);
    }

    @Override
    public void onClick() {

        if (NimUIKit.getSugarAppProvider().isMute()) {
            ToastUtils.showShort(NimUIKit.getSugarAppProvider().muteStr());
        } else if (NimUIKit.getSugarAppProvider() != null) {
            if (getSessionType().equals(SessionTypeEnum.P2P)) {
                String name = UserInfoHelper.getUserDisplayName(getAccount());
                // Passes the account as both the session id and the recipient id, with the
                // greeting type taken from the container's proxy.
                NimUIKit.getSugarAppProvider().showSugarPay(getActivity(), getAccount(), getAccount(), name, 2, getContainer().proxy.getGreetType());
            } else {
                GroupItemVO vestInfo = NimUIKit.getSugarAppProvider().getVestInfo(getAccount());
                if (vestInfo != null) {
                    GroupUserVO vestUserInfo = vestInfo.getOtherUser(BaseConfig.uid);
                    if (vestUserInfo != null) {
                        String name = vestUserInfo.getShowName();
                        // The greeting type is fixed at 0 here, unlike on the one-to-one path.
                        NimUIKit.getSugarAppProvider().showSugarPay(getActivity(), getAccount(), vestUserInfo.id,
                                name, 2, 0);
                    }
                }
            }
        }
    }

    @Override
    public boolean onLongClick() {
        // Returning false leaves the long press unhandled.
        return false;
    }
}
