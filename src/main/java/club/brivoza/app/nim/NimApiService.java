/*
 * Declares the client side of the server's chat endpoints as one callback-based interface. The
 * endpoints cover greetings, personal emojis, vest matching, teams and their members,
 * burn-after-read pictures, net calls, red packets, customer-service questions and the IM login
 * token. Each method takes one request object and an ApiCallback typed with the expected result,
 * and returns void, so results arrive only through that callback. Each method also carries exactly
 * one annotation holding a path that begins with "/api/", and that annotation, ApiName, ApiHeader,
 * ApiQuery or ApiPath, is the only per-call metadata given. Several calls share request types.
 * NetcallParam serves createNetcall's follow-ups expireNetcall, heartbeatNetcall and loadNetcall,
 * and GetTeamIdParam serves loadTeam, getTeamDetail, exitTeam and deleteTeamVest.
 */
package club.brivoza.app.nim;

import club.brivoza.app.base.net.model.result.BooleanResult;
import club.brivoza.app.base.net.params.BaseOffsetParam;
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
import club.brivoza.app.nim.model.param.QuestionParam;
import club.brivoza.app.nim.model.param.TeamPreReplyParam;
import club.brivoza.app.nim.model.result.ChatSessionListResult;
import club.brivoza.app.nim.model.result.FireImageResult;
import club.brivoza.app.nim.model.result.GroupItemResult;
import club.brivoza.app.nim.model.result.ImArrangeResult;
import club.brivoza.app.nim.model.result.KfQuestionAnswerResult;
import club.brivoza.app.nim.model.result.MomentChatStateResult;
import club.brivoza.app.nim.model.result.SEmojiResult;
import club.brivoza.app.nim.model.result.SKfQuestionResult;
import club.brivoza.app.nim.model.result.STeamChatStateVO;
import club.brivoza.app.nim.model.result.TeamUserListResult;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.annotation.ApiPath;
import com.ch.base.net.annotation.ApiQuery;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.obvatra.nim.app.model.request.GetRedPacketParam;
import com.obvatra.nim.app.model.request.OpenRedPacketParam;
import com.obvatra.nim.app.model.result.RedPacketResult;
import com.netease.nim.uikit.app.model.SGFireImageItem;
import com.netease.nim.uikit.app.model.SNetcallInfoResult;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.netease.nim.uikit.app.model.result.ChatSessionResult;

/**
 * Callers must keep each method's pairing of request type, result type and annotation as declared.
 * Two calls can differ only in annotation: bindTeamVest and deleteTeamVest both name
 * "/api/team/vest", one under ApiQuery and one under ApiPath, so changing either annotation can
 * make them indistinguishable. addEmoji and updateEmoji also take the same AddEmojiParam, under
 * ApiHeader and ApiQuery on different paths. Methods whose result is CommonResult or BooleanResult
 * report only an outcome. Callers that need the created or changed object must use a call typed
 * with it, such as createVest returning GroupItemResult or bindTeamVest returning TeamAliasVO.
 */
public interface NimApiService {

    /**
     * IM 查询打招呼列表
     */
    @ApiName(value = "/api/im/p2p-greet/list")
    void listP2PGreet(BaseOffsetParam param, ApiCallback<ImGreetListVO> callback);

    /**
     * 添加个人常用表情
     */
    @ApiHeader(value = "/api/chat/emoji/add")
    void addEmoji(AddEmojiParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 创建匹配
     */
    @ApiQuery(value = "/api/vest/create")
    void createVest(AliasGroupParam param, ApiCallback<GroupItemResult> callback);

    /**
     * IM 交朋友
     */
    @ApiQuery(value = "/api/vest/truthcard")
    void setVestTruthCard(CImGroupIdVO param, ApiCallback<CommonResult> callback);

    /**
     * IM创建群安排
     */
    @ApiQuery(value = "/api/team/vest/create")
    void createTeamVest(CTeamVestCreateVO param, ApiCallback<GroupItemResult> callback);

    /**
     * IM 查询会话列表
     */
    @ApiQuery(value = "/api/im/list/session")
    void listChatSessions(ChatSessionListParam param, ApiCallback<ChatSessionListResult> callback);

    /**
     * IM 清除会话
     */
    @ApiQuery(value = "/api/vest/clean")
    void cleanVest(CleanParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 删除会话
     */
    @ApiPath(value = "/api/vest/remove")
    void removeVest(DelSessionParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 查询是否已添加表情
     */
    @ApiName(value = "/api/chat/emoji/has")
    void hasEmoji(EmojiParam param, ApiCallback<BooleanResult> callback);

    /**
     * 阅后即焚列表
     */
    @ApiName(value = "/api/im/picture/fired-list")
    void listFiredPictures(GetFireListParam param, ApiCallback<TeamUserListResult> callback);

    /**
     * 读取阅后即焚
     */
    @ApiName(value = "/api/im/picture/load")
    void loadFirePicture(GetFirePicIdParam param, ApiCallback<FireImageResult> callback);

    /**
     * IM 获取打招呼的状态
     */
    @ApiName(value = "/api/im/p2p-greet/status")
    void getP2PGreetStatus(GetP2PGreetStatusParam param, ApiCallback<ImGreetStatusVO> callback);

    /**
     * IM获取会话所需的安排信息
     */
    @ApiName(value = "/api/vest/match/info")
    void getVestMatchInfo(GetSessionIdParam param, ApiCallback<ImArrangeResult> callback);

    /**
     * IM 读取群
     */
    @ApiName(value = "/api/team/load")
    void loadTeam(GetTeamIdParam param, ApiCallback<STeamItemVO> callback);

    /**
     * IM 群组成员模糊搜索
     */
    @ApiName(value = "/api/team/membersearch")
    void searchTeamMembers(GetTeamMemberSearchParam param, ApiCallback<TeamUserListResult> callback);

    /**
     * IM 群组成员查询
     */
    @ApiName(value = "/api/team/members")
    void getTeamMembers(GetTeamMembersParam param, ApiCallback<TeamUserListResult> callback);

    /**
     * 获取指定用户聊群可部分信息
     */
    @ApiName(value = "/api/team/vest/team-user-state")
    void getTeamUserState(GetTeamUserStateParam param, ApiCallback<STeamChatStateVO> callback);

    /**
     * IM 读取匹配
     */
    @ApiName(value = "/api/vest/info")
    void getVestInfo(GetVestInfoParam param, ApiCallback<GroupItemResult> callback);

    /**
     * IM 读取动态对话所需的用户可部分信息
     */
    @ApiName(value = "/api/vest/moment-user-state")
    void getVestMomentUserState(GetVestMomentUserStateParam param, ApiCallback<MomentChatStateResult> callback);

    /**
     * IM 清空聊天记录
     */
    @ApiQuery(value = "/api/user/chat/clean")
    void cleanUserChat(ImChatCleanParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 新建阅后即焚图片
     */
    @ApiHeader(value = "/api/im/picture/create")
    void createFirePicture(ImFireCreateParam param, ApiCallback<SGFireImageItem> callback);

    /**
     * IM 初始化打招呼的状态
     */
    @ApiQuery(value = "/api/im/p2p-greet/init")
    void initP2PGreet(ImGreetInitParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 申请加群
     */
    @ApiHeader(value = "/api/team/apply")
    void applyToTeam(ImTeamApplyParam param, ApiCallback<ImTeamApplyVO> callback);

    /**
     * IM 清空群聊天记录
     */
    @ApiQuery(value = "/api/team/clean")
    void cleanTeam(ImTeamCleanParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 投诉群或群成员
     */
    @ApiHeader(value = "/api/team/report")
    void reportTeam(ImTeamComplainParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 创建群
     */
    @ApiHeader(value = "/api/team/create")
    void createTeam(ImTeamCreateParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 编辑群
     */
    @ApiQuery(value = "/api/team/edit")
    void editTeam(ImTeamEditParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 更新群组头像
     */
    @ApiHeader(value = "/api/team/icon-submit")
    void submitTeamIcon(ImTeamIconUpdateParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 邀请入群
     */
    @ApiHeader(value = "/api/team/invite")
    void inviteToTeam(ImTeamInviteParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 审核入群邀请
     */
    @ApiHeader(value = "/api/team/reply")
    void replyTeamInvite(ImTeamInviteReplyParam param, ApiCallback<TeamInviteReplyVO> callback);

    /**
     * IM 踢出群
     */
    @ApiQuery(value = "/api/team/kick")
    void kickTeamMember(ImTeamKickParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 移交群组
     */
    @ApiQuery(value = "/api/team/transform")
    void transformTeam(ImTeamTransformParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 创建通话
     */
    @ApiQuery(value = "/api/netcall/create")
    void createNetcall(NetcallCreateParam param, ApiCallback<SNetcallInfoResult> callback);

    /**
     * IM 结束通话
     */
    @ApiPath(value = "/api/netcall/expired")
    void expireNetcall(NetcallParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 过期阅后即焚图片
     */
    @ApiQuery(value = "/api/im/picture/fire")
    void firePicture(PostIdParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 更新会话的安排信息
     */
    @ApiQuery(value = "/api/vest/match/update")
    void updateVestMatch(PostSessionIdParam param, ApiCallback<ImArrangeResult> callback);

    /**
     * IM 创建群内马甲
     */
    @ApiQuery(value = "/api/team/vest")
    void bindTeamVest(PostTeamIdParam param, ApiCallback<TeamAliasVO> callback);

    /**
     * 客服问题解答
     */
    @ApiName(value = "/api/chat/answer")
    void getChatAnswer(QuestionParam param, ApiCallback<KfQuestionAnswerResult> callback);

    /**
     * IM 获取群组预加入信息
     */
    @ApiName(value = "/api/team/pre-reply")
    void preReplyTeam(TeamPreReplyParam param, ApiCallback<TeamPreReplyInviteVO> callback);

    /**
     * IM 获取登录令牌
     */
    @ApiName(value = "/api/im/token")
    void getImToken(BaseTokenParam param, ApiCallback<NimToken> callback);

    /**
     * 查询红包
     */
    @ApiName(value = "/api/redpacket")
    void getRedPacket(GetRedPacketParam param, ApiCallback<RedPacketResult> callback);

    /**
     * 领取红包
     */
    @ApiHeader(value = "/api/redpacket/open")
    void openRedPacket(OpenRedPacketParam param, ApiCallback<RedPacketResult> callback);

    /**
     * 更新个人常用表情
     */
    @ApiQuery(value = "/api/chat/emoji/update")
    void updateEmoji(AddEmojiParam param, ApiCallback<CommonResult> callback);

    /**
     * 查询会话
     */
    @ApiName(value = "/api/im/load/session")
    void loadChatSession(GetSessionIdParam param, ApiCallback<ChatSessionResult> callback);

    /**
     * IM 删除群内马甲
     */
    @ApiPath(value = "/api/team/vest")
    void deleteTeamVest(GetTeamIdParam param, ApiCallback<TeamAliasVO> callback);

    /**
     * IM 通话心跳
     */
    @ApiName(value = "/api/netcall/heartbeat")
    void heartbeatNetcall(NetcallParam param, ApiCallback<CommonResult> callback);

    /**
     * 查询个人常用表情列表
     */
    @ApiName(value = "/api/chat/emoji/mine")
    void listMyEmojis(BaseTokenParam param, ApiCallback<SEmojiResult> callback);

    /**
     * IM 退出群
     */
    @ApiPath(value = "/api/team/exit")
    void exitTeam(GetTeamIdParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 读取通话
     */
    @ApiName(value = "/api/netcall/load")
    void loadNetcall(NetcallParam param, ApiCallback<SNetcallInfoResult> callback);

    /**
     * 客服常见问题列表
     */
    @ApiName(value = "/api/chat/questions")
    void listChatQuestions(BaseTokenParam param, ApiCallback<SKfQuestionResult> callback);

    /**
     * IM 读取群详情
     */
    @ApiName(value = "/api/team/detail")
    void getTeamDetail(GetTeamIdParam param, ApiCallback<TeamDetailVO> callback);

    /**
     * IM 预创建群
     */
    @ApiName(value = "/api/team/pre-create")
    void preCreateTeam(BaseTokenParam param, ApiCallback<CommonResult> callback);

    /**
     * IM 检查P2P打招呼状态
     */
    @ApiName(value = "/api/im/p2p-greet/init-check")
    void checkP2PGreetInit(BaseTokenParam param, ApiCallback<SImGreetInitCheckVO> callback);
}
