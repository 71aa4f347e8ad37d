/*
 * Wraps the IM backend calls for emojis, red packets, vest sessions, network calls, teams, fire
 * pictures and greetings, and shows the dialogs for chat-permission errors. Nearly every request
 * method builds a param object from its arguments and hands it to the manager from
 * NimComponents.getNimManager(), together with the caller's ApiCallback. Results come back only
 * through that callback. A few methods wrap the callback so they can update the UI kit's app
 * provider (team cache, team alias) before passing the result on, and addEmojiChecked runs a
 * duplicate check before the add. showChatPermissionDialog maps an APIStatus message code to one
 * of several dialogs, or to a toast.
 */
package club.brivoza.app.nim;

import club.brivoza.app.common.EventConstants;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import club.brivoza.app.base.net.model.result.BooleanResult;
import club.brivoza.app.base.net.params.BaseOffsetParam;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.club.ClubHost;
import club.brivoza.app.nim.model.NimToken;
import club.brivoza.app.nim.model.entity.ImGreetListVO;
import club.brivoza.app.nim.model.entity.ImGreetStatusVO;
import club.brivoza.app.nim.model.entity.ImTeamApplyVO;
import club.brivoza.app.nim.model.entity.SImGreetInitCheckVO;
import club.brivoza.app.nim.model.entity.TeamAliasVO;
import club.brivoza.app.nim.model.entity.TeamDetailVO;
import club.brivoza.app.nim.model.entity.TeamInviteReplyVO;
import club.brivoza.app.nim.model.entity.TeamPreReplyInviteVO;
import club.brivoza.app.nim.model.param.AddEmojiParam;
import club.brivoza.app.nim.model.param.AliasGroupParam;
import club.brivoza.app.nim.model.param.CImGroupIdVO;
import club.brivoza.app.nim.model.param.CTeamVestCreateVO;
import club.brivoza.app.nim.model.param.ChatSessionListParam;
import club.brivoza.app.nim.model.param.CleanParam;
import club.brivoza.app.nim.model.param.DelSessionParam;
import club.brivoza.app.nim.model.param.EmojiParam;
import club.brivoza.app.nim.model.param.GetFireListParam;
import club.brivoza.app.nim.model.param.GetFirePicIdParam;
import club.brivoza.app.nim.model.param.GetP2PGreetStatusParam;
import club.brivoza.app.nim.model.param.GetSessionIdParam;
import club.brivoza.app.nim.model.param.GetTeamIdParam;
import club.brivoza.app.nim.model.param.GetTeamMemberSearchParam;
import club.brivoza.app.nim.model.param.GetTeamMembersParam;
import club.brivoza.app.nim.model.param.GetTeamUserStateParam;
import club.brivoza.app.nim.model.param.GetVestInfoParam;
import club.brivoza.app.nim.model.param.GetVestMomentUserStateParam;
import club.brivoza.app.nim.model.param.ImChatCleanParam;
import club.brivoza.app.nim.model.param.ImFireCreateParam;
import club.brivoza.app.nim.model.param.ImGreetInitParam;
import club.brivoza.app.nim.model.param.ImTeamApplyParam;
import club.brivoza.app.nim.model.param.ImTeamCleanParam;
import club.brivoza.app.nim.model.param.ImTeamComplainParam;
import club.brivoza.app.nim.model.param.ImTeamCreateParam;
import club.brivoza.app.nim.model.param.ImTeamEditParam;
import club.brivoza.app.nim.model.param.ImTeamIconUpdateParam;
import club.brivoza.app.nim.model.param.ImTeamInviteParam;
import club.brivoza.app.nim.model.param.ImTeamInviteReplyParam;
import club.brivoza.app.nim.model.param.ImTeamKickParam;
import club.brivoza.app.nim.model.param.ImTeamTransformParam;
import club.brivoza.app.nim.model.param.NetcallCreateParam;
import club.brivoza.app.nim.model.param.NetcallParam;
import club.brivoza.app.nim.model.param.PostIdParam;
import club.brivoza.app.nim.model.param.PostSessionIdParam;
import club.brivoza.app.nim.model.param.PostTeamIdParam;
import club.brivoza.app.nim.model.param.TeamPreReplyParam;
import club.brivoza.app.nim.model.result.ChatSessionListResult;
import club.brivoza.app.nim.model.result.FireImageResult;
import club.brivoza.app.nim.model.result.GroupItemResult;
import club.brivoza.app.nim.model.result.ImArrangeResult;
import club.brivoza.app.nim.model.result.MomentChatStateResult;
import club.brivoza.app.nim.model.result.SEmojiResult;
import club.brivoza.app.nim.model.result.STeamChatStateVO;
import club.brivoza.app.nim.model.result.TeamUserListResult;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.model.entity.CRedPacketVO;
import club.brivoza.app.pay.model.result.OrderResult;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.usercenter.model.entity.BadgeEnum;
import club.brivoza.app.usercenter.ui.activity.CertRealActivity;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.DialogUtils;
import club.brivoza.app.utils.StringUtils;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.obvatra.nim.app.NimController;
import com.obvatra.nim.app.model.request.GetRedPacketParam;
import com.obvatra.nim.app.model.request.OpenRedPacketParam;
import com.obvatra.nim.app.model.result.RedPacketResult;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.SGFireImageItem;
import com.netease.nim.uikit.app.model.SNetcallInfoResult;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.result.ChatSessionResult;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;

import io.reactivex.functions.Consumer;

/**
 * Implements the NimController hooks for red packet lookup, payment and opening, and for display
 * names, and adds the app's own IM requests. It keeps no fields, so any instance behaves the same.
 */
public class NimRequestApi extends NimController {
    /**
     * Sends only the base token param to getImToken, and the result goes straight to the caller's
     * callback.
     */
    public void getNimToken(ApiCallback<NimToken> callback) {
        NimComponents.getNimManager().getImToken(new BaseTokenParam(), callback);
    }

    /**
     * Only a single-emoji list is checked with hasEmoji first. Lists of two or more, and an empty
     * list, go straight to addEmoji. The list must not be null, because size() is read before
     * anything is sent.
     */
    public void addEmojiChecked(ArrayList<String> list, ApiCallback<CommonResult> callback) {
        AddEmojiParam addEmojiParam = new AddEmojiParam();
        addEmojiParam.emojis = list;
        // Example: ["a"] calls hasEmoji for "a" and adds it only if the answer is false, while
        // ["a","b"] is sent with no check.
        if (list.size() == 1) {
            EmojiParam emojiParam = new EmojiParam();
            emojiParam.emoji = list.get(0);
            NimComponents.getNimManager().hasEmoji(emojiParam, new ApiCallback<BooleanResult>() {
                @Override
                public void onSuccess(BooleanResult o) {
                    if (o.result) {
                        // The add is skipped, so for an existing emoji the caller gets onFailed
                        // with code -1 and the "emoji already exists" message, never onSuccess.
                        callback.onFailed(new APIStatus(-1, "表情已存在"));
                    } else {
                        NimComponents.getNimManager().addEmoji(addEmojiParam, callback);
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    // A failed check also ends the flow, and addEmoji is not attempted.
                    callback.onFailed(status);
                }
            });

        } else {
            NimComponents.getNimManager().addEmoji(addEmojiParam, callback);
        }

    }

    public void getEmojiList(ApiCallback<SEmojiResult> callback) {
        BaseTokenParam baseTokenParam = new BaseTokenParam();
        NimComponents.getNimManager().listMyEmojis(baseTokenParam, callback);
    }

    /**
     * Sends the same request as addEmojiChecked with no duplicate check, whatever the list size.
     */
    public void addEmojis(ArrayList<String> list, ApiCallback<CommonResult> callback) {
        AddEmojiParam addEmojiParam = new AddEmojiParam();
        addEmojiParam.emojis = list;
        NimComponents.getNimManager().addEmoji(addEmojiParam, callback);
    }

    @Override
    public void getRedpacketInfo(String id, ApiCallback<RedPacketResult> callback) {
        GetRedPacketParam param = new GetRedPacketParam();
        param.id = id;
        NimComponents.getNimManager().getRedPacket(param, callback);
    }

    @Override
    public void doPayForRedPacket(Activity activity, String tid, SessionTypeEnum sessionType, int amount, String title) {
        // A null or empty title is replaced with the fixed default text.
        title = TextUtils.isEmpty(title) ? "多少都是爱" : title;
        CRedPacketVO cRedPacketVO = new CRedPacketVO();
        // amount is stored unchanged as the price and divided by 100 only for display below.
        cRedPacketVO.price = amount;
        cRedPacketVO.title = title;
        if (sessionType == SessionTypeEnum.Team) {
            cRedPacketVO.sessionId = tid;
            cRedPacketVO.type = CRedPacketVO.RedPacketEnum.vest_sgl;
        } else {
            cRedPacketVO.toUserId = tid;
        }
        PayServiceHolder.getPayController().payRedPacket(cRedPacketVO, new ApiCallback<OrderResult>() {
            @Override
            public void onSuccess(OrderResult o) {
                LoadingHelper.getInstance().dismiss(activity);
                o._payForWhat = 3;
                // Example: amount 1250 shows "￥12.5" and amount 100 shows "￥1.0", following Java's
                // float-to-string form of the division.
                o._price = "￥" + (amount / 100.0f);
                //订单赋值完成
                PayServiceHolder.getPayFlow().openPayType(activity, o, true);
            }

            @Override
            public void onFailed(APIStatus status) {
                LoadingHelper.getInstance().dismiss(activity);
                // The server message is shown as a short toast, and no retry is made.
                ToastUtils.showShort(status.getMessage());
                LoadingHelper.getInstance().dismiss(activity);
            }
        });
    }

    @Override
    public void postRedpacketOpen(String id, ApiCallback<RedPacketResult> callback) {
        OpenRedPacketParam openRedPacketParam = new OpenRedPacketParam();
        openRedPacketParam.id = id;
        NimComponents.getNimManager().openRedPacket(openRedPacketParam, callback);
    }

    @Override
    public String getUserShowName(String uid, String defaultName) {
        String memo = UserModule.sharedController().getMemo(uid);
        if (!TextUtils.isEmpty(memo)) {
            return memo;
        }
        return defaultName;
    }

    /**
     * aliasGroup is sent as targetAlias and uid as targetUserId to createVest.
     */
    public void setAliasGroup(String momentId, String aliasGroup, String uid, ApiCallback<GroupItemResult> callback) {
        AliasGroupParam param = new AliasGroupParam();
        param.momentId = momentId;
        param.targetAlias = aliasGroup;
        param.targetUserId = uid;
        NimComponents.getNimManager().createVest(param, callback);
    }

    public void getVestInfo(String sessionId, ApiCallback<GroupItemResult> callback) {
        GetVestInfoParam param = new GetVestInfoParam();
        param.sessionId = sessionId;
        NimComponents.getNimManager().getVestInfo(param, callback);
    }

    /**
     * Sends the same three fields as setAliasGroup, but to getVestMomentUserState instead of
     * createVest.
     */
    public void getVestMomentUserState(String momentId, String aliasGroupId, String uid, ApiCallback<MomentChatStateResult> callback) {
        GetVestMomentUserStateParam param = new GetVestMomentUserStateParam();
        param.momentId = momentId;
        param.targetAlias = aliasGroupId;
        param.targetUserId = uid;
        NimComponents.getNimManager().getVestMomentUserState(param, callback);
    }

    /**
     * Maps to removeVest on the manager with only the session id.
     */
    public void delSession(String sessionId, ApiCallback<CommonResult> callback) {
        DelSessionParam param = new DelSessionParam();
        param.sessionId = sessionId;
        NimComponents.getNimManager().removeVest(param, callback);
    }

    /**
     * Reads match info for the session through getVestMatchInfo; postSessionArrange sends the same
     * id to updateVestMatch.
     */
    public void getImArrangeBySession(String sessionId, ApiCallback<ImArrangeResult> callback) {
        GetSessionIdParam param = new GetSessionIdParam();
        param.sessionId = sessionId;
        NimComponents.getNimManager().getVestMatchInfo(param, callback);
    }

    public void postSessionArrange(String sessionId, ApiCallback<ImArrangeResult> callback) {
        PostSessionIdParam param = new PostSessionIdParam();
        param.sessionId = sessionId;
        NimComponents.getNimManager().updateVestMatch(param, callback);
    }

    /**
     * sessionType is passed through unchanged as an int.
     */
    public void createNetcall(String userId, String sessionId, int sessionType, ApiCallback<SNetcallInfoResult> callback) {
        NetcallCreateParam param = new NetcallCreateParam();
        param.sessionId = sessionId;
        param.userId = userId;
        param.sessionType = sessionType;
        NimComponents.getNimManager().createNetcall(param, callback);
    }

    public void getNetcallInfo(String userId, ApiCallback<SNetcallInfoResult> callback) {
        NetcallParam param = new NetcallParam();
        param.userId = userId;
        NimComponents.getNimManager().loadNetcall(param, callback);
    }

    /**
     * Shares NetcallParam with getNetcallInfo, but fills id and duration instead of userId, and
     * sends them to heartbeatNetcall.
     */
    public void reportNetcallDuration(String id, long duration, ApiCallback<CommonResult> callback) {
        NetcallParam param = new NetcallParam();
        param.id = id;
        param.duration = duration;
        NimComponents.getNimManager().heartbeatNetcall(param, callback);
    }

    /**
     * Sends only the call id to expireNetcall, and duration keeps its default.
     */
    public void cancelNetcall(String id, ApiCallback<CommonResult> callback) {
        NetcallParam param = new NetcallParam();
        param.id = id;
        NimComponents.getNimManager().expireNetcall(param, callback);
    }

    /**
     * The whole id list goes in one cleanVest request rather than one call per id.
     */
    public void cleanSessions(ArrayList<String> sessionIds, ApiCallback<CommonResult> callback) {
        CleanParam param = new CleanParam();
        param.sessionIds = sessionIds;
        NimComponents.getNimManager().cleanVest(param, callback);
    }

    /**
     * On success the team is stored in the UI kit's app provider before the caller's onSuccess
     * runs, so code that reads the provider and the caller both see the same team. Failures are
     * passed on without touching the cache.
     */
    public void getNormalTeam(String teamId, ApiCallback<STeamItemVO> callback) {
        GetTeamIdParam param = new GetTeamIdParam();
        param.teamId = teamId;
        NimComponents.getNimManager().loadTeam(param, new ApiCallback<STeamItemVO>() {
            @Override
            public void onSuccess(STeamItemVO sTeamItemVO) {
                NimUIKit.getSugarAppProvider().putNormalTeam(sTeamItemVO);
                callback.onSuccess(sTeamItemVO);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        });
    }

    /**
     * The param is built by the caller and forwarded as is.
     */
    public void createTeam(ImTeamCreateParam param, ApiCallback<CommonResult> callback) {
        NimComponents.getNimManager().createTeam(param, callback);
    }

    /**
     * Sends only the token to preCreateTeam and returns a CommonResult.
     */
    public void getMyTeams(ApiCallback<CommonResult> callback) {
        BaseTokenParam param = new BaseTokenParam();
        NimComponents.getNimManager().preCreateTeam(param, callback);
    }

    /**
     * All invited ids go in one request.
     */
    public void inviteTeamMembers(String teamId, ArrayList<String> userIds, ApiCallback<CommonResult> callback) {
        ImTeamInviteParam param = new ImTeamInviteParam();
        param.teamId = teamId;
        param.inviteUserIds = userIds;
        NimComponents.getNimManager().inviteToTeam(param, callback);
    }

    public void kickTeamMembers(String teamId, ArrayList<String> userIds, ApiCallback<CommonResult> callback) {
        ImTeamKickParam param = new ImTeamKickParam();
        param.teamId = teamId;
        param.userIds = userIds;
        NimComponents.getNimManager().kickTeamMember(param, callback);
    }

    /**
     * toState is passed through as given. isVest is a boxed Boolean, so null can be sent.
     */
    public void replyTeamInvite(String msgId, int toState, Boolean isVest, ApiCallback<TeamInviteReplyVO> callback) {
        ImTeamInviteReplyParam param = new ImTeamInviteReplyParam();
        param.msgId = msgId;
        param.toState = toState;
        param.isVest = isVest;
        NimComponents.getNimManager().replyTeamInvite(param, callback);
    }

    /**
     * Pages by offset. size is a String and is passed through unchanged.
     */
    public void getTeamMembers(String teamId, int offset, String size, ApiCallback<TeamUserListResult> callback) {
        GetTeamMembersParam param = new GetTeamMembersParam();
        param.teamId = teamId;
        param.offset = offset;
        param.size = size;
        NimComponents.getNimManager().getTeamMembers(param, callback);
    }

    /**
     * Pages by the same offset as getTeamMembers, with the search key in place of a size.
     */
    public void searchTeamMembers(String teamId, int offset, String key, ApiCallback<TeamUserListResult> callback) {
        GetTeamMemberSearchParam param = new GetTeamMemberSearchParam();
        param.teamId = teamId;
        param.offset = offset;
        param.key = key;
        NimComponents.getNimManager().searchTeamMembers(param, callback);
    }

    /**
     * On success the returned name and icon are copied into the UI kit provider before the
     * caller's callback runs. clearTeamAlias does the reverse.
     */
    public void refreshTeamAlias(String teamId, ApiCallback<TeamAliasVO> callback) {
        PostTeamIdParam param = new PostTeamIdParam();
        param.teamId = teamId;
        NimComponents.getNimManager().bindTeamVest(param, new ApiCallback<TeamAliasVO>() {
            @Override
            public void onSuccess(TeamAliasVO teamAliasVO) {
                NimUIKit.getSugarAppProvider().updateTeamAlias(teamAliasVO.name, teamAliasVO.icon);
                callback.onSuccess(teamAliasVO);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        });
    }

    /**
     * After deleteTeamVest succeeds, the provider's alias name and icon are both set to null,
     * whatever the server returned.
     */
    public void clearTeamAlias(String teamId, ApiCallback<TeamAliasVO> callback) {
        GetTeamIdParam param = new GetTeamIdParam();
        param.teamId = teamId;
        NimComponents.getNimManager().deleteTeamVest(param, new ApiCallback<TeamAliasVO>() {
            @Override
            public void onSuccess(TeamAliasVO teamAliasVO) {
                NimUIKit.getSugarAppProvider().updateTeamAlias(null, null);
                callback.onSuccess(teamAliasVO);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }
        });
    }

    /**
     * Every team edit shares ImTeamEditParam and differs only by editType. Only setTeamVestEnable
     * gives vestEnable a value; the other edits set it to null explicitly.
     */
    public void updateTeamName(String teamId, String teamName, ApiCallback<CommonResult> callback) {
        ImTeamEditParam param = new ImTeamEditParam();
        param.editType = ImTeamEditParam.EditType.t_name;
        param.teamId = teamId;
        param.teamName = teamName;
        param.vestEnable = null;
        NimComponents.getNimManager().editTeam(param, callback);
    }

    /**
     * The t_info edit sends both name and introduction in one request.
     */
    public void updateTeamInfo(String teamId, String teamName, String teamIntroduce, ApiCallback<CommonResult> callback) {
        ImTeamEditParam param = new ImTeamEditParam();
        param.editType = ImTeamEditParam.EditType.t_info;
        param.teamId = teamId;
        param.teamName = teamName;
        param.teamIntroduce = teamIntroduce;
        param.vestEnable = null;
        NimComponents.getNimManager().editTeam(param, callback);
    }

    public void setTeamVestEnable(String teamId, boolean isOpen, ApiCallback<CommonResult> callback) {
        ImTeamEditParam param = new ImTeamEditParam();
        param.editType = ImTeamEditParam.EditType.t_vest;
        param.teamId = teamId;
        // The primitive is autoboxed, so this is the only edit where vestEnable is non-null.
        param.vestEnable = isOpen;
        NimComponents.getNimManager().editTeam(param, callback);
    }

    public void updateTeamNick(String teamId, String teamNick, ApiCallback<CommonResult> callback) {
        ImTeamEditParam param = new ImTeamEditParam();
        param.editType = ImTeamEditParam.EditType.t_u_nick;
        param.teamId = teamId;
        param.teamNick = teamNick;
        param.vestEnable = null;
        NimComponents.getNimManager().editTeam(param, callback);
    }

    public void exitTeam(String teamId, ApiCallback<CommonResult> callback) {
        GetTeamIdParam param = new GetTeamIdParam();
        param.teamId = teamId;
        NimComponents.getNimManager().exitTeam(param, callback);
    }

    /**
     * images, type and desc are sent to reportTeam as given.
     */
    public void complainTeam(ArrayList<String> images, String type, String desc, String teamId, ApiCallback<CommonResult> callback) {
        ImTeamComplainParam param = new ImTeamComplainParam();
        param.images = images;
        param.teamId = teamId;
        param.desc = desc;
        param.type = type;
        NimComponents.getNimManager().reportTeam(param, callback);
    }

    /**
     * Keyed by msgId, like replyTeamInvite.
     */
    public void getTeamPreReplyInvite(String msgId, ApiCallback<TeamPreReplyInviteVO> callback) {
        TeamPreReplyParam param = new TeamPreReplyParam();
        param.msgId = msgId;
        NimComponents.getNimManager().preReplyTeam(param, callback);
    }

    public void getChatSession(String sessionId, ApiCallback<ChatSessionResult> callback) {
        GetSessionIdParam param = new GetSessionIdParam();
        param.sessionId = sessionId;
        NimComponents.getNimManager().loadChatSession(param, callback);
    }

    public void cleanTeams(ArrayList<String> teamIds, ApiCallback<CommonResult> callback) {
        ImTeamCleanParam param = new ImTeamCleanParam();
        param.teamIds = teamIds;
        NimComponents.getNimManager().cleanTeam(param, callback);
    }

    /**
     * Sends the target user id with the team id to transformTeam.
     */
    public void transformTeam(String userId, String teamId, ApiCallback<CommonResult> callback) {
        ImTeamTransformParam param = new ImTeamTransformParam();
        param.userId = userId;
        param.teamId = teamId;
        NimComponents.getNimManager().transformTeam(param, callback);
    }

    /**
     * Sends iconsId and icon together to submitTeamIcon.
     */
    public void updateTeamIcon(String teamId, String iconsId, String icon, ApiCallback<CommonResult> callback) {
        ImTeamIconUpdateParam param = new ImTeamIconUpdateParam();
        param.teamId = teamId;
        param.iconsId = iconsId;
        param.icon = icon;
        NimComponents.getNimManager().submitTeamIcon(param, callback);
    }

    public void getTeamDetail(String teamId, ApiCallback<TeamDetailVO> callback) {
        GetTeamIdParam param = new GetTeamIdParam();
        param.teamId = teamId;
        NimComponents.getNimManager().getTeamDetail(param, callback);
    }

    /**
     * isVest is a primitive here, unlike the Boolean in replyTeamInvite, so a value is always
     * sent.
     */
    public void applyTeam(String teamId, boolean isVest, ApiCallback<ImTeamApplyVO> callback) {
        ImTeamApplyParam param = new ImTeamApplyParam();
        param.teamId = teamId;
        param.isVest = isVest;
        NimComponents.getNimManager().applyToTeam(param, callback);
    }

    public void createFireImage(ImFireCreateParam param, ApiCallback<SGFireImageItem> callback) {
        NimComponents.getNimManager().createFirePicture(param, callback);
    }

    public void getFirePicture(String id, ApiCallback<FireImageResult> callback) {
        GetFirePicIdParam param = new GetFirePicIdParam();
        param.id = id;
        NimComponents.getNimManager().loadFirePicture(param, callback);
    }

    /**
     * Pages the list for one fire picture id by offset.
     */
    public void getFireList(String id, int offset, ApiCallback<TeamUserListResult> callback) {
        GetFireListParam param = new GetFireListParam();
        param.id = id;
        param.offset = offset;
        NimComponents.getNimManager().listFiredPictures(param, callback);
    }

    /**
     * Sends the id to firePicture.
     */
    public void deleteFire(String id, ApiCallback<CommonResult> callback) {
        PostIdParam param = new PostIdParam();
        param.id = id;
        NimComponents.getNimManager().firePicture(param, callback);
    }

    /**
     * uid is sent as targetUserId.
     */
    public void getTeamUserState(String uid, String teamId, ApiCallback<STeamChatStateVO> callback) {
        GetTeamUserStateParam param = new GetTeamUserStateParam();
        param.targetUserId = uid;
        param.teamId = teamId;
        NimComponents.getNimManager().getTeamUserState(param, callback);
    }

    /**
     * Sends toUid as targetUserId, the team id, and the alias name and icon URL to createTeamVest.
     */
    public void createTeamVest(String toUid, String fromTeamId, String aliasName, String iconUrl, ApiCallback<GroupItemResult> callback) {
        CTeamVestCreateVO cTeamVestCreateVO = new CTeamVestCreateVO();
        cTeamVestCreateVO.targetUserId = toUid;
        cTeamVestCreateVO.teamId = fromTeamId;
        cTeamVestCreateVO.targetAlias = aliasName;
        cTeamVestCreateVO.targetAliasIcon = iconUrl;
        NimComponents.getNimManager().createTeamVest(cTeamVestCreateVO, callback);
    }

    /**
     * Sends the session id to setVestTruthCard.
     */
    public void createImGroup(String sessionId, ApiCallback<CommonResult> callback) {
        CImGroupIdVO cImGroupIdVO = new CImGroupIdVO();
        cImGroupIdVO.sessionId = sessionId;
        NimComponents.getNimManager().setVestTruthCard(cImGroupIdVO, callback);
    }

    /**
     * The user ids are sent together to cleanUserChat.
     */
    public void cleanChatUsers(ArrayList<String> details, ApiCallback<CommonResult> callback) {
        ImChatCleanParam param = new ImChatCleanParam();
        param.userIds = details;
        NimComponents.getNimManager().cleanUserChat(param, callback);
    }

    /**
     * The ids are copied into a fresh list, so a null argument sends an empty activeSessions list
     * instead of null. Later changes to the caller's list do not reach the param.
     */
    public void getChatSessionList(ArrayList<String> sessionIds, ApiCallback<ChatSessionListResult> callback) {
        ChatSessionListParam chatSessionListParam = new ChatSessionListParam();
        chatSessionListParam.activeSessions = new ArrayList<>();
        if (sessionIds != null) {
            chatSessionListParam.activeSessions.addAll(sessionIds);
        }
        NimComponents.getNimManager().listChatSessions(chatSessionListParam, callback);
    }

    /**
     * With no callback, no interest buttons are added, and the plain "user.chat.no.permission"
     * code ends in the toast at the bottom.
     */
    public void showChatPermissionDialog(Activity activity, APIStatus e, Boolean isGoodLooking, boolean isMale) {
        showChatPermissionDialog(activity, e, isGoodLooking, isMale, null);
    }

    /**
     * Picks the UI by e.getMsgCode(). The plain permission code gets a confirm dialog, the certs
     * code gets a certification dialog built from the message, the real-cert and team-cert codes
     * get shared limit dialogs, the match-degree code gets a two-option list, and anything else
     * gets a toast. isGoodLooking picks the her/him wording throughout.
     */
    public void showChatPermissionDialog(Activity activity, APIStatus e, Boolean isGoodLooking, boolean isMale, ChatPermissionCallback chatPermissionCallback) {
        // Taken only when a callback exists. With null, this code matches no later branch and
        // falls through to the toast.
        if ("user.chat.no.permission".equals(e.getMsgCode()) && chatPermissionCallback != null) {
            ConfirmDialog dialog = ConfirmDialog.create(activity).setTitleText(isGoodLooking ? "她设置了私聊权限" : "他设置了私聊权限");
            // The server message is the dialog body. The only action besides cancel is the
            // interest button.
            dialog.setMessage(e.getMessage());

            if (chatPermissionCallback != null) {
                dialog.addButton(isGoodLooking ? "对她感兴趣（她将收到提醒）" : "对他感兴趣（他将收到提醒）", new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public boolean onButtonClick(View v, String buttonName, ConfirmDialog dialog) {
                        if (chatPermissionCallback != null) {
                            chatPermissionCallback.onConfirm();
                        }
                        return true;
                    }
                });
            }

            ConfirmDialog dia = dialog.setCancelButton("取消", null);
            dia.show();
            // After show, the dialog is reported to the GrowingIO VdsAgent; each dialog path in
            // this method does the same.
            VdsAgent.showDialog((Dialog) dia);
            return;
        } else if ("user.chat.no.permission.certs".equals(e.getMsgCode())) {
            String interestMsg = isGoodLooking ? "对她感兴趣（她将收到提醒）" : "对他感兴趣（他将收到提醒）";
            String you = isGoodLooking ? "她" : "他";
            boolean realUser = false;
            boolean faceReal = false;
            String[] arrays = null;
            // The message lists the required certifications separated by '/'
            if (!TextUtils.isEmpty(e.getMessage())) {
                arrays = e.getMessage().split("/");
                // These are substring checks, so a key is found anywhere in the message, not only
                // as a whole '/' item. Example: "faceReal/vip" gives arrays ["faceReal","vip"],
                // faceReal true and realUser false.
                faceReal = e.getMessage().contains("faceReal");
                realUser = e.getMessage().contains("realUser");
            }

            // arrays stays null when the message is empty, and getBadgeTips receives that null.
            String message = BadgeEnum.getBadgeTips(arrays);
            if (!TextUtils.isEmpty(message)) {

                ConfirmDialog dialog = ConfirmDialog.create(activity).setTitleText(isGoodLooking ? "她设置了私聊权限" : "他设置了私聊权限");
                // The real-person text replaces the badge tip text. The mutual-interest clause is
                // added only for a non-male viewer with a callback. Example: isMale false, a
                // callback set and isGoodLooking true give "必须完成真人识别或者跟她互感兴趣才能发起私聊".
                if (realUser) {
                    message = "必须完成真人识别";
                    if (!isMale && chatPermissionCallback != null) {
                        message += "或者跟" + you + "互感兴趣";
                    }
                    message = message + "才能发起私聊";

                    dialog.setDescription(message);

                    dialog.addButton("立即识别（5秒完成）", new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public boolean onButtonClick(View v, String buttonName, ConfirmDialog dialog) {
                            activity.startActivity(new Intent(activity, CertRealActivity.class));
                            return true;
                        }
                    });

                } else if (faceReal) {
                    // The avatar branch is tracked when shown and follows the same clause rule as
                    // the real-person branch.
                    GrowingTracker.newEventBuilder(EventConstants.FACE_LIMIT_DIALOG_SHOW).track2();

                    message = "必须有头像的用户";
                    if (!isMale && chatPermissionCallback != null) {
                        message += "或者跟" + you + "互感兴趣";
                    }
                    message = message + "才能发起私聊";

                    dialog.setDescription(message);
                    dialog.addButton("立即上传头像", new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public boolean onButtonClick(View v, String buttonName, ConfirmDialog dialog) {
                            GrowingTracker.newEventBuilder(EventConstants.FACE_LIMIT_UPLOAD_CLICK).track2();
                            ClubHost.currentFlow().openAvatarPicker(activity);
                            return true;
                        }
                    });
                } else {
                    // Here the badge tip is embedded in the text, and the interest clause depends
                    // only on the callback, not on isMale. Example: tip X with a callback and
                    // isGoodLooking false gives "必须X认证用户或者跟他互感兴趣才能发起私聊".
                    String certMessage = "必须" + message + "认证用户" + (chatPermissionCallback == null ? "" : "或者跟" + you + "互感兴趣") + "才能发起私聊";
                    dialog.setMessage(certMessage);
                }

                if (chatPermissionCallback != null) {
                    // Copies into locals because faceReal and realUser are reassigned above, so
                    // they are not effectively final and cannot be captured by the anonymous
                    // listener.
                    boolean isFaceReal = faceReal;
                    boolean isRealUser = realUser;
                    dialog.addButton(interestMsg, new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public boolean onButtonClick(View v, String buttonName, ConfirmDialog dialog) {
                            // The generic case is tracked under the cert event, while the
                            // real-person and avatar cases share the face event.
                            if (!isFaceReal && !isRealUser) {
                                GrowingTracker.newEventBuilder(EventConstants.CERT_LIMIT_INTEREST_CLICK).track2();
                            } else {
                                GrowingTracker.newEventBuilder(EventConstants.FACE_LIMIT_INTEREST_CLICK).track2();
                            }
                            chatPermissionCallback.onConfirm();
                            return true;
                        }
                    });
                }
                // The apply button appears only in the generic case and is added after the
                // interest button. The resulting order is action, interest, apply, cancel.
                if (!faceReal && !realUser) {
                    GrowingTracker.newEventBuilder(EventConstants.CERT_LIMIT_DIALOG_SHOW).track2();
                    // One required key puts the tip into the label. Two or more keys, or a null
                    // array, use the plural label.
                    String applyButtonText = arrays != null && arrays.length == 1 ? "尝试申请" + message + "认证" : "尝试申请这些认证";
                    dialog.addButton(applyButtonText, new ConfirmDialog.DialogButtonListener() {
                        @Override
                        public boolean onButtonClick(View v, String buttonName, ConfirmDialog dialog) {
                            UserModule.sharedFlow().openCertCenter(activity);
                            GrowingTracker.newEventBuilder(EventConstants.CERT_LIMIT_APPLY_CLICK).track2();
                            return true;
                        }
                    });
                }

                ConfirmDialog dia = dialog.setCancelButton("取消", null);
                dia.show();
                VdsAgent.showDialog((Dialog) dia);
                // Returning here keeps the fallback dialog below from also being shown.
                return;
            }

            // Fallback used when no badge tip text was produced. It shows the raw message with a
            // button to the certification center and, if there is a callback, the interest button.
            ConfirmDialog dialog = ConfirmDialog.create(activity).setTitleText(isGoodLooking ? "她设置了私聊权限" : "他设置了私聊权限");
            dialog.setDescription(e.getMessage());
            dialog.addButton("SUGAR认证", new ConfirmDialog.DialogButtonListener() {
                @Override
                public boolean onButtonClick(View v, String buttonName, ConfirmDialog dialog) {
                    UserModule.sharedFlow().openCertCenter(activity);
                    return true;
                }
            });

            if (chatPermissionCallback != null) {
                dialog.addButton(interestMsg, new ConfirmDialog.DialogButtonListener() {
                    @Override
                    public boolean onButtonClick(View v, String buttonName, ConfirmDialog dialog) {
                        if (chatPermissionCallback != null) {
                            chatPermissionCallback.onConfirm();
                        }
                        return true;
                    }
                });
            }

            ConfirmDialog dia = dialog.setCancelButton("取消", null);
            dia.show();
            VdsAgent.showDialog((Dialog) dia);
        } else if ("user.chat.no.permission.real.certs".equals(e.getMsgCode())) {
            // These codes hand off to shared dialogs in UserLimitDialogs, and the team code
            // ignores isGoodLooking.
            UserLimitDialogs.INSTANCE.showRealCertLimitDialog(activity, isGoodLooking);
            return;
        } else if ("user.team.no.permission.certs".equals(e.getMsgCode())) {
            UserLimitDialogs.INSTANCE.showTeamCertLimitDialog(activity);
            return;
        } else if ("user.chat.no.permission.match.degree".equals(e.getMsgCode())) {
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("完善我的标签");
            arrayList.add("不合适就算了");

            // Choosing the first entry opens the tag editor; the second closes with no action.
            DialogUtils.showListDialog(activity, isGoodLooking ? "她设置私聊权限" : "他设置私聊权限", e.getMessage(), arrayList, 1, 0, new Consumer<String>() {
                @Override
                public void accept(String str) throws Exception {
                    switch (str) {
                        case "完善我的标签":
                            UserModule.sharedFlow().startEditTags(activity, isGoodLooking, false);
                            break;
                        case "不合适就算了":
                            break;
                    }
                }
            });


        } else {
            // Any other code, and the plain permission code without a callback, only shows the
            // server message as a toast.
            ToastUtils.showShort(e.getMessage());
        }
    }

    /**
     * The ids are passed to StringUtils.join with a comma separator, so ["a","b"] goes out as a
     * single uids string. The list must not be null.
     */
    public void getGreetStatus(ArrayList<String> userId, ApiCallback<ImGreetStatusVO> callback) {
        GetP2PGreetStatusParam param = new GetP2PGreetStatusParam();
        param.uids = StringUtils.join(userId.toArray(), ",");
        NimComponents.getNimManager().getP2PGreetStatus(param, callback);
    }

    /**
     * page is passed to the BaseOffsetParam constructor as is.
     */
    public void getGreetList(int page, ApiCallback<ImGreetListVO> callback) {
        BaseOffsetParam param = new BaseOffsetParam(page);
        NimComponents.getNimManager().listP2PGreet(param, callback);
    }

    public void getGreetInitCheck(ApiCallback<SImGreetInitCheckVO> callback) {
        BaseTokenParam param = new BaseTokenParam();
        NimComponents.getNimManager().checkP2PGreetInit(param, callback);
    }

    /**
     * Unlike getGreetStatus, the ids are sent as a list rather than a joined string.
     */
    public void initGreet(ArrayList<String> userIds, ApiCallback<CommonResult> callback) {
        ImGreetInitParam param = new ImGreetInitParam();
        param.uids = userIds;
        NimComponents.getNimManager().initP2PGreet(param, callback);
    }

    /**
     * Called when the user taps an interest button in showChatPermissionDialog. Those buttons are
     * added only when a callback is passed.
     */
    public interface ChatPermissionCallback {
        void onConfirm();
    }
}
