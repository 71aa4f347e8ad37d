package club.brivoza.app.moment;

import club.brivoza.app.base.net.params.BaseOffsetParam;
import club.brivoza.app.moment.model.request.CTopicFoldVO;
import club.brivoza.app.moment.model.request.CreateMomentCommentParam;
import club.brivoza.app.moment.model.request.DealMediaVO;
import club.brivoza.app.moment.model.request.GetCoterieParam;
import club.brivoza.app.moment.model.request.PostMomentVoteParam;
import club.brivoza.app.moment.model.request.PutBehaviorRecordTopicStatisticsParam;
import club.brivoza.app.moment.model.request.PutCoterieEditParam;
import club.brivoza.app.moment.model.request.PutCoterieJoinParam;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.annotation.ApiQuery;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;

/**
 * The moment endpoints that MomentApi2 does not carry: votes, the checks before a post or a
 * comment, topic folding and statistics, media dealing, and joining or ordering circles. Built
 * through ApiProxyFactory like MomentApi2; each result comes through the callback as the caller's T.
 */
public interface MomentApi {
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
