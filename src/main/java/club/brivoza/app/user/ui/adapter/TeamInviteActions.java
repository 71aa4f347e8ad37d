/*
 * Handles taps on the agree and reject buttons of team messages in the system message list, with
 * onApplyClick and onInviteClick as the two entry points. Both map the tapped button to an action
 * code and show a loading indicator. Where a pre-check runs, they ask the server whether the
 * message can still be answered; if it cannot, they show the server's reason and copy the server's
 * operationState into the item. Replies go through replyTeamInvite or replyTeamInviteWithVest. On
 * success these dismiss the loading, store the action code as the item's operationState and
 * refresh that row. Accepting an invitation can first ask whether to join wearing a vest, and a
 * successful accept opens the team chat.
 */
package club.brivoza.app.user.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import club.brivoza.app.R;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.nim.model.entity.TeamInviteReplyVO;
import club.brivoza.app.nim.model.entity.TeamPreReplyInviteVO;
import club.brivoza.app.user.model.entity.SMessageItemVO;
import club.brivoza.app.utils.DialogUtils;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.chad.library.adapter.base.BaseViewHolder;
import com.netease.nim.uikit.api.NimUIKit;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class TeamInviteActions {

    /**
     * The agree button maps to 2 and the reject button to 3; any other view gives 1. Here the
     * pre-check runs for every code, and only afterwards does replyTeamInvite send the reply.
     */
    public static void onApplyClick(final Context context, View view, final SysMsgAdapter adapter, final BaseViewHolder holder, final SMessageItemVO item) {
        final int actionCode;
        switch (view.getId()) {
            case R.id.btn_apply_agree:
                actionCode = 2;
                break;
            case R.id.btn_apply_reject:
                actionCode = 3;
                break;
            default:
                actionCode = 1;
                break;
        }

        LoadingHelper.getInstance().show(context);

        NimComponents.getNimController().getTeamPreReplyInvite(item.id, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleReply((TeamPreReplyInviteVO) o);
            }

            public void handleReply(TeamPreReplyInviteVO result) {
                // A null result dismisses the loading and shows a generic retry toast; a failed
                // call shows the server's message instead.
                if (result != null) {
                    if (result.available) {
                        replyTeamInvite(context,adapter, item.id,actionCode,holder,item);
                    } else {
                        if (!TextUtils.isEmpty(result.desc)) {
                            ToastUtils.showShort(result.desc);
                        }
                        LoadingHelper.getInstance().dismiss(context);

                        // The row is refreshed only when the server's operationState differs from
                        // the local one, and only that row is notified.
                        if (item.operationState != result.operationState) {
                            item.operationState = result.operationState;

                            adapter.notifyItemChanged(holder.getLayoutPosition());
                        }
                    }
                } else {
                    LoadingHelper.getInstance().dismiss(context);
                    ToastUtils.showShort("接口出错，请重试");
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                LoadingHelper.getInstance().dismiss(context);
                ToastUtils.showShort(status.getMessage());
            }
        });
    }

    /**
     * Uses the same button-to-code mapping as onApplyClick, but only agreeing (code 2) runs the
     * pre-check. Reject and any other code reply at once without a vest.
     */
    public static void onInviteClick(final Context context, View view, final SysMsgAdapter adapter, final BaseViewHolder holder, final SMessageItemVO item) {
        final int actionCode;
        switch (view.getId()) {
            case R.id.btn_apply_agree:
                actionCode = 2;
                break;
            case R.id.btn_apply_reject:
                actionCode = 3;
                break;
            default:
                actionCode = 1;
                break;
        }

        LoadingHelper.getInstance().show(context);

        if (actionCode == 2) {
            NimComponents.getNimController().getTeamPreReplyInvite(item.id, new ApiCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleReply((TeamPreReplyInviteVO) o);
                }

                public void handleReply(TeamPreReplyInviteVO result) {
                    if (result != null) {
                        if (result.available) {
                            // When vests are enabled, the loading is dismissed while the user
                            // chooses. The first option replies without a vest and the second with
                            // one. The third option, "取消", matches neither branch, so nothing is
                            // sent.
                            if (result.vestEnable) {
                                LoadingHelper.getInstance().dismiss(context);
                                final ArrayList<String> items = new ArrayList<>();
                                items.add("实名加入");
                                items.add("穿上马甲加入");
                                items.add("取消");

                                DialogUtils.showTitledList(context, "这个群聊开启了马甲功能，是否先穿马甲再进群？\n（也可以进群后再穿/脱马甲）", items, new Consumer<String>() {
                                    @Override
                                    public void accept(String s) throws Exception {
                                        // Choices are matched by comparing their text with the
                                        // entries of items. Each accepted choice shows the loading
                                        // again before the reply is sent.
                                        if (s.equals(items.get(0))) {
                                            LoadingHelper.getInstance().show(context);

                                            replyTeamInviteWithVest(context,adapter,item.id,actionCode,false,holder,item);
                                        } else if (s.equals(items.get(1))) {
                                            LoadingHelper.getInstance().show(context);

                                            replyTeamInviteWithVest(context,adapter,item.id,actionCode,true,holder,item);
                                        }
                                    }
                                });
                            } else {
                                // With vests disabled, the loading shown earlier stays up until
                                // the reply callback dismisses it.
                                replyTeamInviteWithVest(context,adapter,item.id,actionCode,false,holder,item);
                            }

                        } else {
                            if (!TextUtils.isEmpty(result.desc)) {
                                ToastUtils.showShort(result.desc);
                            }
                            LoadingHelper.getInstance().dismiss(context);

                            if (item.operationState != result.operationState) {
                                item.operationState = result.operationState;

                                adapter.notifyItemChanged(holder.getLayoutPosition());
                            }
                        }
                    } else {
                        LoadingHelper.getInstance().dismiss(context);
                        ToastUtils.showShort("接口出错，请重试");
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    LoadingHelper.getInstance().dismiss(context);
                    ToastUtils.showShort(status.getMessage());
                }
            });
        } else {
            replyTeamInviteWithVest(context,adapter,item.id,actionCode,false,holder,item);
        }
    }

    /**
     * vest is passed straight to the controller's replyTeamInvite. On success, only code 2 shows
     * the joined toast and opens the team session using the returned teamId. Every code is then
     * stored as the item's operationState; for example, a reject stores 3.
     */
    private static void replyTeamInviteWithVest(final Context context, final SysMsgAdapter adapter, String sysId, final int actionCode, Boolean vest, final BaseViewHolder holder, final SMessageItemVO item) {
        NimComponents.getNimController().replyTeamInvite(sysId, actionCode, vest, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleReply((TeamInviteReplyVO) o);
            }

            public void handleReply(TeamInviteReplyVO result) {
                LoadingHelper.getInstance().dismiss(context);

                if (actionCode == 2) {
                    ToastUtils.showShort("加入成功");
                    NimUIKit.startTeamSession(context, result.teamId);
                }

                item.operationState = actionCode;

                // The holder's layout position is read when the reply arrives, so the refreshed
                // row is wherever that holder sits at that moment.
                adapter.notifyItemChanged(holder.getLayoutPosition());
            }

            @Override
            public void onFailed(APIStatus status) {
                LoadingHelper.getInstance().dismiss(context);
                ToastUtils.showShort(status.getMessage());
            }
        });
    }

    /**
     * Sends the reply with a null vest argument. Unlike the vest variant, it never opens a chat
     * and only updates the item's state and row.
     */
    private static void replyTeamInvite(final Context context, final SysMsgAdapter adapter, String sysId, final int actionCode, final BaseViewHolder holder, final SMessageItemVO item) {
        NimComponents.getNimController().replyTeamInvite(sysId, actionCode, (Boolean) null, new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleReply((TeamInviteReplyVO) o);
            }

            public void handleReply(TeamInviteReplyVO result) {
                LoadingHelper.getInstance().dismiss(context);

                item.operationState = actionCode;

                adapter.notifyItemChanged(holder.getLayoutPosition());
            }

            @Override
            public void onFailed(APIStatus status) {
                LoadingHelper.getInstance().dismiss(context);
                ToastUtils.showShort(status.getMessage());
            }
        });
    }
}
