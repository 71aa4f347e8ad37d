package club.brivoza.app.moment;

import club.brivoza.app.base.net.params.BaseOffsetParam;
import club.brivoza.app.moment.model.request.CTopicFoldVO;
import club.brivoza.app.moment.model.request.DealMediaVO;
import club.brivoza.app.moment.model.request.GetCoterieParam;
import club.brivoza.app.moment.model.request.PostMomentVoteParam;
import club.brivoza.app.moment.model.request.PutBehaviorRecordTopicStatisticsParam;
import club.brivoza.app.moment.model.request.PutCoterieEditParam;
import club.brivoza.app.moment.model.request.PutCoterieJoinParam;
import club.brivoza.app.moment.model.request.CreateMomentCommentParam;
import club.brivoza.app.moment.model.request.CreatePriserParam;
import club.brivoza.app.moment.model.request.FirePicParam;
import club.brivoza.app.moment.model.request.GetMomentCommentsParam;
import club.brivoza.app.moment.model.request.InvisibleUserParam;
import club.brivoza.app.moment.model.request.MomentBaseParam;
import club.brivoza.app.moment.model.request.MomentUserSearchParam;
import club.brivoza.app.moment.model.request.SelfMomentListParam;
import club.brivoza.app.moment.model.request.UserMomentListParam;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.annotation.ApiPath;
import com.ch.base.net.annotation.ApiQuery;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;
import com.ch.base.net.result.CommonResult;

/**
 * Each method maps to the endpoint in its annotation, returns nothing and delivers its result
 * through the callback, typed by the caller's choice of T.
 */
public interface MomentApi {
    /**
     * P must be both a BaseTokenParam and a JsonParam; a param class missing either type does not
     * compile here.
     */
    @ApiHeader(value = "/api/moment")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void createMoment(P param, ApiCallback<T> callback);

    /**
     * MomentBaseParam methods accept only moment-scoped params; plain BaseTokenParam methods
     * accept any token param.
     */
    @ApiQuery(value = "/api/moment/comments/praise")
    <P extends MomentBaseParam & JsonParam, T extends CommonResult> void praiseComment(P param, ApiCallback<T> callback);
    //更新别名
    @ApiQuery(value = "/api/moment/alias/chat/update")
    <P extends MomentBaseParam & JsonParam, T extends CommonResult> void updateAliasChat(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/list")
    <P extends BaseTokenParam, T extends CommonResult> void getMomentList(P param, ApiCallback<T> callback);

    /**
     * Unlike the generic methods, this one and several below take one concrete param class.
     */
    @ApiName(value = "/api/moment/user/list")
    <T extends CommonResult> void getUserMomentList(UserMomentListParam param, ApiCallback<T> callback);
    
    @ApiName(value = "/api/moment/self/list")
    <T extends CommonResult> void getSelfMomentList(SelfMomentListParam param, ApiCallback<T> callback);

    /**
     * {id} is a placeholder segment in the path template.
     */
    @ApiPath(value = "/api/moment/{id}")
    <P extends MomentBaseParam, T extends CommonResult> void deleteMoment(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/unread")
    <T extends CommonResult> void getUnread(BaseTokenParam param, ApiCallback<T> callback);
    //拉取详情的评论
    @ApiName(value = "/api/moment/comments")
    <T extends CommonResult> void getComments(GetMomentCommentsParam param, ApiCallback<T> callback);

    //发表评论
    @ApiHeader(value = "/api/moment/comment")
    <T extends CommonResult> void createComment(CreateMomentCommentParam param, ApiCallback<T> callback);

    //发表点赞
    @ApiHeader(value = "/api/moment/praiser")
    <T extends CommonResult> void createPraiser(CreatePriserParam param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/invisible")
    <P extends BaseTokenParam, T extends CommonResult> void getInvisibleUsers(P param, ApiCallback<T> callback);

    /**
     * Same path as getInvisibleUsers; only the annotation and param type differ.
     */
    @ApiQuery(value = "/api/moment/invisible")
    <T extends CommonResult> void addInvisibleUser(InvisibleUserParam param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/moment/pic/fire")
    <T extends CommonResult> void firePic(FirePicParam param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/moment/private")
    <P extends MomentBaseParam & JsonParam, T extends CommonResult> void postPrivateMoment(P param, ApiCallback<T> callback);

    /**
     * Lives under /api/official rather than /api/moment, though it still takes a MomentBaseParam.
     */
    @ApiPath(value = "/api/official/moment/{id}")
    <P extends MomentBaseParam, T extends CommonResult> void deleteOfficialMoment(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/search")
    <T extends CommonResult> void searchMoments(MomentUserSearchParam param, ApiCallback<T> callback);

    /**
     * ApiPath is used here with no placeholder in the path.
     */
    @ApiPath(value = "/api/moment/alias/delete")
    <P extends MomentBaseParam, T extends CommonResult> void deleteAlias(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/comments/between")
    <P extends BaseTokenParam, T extends CommonResult> void getCommentsBetween(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/setting/invisible")
    <P extends MomentBaseParam, T extends CommonResult> void getSettingInvisible(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/moment/userFold")
    <P extends MomentBaseParam & JsonParam, T extends CommonResult> void foldMoment(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/alias/get")
    <P extends MomentBaseParam, T extends CommonResult> void getAlias(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/moment/canchat")
    <P extends MomentBaseParam & JsonParam, T extends CommonResult> void setMomentCanChat(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/alias/random")
    <P extends BaseTokenParam, T extends CommonResult> void getRandomAlias(P param, ApiCallback<T> callback);

    /**
     * The fixed 2200 segment sits before the {id} placeholder; both are part of the path.
     */
    @ApiPath(value = "/api/moment/comment/2200/{id}")
    <P extends BaseTokenParam, T extends CommonResult> void deleteMomentComments(P param, ApiCallback<T> callback);

    /**
     * Path is under /api/blackalias, outside the moment prefix.
     */
    @ApiHeader(value = "/api/blackalias/user")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void addBlackAlias(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/comments/context")
    <P extends BaseTokenParam, T extends CommonResult> void getCommentContext(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/comments/replys")
    <P extends BaseTokenParam, T extends CommonResult> void getCommentReplies(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/comments/shutup")
    <P extends MomentBaseParam, T extends CommonResult> void getCommentShutupList(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/praise/user")
    <P extends MomentBaseParam, T extends CommonResult> void getPraiseUsers(P param, ApiCallback<T> callback);

    @ApiPath(value = "/api/moment/comment/all/{id}")
    <P extends BaseTokenParam, T extends CommonResult> void deleteComment(P param, ApiCallback<T> callback);

    /**
     * Coterie endpoints share this interface with the moment ones.
     */
    @ApiName(value = "/api/coterie/recommend")
    <P extends BaseTokenParam, T extends CommonResult> void getRecommendCoteries(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/coterie/mine")
    <P extends BaseTokenParam, T extends CommonResult> void getMyCoteries(P param, ApiCallback<T> callback);

    /**
     * Path ends in shutup2, distinct from the shutup path that getCommentShutupList reads.
     */
    @ApiQuery(value = "/api/moment/comments/shutup2")
    <P extends MomentBaseParam & JsonParam, T extends CommonResult> void setCommentShutup(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/moment/comments/close")
    <P extends MomentBaseParam & JsonParam, T extends CommonResult> void closeComments(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/coterie/isIn")
    <P extends BaseTokenParam, T extends CommonResult> void checkCoterieIsIn(P param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/coterie/create")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void createCoterie(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/coterie/search")
    <P extends BaseTokenParam, T extends CommonResult> void searchCoteries(P param, ApiCallback<T> callback);

    /**
     * Single-record form; the batch-record path below takes the same bounds.
     */
    @ApiQuery(value = "/api/behavior/record/moment")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void recordMomentBehavior(P param, ApiCallback<T> callback);
    //多个
    @ApiQuery(value = "/api/behavior/batch-record/moment")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void batchRecordMomentBehavior(P param, ApiCallback<T> callback);

    /**
     * Topic counterpart of recordMomentBehavior, same bounds, different path.
     */
    @ApiQuery(value = "/api/behavior/record/topic")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void recordTopicBehavior(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/topic/list")
    <P extends BaseTokenParam, T extends CommonResult> void getTopicList(P param, ApiCallback<T> callback);

    // 获取推荐圈子
    @ApiName(value = "/api/coterie/cms-recommend")
    <P extends BaseTokenParam, T extends CommonResult> void getCmsRecommendCoteries(P param, ApiCallback<T> callback);
    //申请认证
    @ApiQuery(value = "/api/cert/apply")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void applyCert(P param, ApiCallback<T> callback);
    //申请认证徽章
    @ApiQuery(value = "/api/cert-badge/apply")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void applyCertBadge(P param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/moment/vote")
    <T extends CommonResult> void voteMoment(PostMomentVoteParam param, ApiCallback<T> callback);

    /**
     * Answers an error (e.g. moment.create.nocert.user.limit) when the user may not post now.
     */
    @ApiName(value = "/api/moment/create/pre")
    <T extends CommonResult> void preCreateMoment(ApiCallback<T> callback);

    /**
     * Answers an error (e.g. moment.comment.count.limit) when the user may not comment now.
     */
    @ApiHeader(value = "/api/moment/comment/pre")
    <T extends CommonResult> void createCommentPre(CreateMomentCommentParam param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/topic/userFold")
    <T extends CommonResult> void topicUserFold(CTopicFoldVO param, ApiCallback<T> callback);

    @ApiName(value = "/api/moment/unread/status")
    <T extends CommonResult> void getUnreadStatus(BaseTokenParam param, ApiCallback<T> callback);

    @ApiName(value = "/api/topic/official/list")
    <T extends CommonResult> void getOfficialTopicList(BaseOffsetParam param, ApiCallback<T> callback);

    @ApiName(value = "/api/coterie/{id}")
    <T> void getCoterie(GetCoterieParam param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/behavior/record/topic-statistics")
    <T extends CommonResult> void recordTopicStatistics(PutBehaviorRecordTopicStatisticsParam param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/moment/media/deal")
    <T extends CommonResult> void dealMomentMedia(DealMediaVO param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/moment/alias/create")
    <T extends CommonResult> void createAlias(BaseTokenParam param, ApiCallback<T> callback);

    /**
     * Sets the user's own circles to exactly coterieIds, in that order.
     */
    @ApiQuery(value = "/api/coterie/edit")
    <T extends CommonResult> void editCoterie(PutCoterieEditParam param, ApiCallback<T> callback);

    @ApiName(value = "/api/coterie/focus")
    <T extends CommonResult> void getAllFocusMoments(BaseTokenParam param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/coterie/join")
    <T extends CommonResult> void joinCoterie(PutCoterieJoinParam param, ApiCallback<T> callback);
}
