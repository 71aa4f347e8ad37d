/*
 * Static handlers behind session popup-menu actions that toggle message reminders and route
 * blacklist actions. popupActionNotifyClick stops early when offline. For a one-to-one session it
 * flips the friend notify flag it reads from FriendService, and for a team session it sets the
 * team notify mode from the menu item's own isNotify value. Both paths report the result later
 * through toasts. handleP2PBlack works out add or remove from the item title, asks for
 * confirmation only when adding, and hands the decision to the caller's callback, while
 * handleTeamBlack only forwards to exitAliasSession; no state is kept between calls.
 */
package com.obvatra.nim.session.sugar;

import android.widget.Toast;

import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.R;
import com.obvatra.nim.session.SessionHelper;
import com.netease.nim.uikit.common.ui.popupmenu.PopupMenuItem;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;

import io.reactivex.functions.Consumer;

public class SugarSessionHelper {

    /**
     * 开启、关闭消息提醒
     */
    public static void popupActionNotifyClick(PopupMenuItem item) {
        // The check runs before any SDK call, so nothing is requested while offline; the toast
        // uses the shared network-unavailable string.
        if (!NetworkUtil.isNetAvailable(item.getContext())) {
            Toast toast = Toast.makeText(item.getContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            return;
        }
        if (item.getSessionTypeEnum() == SessionTypeEnum.P2P) {

            // The current per-friend flag is read before it is written, and the final copy tells
            // the callback which way the toggle went: true here means false is written and the
            // "turned off" toast follows.
            final boolean isNotify = NIMClient.getService(FriendService.class).isNeedMessageNotify(item.getSessionId());
            NIMClient.getService(FriendService.class).setMessageNotify(item.getSessionId(), !isNotify).setCallback(new RequestCallback<Void>() {

                @Override
                public void onSuccess(Void param) {
                    // isNotify still holds the value from before the change, so false here means
                    // reminders were just turned on.
                    if (!isNotify) {
                        Toast toast = Toast.makeText(item.getContext(), "开启消息提醒成功", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    } else {
                        Toast toast = Toast.makeText(item.getContext(), "关闭消息提醒成功", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                }

                @Override
                public void onFailed(int code) {
                    // A timeout is shown as a network problem; any other code is shown raw, for
                    // example "on failed:" followed by the number.
                    if (code == ResponseCode.RES_ETIMEOUT) {
                        Toast toast = Toast.makeText(item.getContext(), R.string.network_is_not_available, Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    } else {
                        Toast toast = Toast.makeText(item.getContext(), "on failed:" + code, Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                }
            });

        } else if (item.getSessionTypeEnum() == SessionTypeEnum.Team) {

            // Unlike the P2P branch, the current state comes from the menu item and not the SDK:
            // an item marked as notifying is switched to Mute, anything else to All.
            TeamMessageNotifyTypeEnum mode = item.isNotify() ? TeamMessageNotifyTypeEnum.Mute : TeamMessageNotifyTypeEnum.All;
            NIMClient.getService(TeamService.class).muteTeam(item.getSessionId(), mode).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    // The item's flag is read again when the callback runs; nothing here changes
                    // it, so it still gives the state before the request, and false means
                    // reminders were just enabled.
                    if (!item.isNotify()) {
                        Toast toast = Toast.makeText(item.getContext(), "开启消息提醒成功", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    } else {
                        Toast toast = Toast.makeText(item.getContext(), "关闭消息提醒成功", Toast.LENGTH_SHORT);
                        toast.show();
                        VdsAgent.showToast(toast);
                    }
                }

                @Override
                public void onFailed(int code) {
                    // Every failure code, timeouts included, is shown as the user no longer being
                    // in the team.
                    Toast toast = Toast.makeText(item.getContext(), "你已不在群里", Toast.LENGTH_SHORT);
                    toast.show();
                    VdsAgent.showToast(toast);
                }

                @Override
                public void onException(Throwable exception) {
                }
            });
        }
    }


    /**
     * 黑名单处理
     */
    public static void handleP2PBlack(final PopupMenuItem item, final SessionHelper.ISessionHelperCallback mISessionHelperCallback) {
        // The direction comes from the menu title text: a title containing the "add" word means
        // adding to the blacklist, and any other title means removing.
        final boolean add = item.getTitle().contains("加入");
        if (add) {
            // Adding is confirmed first because it hides each user's posts and wishes from the
            // other; removal goes straight to the callback.
            DialogUtils.showConfirmDialog(item.getContext(), "提示", "你们将无法看见对方和对方的显摆、愿望，确定吗？", "确定", "取消", new Consumer<EnumConfirmDialogButton>() {
                @Override
                public void accept(EnumConfirmDialogButton button) throws Exception {
                    switch (button) {
                        // Only the MIDDLE button triggers the callback; any other button does
                        // nothing.
                        case MIDDLE:
                            mISessionHelperCallback.onUserBlack(add, item);
                            break;
                    }
                }
            });
        } else {
            mISessionHelperCallback.onUserBlack(add, item);
        }
    }

    /**
     * 群聊黑名单处理
     */
    public static void handleTeamBlack(final PopupMenuItem item, final SessionHelper.ISessionHelperCallback mISessionHelperCallback) {
        // Team blacklisting is left entirely to exitAliasSession, which receives the same item.
        mISessionHelperCallback.exitAliasSession(item);
    }
}
