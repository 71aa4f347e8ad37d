/*
 * Opens chat and team screens for the messaging module, either by launching an activity with
 * extras straight away or by first calling the NimRequestApi from NimComponents and launching only
 * when the request succeeds. The network-backed entries (moment private chat, team chat without
 * cached vest info, team creation) show the shared LoadingHelper before the request and dismiss it
 * on every callback branch. Team screens get their input under the keys EXTRA_ID, EXTRA_DATA and
 * EXTRA_TYPE, and those opened for result report back to the calling Activity's onActivityResult.
 */
package club.brivoza.app.nim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import club.brivoza.app.nim.model.EnumTeamMembersType;
import club.brivoza.app.nim.model.entity.ExtraTeamCreateData;
import club.brivoza.app.nim.model.entity.TeamEditInputData;
import club.brivoza.app.nim.model.result.GroupItemResult;
import club.brivoza.app.nim.model.result.MomentChatStateResult;
import club.brivoza.app.nim.ui.activity.GreetRecentContactsActivity;
import club.brivoza.app.nim.ui.activity.MPRedPacketPostActivity;
import club.brivoza.app.nim.ui.activity.TeamAliasDialogActivity;
import club.brivoza.app.nim.ui.activity.TeamCreateActivity;
import club.brivoza.app.nim.ui.activity.TeamDetailActivity;
import club.brivoza.app.nim.ui.activity.TeamEditInputActivity;
import club.brivoza.app.nim.ui.activity.TeamInfoActivity;
import club.brivoza.app.nim.ui.activity.TeamMembersAddActivity;
import club.brivoza.app.nim.ui.activity.TeamMembersListActivity;
import club.brivoza.app.nim.ui.activity.TeamSettingActivity;
import club.brivoza.app.nim.ui.activity.TeamTransformActivity;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.obvatra.nim.app.NimFlow;
import com.obvatra.nim.redpacket.RedPacketCallback;
import com.obvatra.nim.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 该类为nim的所有行为
 * */
public class NimSessionFlow extends NimFlow {

    /** 进入私聊页 */
    public void startPrivateChat(Context context, String account, String name) {
        SessionHelper.startP2PSession(context, account, name);
    }

    /** 进入发红包页 */
    @Override
    public void enterRedPacketPost(Context context, String teamId, SessionTypeEnum sessionType, RedPacketCallback callback){
        // Only the id and session type go into the Intent; the callback is handed over through a
        // static field of MPRedPacketPostActivity, so each call replaces whatever callback an
        // earlier call stored there.
        Intent intent = new Intent(context, MPRedPacketPostActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("EXTRA_SESSION_TYPE", sessionType);
        MPRedPacketPostActivity.callback = callback;
        context.startActivity(intent);
    }

    /**
     * 从动态进入私聊
     * @param context 上下文
     * */
    public void startMomentPrivateChat(Activity context, String state, String targetId, String aliasId, boolean isWhite) {
        // The loading view shown here is dismissed on every outcome below, including both branches
        // of the nested alias-group request.
        LoadingHelper.getInstance().show(context);
        NimComponents.getNimController().getVestMomentUserState(state, targetId, aliasId, new ApiCallback<MomentChatStateResult>() {
            @Override
            public void onSuccess(MomentChatStateResult result) {
                if (null != result) {
                    // State 0 means the vest chat is allowed: the code then asks the server for an
                    // alias group, registers the returned GroupItemResult as vest info under its
                    // sessionId, and opens that id as a team session, so the vest private chat
                    // runs as a team session.
                    if (result.state == 0) {
                        NimComponents.getNimController().setAliasGroup(state, targetId, aliasId, new ApiCallback<GroupItemResult>() {
                            @Override
                            public void onSuccess(GroupItemResult result) {
                                LoadingHelper.getInstance().dismiss(context);
                                // A null alias group only closes the loading view, with no message
                                // and no session.
                                if (result != null) {
                                    NimUIKit.getSugarAppProvider().addVestInfo(result.sessionId, result);
                                    NimUIKit.startTeamSession(context, result.sessionId);
                                }
                            }

                            @Override
                            public void onFailed(APIStatus errApi) {
                                LoadingHelper.getInstance().dismiss(context);
                                ToastUtils.showShort(errApi.getMessage());
                            }
                        });
                    } else {
                        // States 1 to 4 each show their own reason, for example state 2 shows the
                        // message that you have blocked the other user; any other nonzero state
                        // just closes the loading view with no message.
                        LoadingHelper.getInstance().dismiss(context);
                        if (result.state == 1) {
                            ToastUtils.showShort("对方版本过低，不能使用马甲私聊");
                        } else if (result.state == 2) {
                            ToastUtils.showShort("你已拉黑对方，不能使用马甲私聊");
                        } else if (result.state == 3) {
                            ToastUtils.showShort("对方解除了与你的马甲私聊，无法再聊了");
                        } else if (result.state == 4) {
                            ToastUtils.showShort("这是一个匿名马甲，TA关闭了私聊");
                        }
                    }
                } else {
                    // A null state result is treated as a failed entry and asks the user to retry.
                    LoadingHelper.getInstance().dismiss(context);
                    ToastUtils.showShort("进入聊天失败，请重试");
                }
            }

            @Override
            public void onFailed(APIStatus errApi) {
                LoadingHelper.getInstance().dismiss(context);
                // A failed state check goes to showChatPermissionDialog with the caller's isWhite
                // and true, unlike openTeamCreate, which passes null and false.
                NimComponents.getNimController().showChatPermissionDialog(context, errApi, isWhite, true);
            }
        });
    }

    /** 进入群聊 */
    public void startTeamChat(final Context context, final String tId) {
        // A team id that StringUtil.isEmpty rejects does nothing at all, with no loading view and
        // no message.
        if (!StringUtil.isEmpty(tId)) {
            // With vest info already cached for this team the session opens at once; otherwise the
            // info is fetched first and the session opens only if a non-null GroupItemVO comes
            // back.
            if (null == NimUIKit.getSugarAppProvider().getVestInfo(tId)) {
                LoadingHelper.getInstance().show(context);
                NimUIKit.getSugarAppProvider().addVestInfo(tId, new ApiCallback<GroupItemVO>() {
                    @Override
                    public void onSuccess(GroupItemVO result) {
                        LoadingHelper.getInstance().dismiss(context);
                        if (null != result) {
                            NimUIKit.startTeamSession(context, tId);
                        } else {
                            ToastUtils.showShort("进入聊天失败，请重试");
                        }
                    }

                    @Override
                    public void onFailed(APIStatus errApi) {
                        LoadingHelper.getInstance().dismiss(context);
                        ToastUtils.showShort(errApi.getMessage());
                    }
                });
            } else {
                NimUIKit.startTeamSession(context, tId);
            }
        }
    }

    /** 添加群成员 */
    public void openAddMembers(Activity context, String teamId, EnumTeamMembersType type){
        // Both member-picking entries use the request code REQ_TEAM_MEMBERS_ADD; this one names an
        // existing team under EXTRA_ID, while openAddMembersForCreate passes the draft team data
        // under EXTRA_DATA.
        Intent intent = new Intent(context, TeamMembersAddActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        intent.putExtra("EXTRA_TYPE", type);
        context.startActivityForResult(intent, TeamMembersAddActivity.REQ_TEAM_MEMBERS_ADD);
    }

    /** 新建群时选择成员 */
    public void openAddMembersForCreate(Activity context, ExtraTeamCreateData dt, EnumTeamMembersType type){
        Intent intent = new Intent(context, TeamMembersAddActivity.class);
        intent.putExtra("EXTRA_DATA", dt);
        intent.putExtra("EXTRA_TYPE", type);
        context.startActivityForResult(intent, TeamMembersAddActivity.REQ_TEAM_MEMBERS_ADD);
    }

    /** 进入群操作设置 */
    public void openTeamSetting(Activity context, String teamId){
        Intent intent = new Intent(context, TeamSettingActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        context.startActivity(intent);
    }

    /** 进入群各种输入 */
    public void openTeamEditInput(Activity context, int requestCode, TeamEditInputData inputData){
        // The caller chooses requestCode, so it has to match the code its own onActivityResult
        // checks for this result.
        Intent intent = new Intent(context, TeamEditInputActivity.class);
        intent.putExtra("EXTRA_DATA", inputData);
        context.startActivityForResult(intent, requestCode);
    }

    /** 群组成员列表 */
    public void openTeamMembers(Activity context, STeamItemVO vo){
        Intent intent = new Intent(context, TeamMembersListActivity.class);
        intent.putExtra("EXTRA_DATA", vo);
        context.startActivity(intent);
    }

    /** 群主转让 */
    public void openTeamTransform(Activity context, String accid){
        Intent intent = new Intent(context, TeamTransformActivity.class);
        intent.putExtra("EXTRA_ID", accid);
        context.startActivity(intent);
    }

    /** 群组各类别名设置 */
    public void openTeamAliasDialog(Activity context, int requestCode, STeamItemVO vo){
        // As with openTeamEditInput, the result comes back under the caller's requestCode, not a
        // fixed one.
        Intent intent = new Intent(context, TeamAliasDialogActivity.class);
        intent.putExtra("EXTRA_DATA", vo);
        context.startActivityForResult(intent, requestCode);
    }

    /** 进入群信息页 */
    public void openTeamInfo(Activity context, STeamItemVO vo){
        Intent intent = new Intent(context, TeamInfoActivity.class);
        intent.putExtra("EXTRA_DATA", vo);
        context.startActivity(intent);
    }

    /** 进入群详情页 */
    public void openTeamDetail(Activity context, String teamId){
        Intent intent = new Intent(context, TeamDetailActivity.class);
        intent.putExtra("EXTRA_ID", teamId);
        context.startActivity(intent);
    }

    /** 进入新建群 */
    public void openTeamCreate(Activity context, String accid){
        LoadingHelper.getInstance().show(context);
        // getMyTeams serves only as a gate: its result is not read, the create screen opens on any
        // success, and a failure goes to showChatPermissionDialog instead of opening anything.
        NimComponents.getNimController().getMyTeams(new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                LoadingHelper.getInstance().dismiss(context);
                Intent intent = new Intent(context, TeamCreateActivity.class);
                intent.putExtra("EXTRA_ID", accid);
                context.startActivity(intent);
            }

            @Override
            public void onFailed(APIStatus errApi) {
                // The permission dialog is shown before the loading view is dismissed, the reverse
                // of the order in startMomentPrivateChat's failure branch.
                NimComponents.getNimController().showChatPermissionDialog(context, errApi, null, false);
                LoadingHelper.getInstance().dismiss(context);
            }
        });
    }

    /** 打开最近联系人列表 */
    public void openGreetRecentContacts(Context context) {
        context.startActivity(new Intent(context, GreetRecentContactsActivity.class));
    }
}
