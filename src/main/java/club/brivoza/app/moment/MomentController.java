/*
 * Wraps the moment endpoints so screens can call one method per action. Most methods fill a
 * request param and pass it to the shared MomentApi manager from MomentComponent; the vote,
 * coterie-setting, reply, topic and media methods go through a second MomentApi proxy held in a
 * field instead. The object also keeps per-session state between calls: three usage counters, the
 * show-to selection, the cached coterie setting and the coordinates of the last nearby first page.
 * Together these shape later requests. Blacklist and behaviour-record helpers send local
 * broadcasts, toasts or fire-and-forget requests.
 */
package club.brivoza.app.moment;

import android.content.Intent;
import android.text.TextUtils;

import club.brivoza.app.base.net.params.BaseOffsetParam;
import club.brivoza.app.config.model.entity.EnumSweetActions;
import club.brivoza.app.district.model.Province;
import club.brivoza.app.moment.model.entity.MomentCreateAliasVO;
import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.model.entity.MomentDetailItem;
import club.brivoza.app.moment.model.entity.SCommentShutupListVO;
import club.brivoza.app.moment.model.entity.SMomentInvisibleVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.SMomentPraiserVO;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.entity.SPMomentShowTo;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.menum.EnumMomentAreaSelector;
import club.brivoza.app.moment.model.request.CMomentAliasChatVO;
import club.brivoza.app.moment.model.request.CMomentBehaviorRecordVO;
import club.brivoza.app.moment.model.request.CMomentDurationVO;
import club.brivoza.app.moment.model.request.CTopicBehaviorRecordVO;
import club.brivoza.app.moment.model.request.CTopicFoldVO;
import club.brivoza.app.moment.model.request.CreateMomentCommentParam;
import club.brivoza.app.moment.model.request.CreateMomentParam;
import club.brivoza.app.moment.model.request.CreatePriserParam;
import club.brivoza.app.moment.model.request.DealMediaVO;
import club.brivoza.app.moment.model.request.DeleteMomentComments2200Param;
import club.brivoza.app.moment.model.request.DeleteOfficialMomentParam;
import club.brivoza.app.moment.model.request.FirePicParam;
import club.brivoza.app.moment.model.request.GetCoterieIsInParam;
import club.brivoza.app.moment.model.request.GetCoterieParam;
import club.brivoza.app.moment.model.request.GetCoterieSearchParam;
import club.brivoza.app.moment.model.request.GetMomentAliasGetParam;
import club.brivoza.app.moment.model.request.GetMomentCommentBetweenParam;
import club.brivoza.app.moment.model.request.GetMomentCommentContextParam;
import club.brivoza.app.moment.model.request.GetMomentCommentShutupParam;
import club.brivoza.app.moment.model.request.GetMomentCommentsParam;
import club.brivoza.app.moment.model.request.GetMomentCommentsReplysParam;
import club.brivoza.app.moment.model.request.InvisibleUserParam;
import club.brivoza.app.moment.model.request.MomentIdPathParam;
import club.brivoza.app.moment.model.request.MomentInvisibleParam;
import club.brivoza.app.moment.model.request.MomentListParam;
import club.brivoza.app.moment.model.request.MomentPraiseUserParam;
import club.brivoza.app.moment.model.request.MomentSettingInvisibleParam;
import club.brivoza.app.moment.model.request.MomentUserSearchParam;
import club.brivoza.app.moment.model.request.PostBlackaliasUserParam;
import club.brivoza.app.moment.model.request.PostCoterieCreateParam;
import club.brivoza.app.moment.model.request.PostMomentPrivateParam;
import club.brivoza.app.moment.model.request.PostMomentVoteParam;
import club.brivoza.app.moment.model.request.PutBehaviorRecordTopicStatisticsParam;
import club.brivoza.app.moment.model.request.PutCertApplyParam;
import club.brivoza.app.moment.model.request.PutMomentCanchatParam;
import club.brivoza.app.moment.model.request.PutMomentCommentShutup2Param;
import club.brivoza.app.moment.model.request.PutMomentCommentsCloseParam;
import club.brivoza.app.moment.model.request.PutMomentCommentsPraiseParam;
import club.brivoza.app.moment.model.request.PutMomentUserFoldParam;
import club.brivoza.app.moment.model.request.SelfMomentListParam;
import club.brivoza.app.moment.model.request.UserMomentListParam;
import club.brivoza.app.moment.model.result.DeleteMomentComments2200Result;
import club.brivoza.app.moment.model.result.GetCoterieCmsRecommend;
import club.brivoza.app.moment.model.result.GetCoterieIsInResult;
import club.brivoza.app.moment.model.result.GetCoterieRecommendResult;
import club.brivoza.app.moment.model.result.GetCoterieSearchResult;
import club.brivoza.app.moment.model.result.MomentUserListResult;
import club.brivoza.app.moment.model.result.PostCoterieCreateResult;
import club.brivoza.app.moment.model.result.SCommentContextVO;
import club.brivoza.app.moment.model.result.SDealMediaVO;
import club.brivoza.app.moment.model.result.SDeleteCommentVO;
import club.brivoza.app.moment.model.result.SMomentCommentVO;
import club.brivoza.app.moment.model.result.SMyCoteriesResult;
import club.brivoza.app.moment.model.result.SSettingCoterieVO;
import club.brivoza.app.moment.model.result.STopicListVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.result.UnReadResult;
import club.brivoza.app.usercenter.model.result.SCertNewVO;
import club.brivoza.app.utils.PreferenceUtils;

import com.ch.base.BaseConfig;
import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.ToastUtils;
import com.ch.okhttp.ApiProxyFactory;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.app.model.GroupUserVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

/**
 * Thin facade over the moment endpoints: most methods build a request param and forward it to the
 * shared MomentApi manager from MomentComponent, and the later ones call a MomentApi
 * proxy of its own instead. It also holds per-session state: usage counters, the show-to selection and the
 * cached nearby coordinates.
 */
public class MomentController {
    public int getAliasUsage() {
        return aliasUsage;
    }

    public void setAliasUsage(int aliasUsage) {
        this.aliasUsage = aliasUsage;
    }

    public int getCreateUsage() {
        return createUsage;
    }

    public void setCreateUsage(int createUsage) {
        this.createUsage = createUsage;
    }

    public int getCommentUsage() {
        return commentUsage;
    }

    public void setCommentUsage(int commentUsage) {
        this.commentUsage = commentUsage;
    }

    /**
     * Maps an action to its counter through a chain of ternaries. USE_ALIAS reads aliasUsage,
     * MOMENT_COMMENT reads commentUsage and MOMENT_CREATE reads createUsage, and any other action
     * gives 0. Before any setter runs, the three known actions return -1 from the field defaults,
     * so a caller can tell "not yet set" (-1) apart from "zero uses" (0).
     */
    public int getUsageCount(EnumSweetActions action) {
        return action == EnumSweetActions.USE_ALIAS ? this.getAliasUsage() : (
                action == EnumSweetActions.MOMENT_COMMENT ? this.getCommentUsage() : (
                        action == EnumSweetActions.MOMENT_CREATE ? this.getCreateUsage() : 0
                )
        );
    }

    /**
     * All three counters start at -1 rather than 0, which is how an unset counter stays distinct
     * from a real zero; only the setters above change them.
     */
    private int aliasUsage = -1, createUsage = -1, commentUsage = -1;

    /**
     * The show-to selection is package-private and may be null; getShowTo creates it on first
     * read, and resetShowTo replaces it outright, dropping whatever a previous screen had chosen.
     */
    SPMomentShowTo showTo;

    /**
     * Unlike getShowTo, this always allocates a fresh object, even when one already exists, and
     * returns that same instance so the caller can fill it in place.
     */
    public SPMomentShowTo resetShowTo() {
        this.showTo = new SPMomentShowTo();
        return this.showTo;
    }

    public SPMomentShowTo getShowTo() {
        if (this.showTo == null) {
            this.showTo = new SPMomentShowTo();
        }
        return this.showTo;
    }

    public void setShowTo(SPMomentShowTo showTo) {
        this.showTo = showTo;
    }

    /**
     * The coterie setting (whether the user still has to pick coteries) is fetched once and kept;
     * clearSettingCoterie drops it, so the next load asks the server again.
     */
    public void loadCoterieSetting(final ApiCallback<SSettingCoterieVO> callback) {
        // Cache hit: both callbacks run synchronously on the calling thread before this method
        // returns, and onSuccess comes before onFinish, matching the order of a network reply.
        if (settingCoterie != null) {
            callback.onSuccess(settingCoterie);
            callback.onFinish();
            return;
        }
        // On a cache miss the request goes through getCoterieSettings, which uses the second
        // proxy, not the shared manager.
        getCoterieSettings(new ApiCallback<SSettingCoterieVO>() {
            @Override
            public void onSuccess(SSettingCoterieVO result) {
                // Only a successful result is stored; onFailed leaves the cache null, so the next
                // call simply tries the server again.
                settingCoterie = result;
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus status) {
                callback.onFailed(status);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    /**
     * Fetches the setting anew after the user changed their coteries.
     */
    public void loadCoterieSetting() {
        // Clearing first forces the cache-miss branch, so the request always goes out even when a
        // value was cached.
        clearSettingCoterie();
        // The anonymous callback overrides nothing, so the result is only written into the cache
        // and nothing else is told; this compiles only because ApiCallback has no abstract
        // methods.
        loadCoterieSetting(new ApiCallback<SSettingCoterieVO>() {
        });
    }

    public void clearSettingCoterie() {
        this.settingCoterie = null;
    }

    /**
     * Null means "not loaded"; it is set only by a successful load and reset only by
     * clearSettingCoterie.
     */
    private SSettingCoterieVO settingCoterie;

    /**
     * A MomentApi proxy of its own, apart from the MomentComponent manager; voteMoment and the
     * methods after it go through this one.
     */
    private MomentApi service = ApiProxyFactory.create(MomentApi.class);

    /**
     * Province and momentAreaSelector are dereferenced unconditionally, so passing null for either
     * throws NullPointerException before any request is built. Coordinates and distance are only
     * sent for the two nearby ids.
     */
    public void getMomentList(String coterieId, EnumMomentAreaSelector momentAreaSelector, String userFilter, Province province, long time, long nearbyDistance, ApiCallback callback) {
        MomentListParam param = new MomentListParam();
        param.province = province.id;
        param.time = time;
        param.userFilter = userFilter;
        // With an empty or null coterieId, no coterie id, distance or coordinates are set, so the
        // request carries only province, time, user filter and area selector.
        if (!TextUtils.isEmpty(coterieId)) {
            param.coterieId = coterieId;
            if (coterieId.equals("nearby") || coterieId.equals("tab_nearby")) {
                param.nearbyDistance = String.valueOf(nearbyDistance);
                // The comment says this is not paging: a time of 0 is the first page. Only then
                // are the current coordinates from BaseConfig captured into the fields. Later
                // pages reuse the stored values, so all pages of one list are asked about the same
                // spot even if the device moves meanwhile.
                if (time == 0) {
                    //不是翻页
                    latitude = String.valueOf(BaseConfig.latitude);
                    longitude = String.valueOf(BaseConfig.longitude);
                }
                // If a nearby page with a non-zero time arrives before any first page, both fields
                // are still null and are sent as null.
                param.longitude = longitude;
                param.latitude = latitude;
            }
        }
        // An empty selector value leaves momentAreaSelector unset on the param instead of sending
        // an empty string.
        if (!TextUtils.isEmpty(momentAreaSelector.getValue()))
            param.momentAreaSelector = momentAreaSelector.getValue();

        MomentComponent.getMomentManager().getMomentList(param, callback);
    }

    public void getInvisibleUsers(int offset, String visibility, ApiCallback<MomentUserListResult> callback) {
        MomentInvisibleParam param = new MomentInvisibleParam();
        param.offset = offset;
        param.visibility = visibility;
        MomentComponent.getMomentManager().getInvisibleUsers(param, callback);
    }

    /**
     * @param addOrRemove true 为添加，false 为删除
     * @param visibility  可见性
     */
    public void setInvisibleUser(String userId, boolean addOrRemove, String visibility, ApiCallback callback) {
        InvisibleUserParam param = new InvisibleUserParam();
        param.userId = userId;
        // The boolean becomes the option string "add" or "delete"; both cases go to the same
        // addInvisibleUser manager call, which is told apart only by this option.
        if (addOrRemove) {
            param.option = "add";
        } else {
            param.option = "delete";
        }
        param.visibility = visibility;
        MomentComponent.getMomentManager().addInvisibleUser(param, callback);
    }

    public void searchUsers(String word, int offset, MomentUserSearchParam.SearchSelector selector, ApiCallback callback) {
        MomentUserSearchParam param = new MomentUserSearchParam();
        param.key = word;
        param.offset = offset;
        param.searchSelector = selector;
        MomentComponent.getMomentManager().searchMoments(param, callback);
    }


    /**
     * Formats the current instant as yyyy-MM-dd using SimpleDateFormat's default time zone and
     * locale, so the day boundary follows the device settings; a new formatter is built per call.
     */
    public String getTodayDate() {
        java.util.Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String todayDate = formatter.format(date);
        return todayDate;
    }

    /**
     * Coordinates are kept as strings from the last nearby first page and reused for the following
     * pages of that list.
     */
    private String longitude, latitude;


    public void createMoment(CreateMomentParam param, ApiCallback<SMomentItemVO> callback) {
        // The caller's callback is wrapped so a post date can be recorded before the result is
        // passed on; onFailed and onFinish just forward.
        MomentComponent.getMomentManager().createMoment(param, new ApiCallback<SMomentItemVO>() {
            @Override
            public void onSuccess(SMomentItemVO result) {
                //保存发动态日期
                String todayDate = getTodayDate();
                // The stored value joins the current uid and today's date with an underscore. It
                // is written only on success and overwrites the earlier value under the same key,
                // so it reflects the latest successful post by whichever user was signed in.
                PreferenceUtils.putValue("SPKeys_SP_MOMENT_POST_DATE", BaseConfig.uid + "_" + todayDate);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus error) {
                callback.onFailed(error);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }
        });
    }

    public void praiseMoment(String topicId, boolean praise, ApiCallback callback) {
        // The topic id goes into the constructor, and the praise flag is set separately; the same
        // manager call serves both praising and un-praising.
        CreatePriserParam param = new CreatePriserParam(topicId);
        param.praise = praise;
        MomentComponent.getMomentManager().createPraiser(param, callback);
    }

    public void createComment(CreateMomentCommentParam param, ApiCallback callback) {
        MomentComponent.getMomentManager().createComment(param, callback);
    }

    public void deleteMomentById(String momentId, ApiCallback<CommonResult> callback) {
        MomentComponent.getMomentManager().deleteMoment(new MomentIdPathParam(momentId), callback);
    }

    public void getUserMomentList(String order, String targetId, long time, ApiCallback callback) {
        // A non-empty targetId asks for that user's moments; a null or empty one falls through to
        // the caller's own list, whose param has no target field at all.
        if (!TextUtils.isEmpty(targetId)) {
            UserMomentListParam param = new UserMomentListParam();
            param.targetId = targetId;
            param.order = order;
            param.time = time;
            MomentComponent.getMomentManager().getUserMomentList(param, callback);
        } else {
            SelfMomentListParam param = new SelfMomentListParam();
            param.order = order;
            param.time = time;
            MomentComponent.getMomentManager().getSelfMomentList(param, callback);
        }
    }

    public void firePicture(int index, String id, ApiCallback callback) {
        FirePicParam param = new FirePicParam(id);
        param.idx = index;
        MomentComponent.getMomentManager().firePic(param, callback);
    }

    public void getMomentComments(String momentId, int offset, long time, String commentOrder, ApiCallback callback) {
        // Offset, time and commentOrder are copied as given with no checks, so their defaults and
        // ranges are whatever the caller passes.
        GetMomentCommentsParam param = new GetMomentCommentsParam(momentId);
        param.offset = offset;
        param.time = time;
        param.commentOrder = commentOrder;
        MomentComponent.getMomentManager().getComments(param, callback);
    }

    public void getUnreadCount(ApiCallback<UnReadResult> callback) {
        BaseTokenParam param = new BaseTokenParam();
        MomentComponent.getMomentManager().getUnread(param, callback);
    }


    public void getMomentSettingInvisible(String id, ApiCallback<SMomentInvisibleVO> callback) {
        MomentSettingInvisibleParam param = new MomentSettingInvisibleParam(id);
        MomentComponent.getMomentManager().getSettingInvisible(param, callback);
    }

    public void getMyCoteries(ApiCallback<SMyCoteriesResult> callback) {
        BaseTokenParam param = new BaseTokenParam();
        MomentComponent.getMomentManager().getMyCoteries(param, callback);
    }

    public void getRecommendCoteries(int offset, ApiCallback<GetCoterieRecommendResult> callback) {
        BaseOffsetParam param = new BaseOffsetParam(offset);
        MomentComponent.getMomentManager().getRecommendCoteries(param, callback);
    }

    public void checkCoterieIsIn(String coterieId, ApiCallback<GetCoterieIsInResult> callback) {
        GetCoterieIsInParam param = new GetCoterieIsInParam();
        param.coterieId = coterieId;
        MomentComponent.getMomentManager().checkCoterieIsIn(param, callback);
    }

    public void searchCoteries(int offset, String word, ApiCallback<GetCoterieSearchResult> callback) {
        GetCoterieSearchParam param = new GetCoterieSearchParam();
        param.word = word;
        param.offset = offset;
        MomentComponent.getMomentManager().searchCoteries(param, callback);
    }

    public void createCoterie(String word, ApiCallback<PostCoterieCreateResult> callback) {
        PostCoterieCreateParam param = new PostCoterieCreateParam();
        param.name = word;
        MomentComponent.getMomentManager().createCoterie(param, callback);
    }

    public <T extends SMomentItemVO> void postPrivateMoment(String topicId, boolean auto, ApiCallback<T> callback) {
        PostMomentPrivateParam param = new PostMomentPrivateParam(topicId);
        // The auto flag is sent as myPrivate; the method is generic so the callback can expect any
        // subtype of SMomentItemVO.
        param.myPrivate = auto;
        MomentComponent.getMomentManager().postPrivateMoment(param, callback);
    }

    public void deleteOfficialMoment(String momentId, ApiCallback<CommonResult> callback) {
        DeleteOfficialMomentParam param = new DeleteOfficialMomentParam(momentId);
        MomentComponent.getMomentManager().deleteOfficialMoment(param, callback);
    }

    public void getMomentPraisers(String topicId, long time, ApiCallback<SMomentPraiserVO> callback) {
        MomentPraiseUserParam param = new MomentPraiseUserParam(topicId);
        param.time = time;
        // The page size is fixed at 20 here; callers only choose the time value.
        param.size = 20;
        MomentComponent.getMomentManager().getPraiseUsers(param, callback);
    }

    public void getCreateAliasInfo(ApiCallback<MomentCreateAliasVO> callback) {
        MomentComponent.getMomentManager().getRandomAlias(new BaseTokenParam(), callback);
    }

    public void getCommentReplies(GetMomentCommentsReplysParam param, ApiCallback<SMomentCommentVO> callback) {
        MomentComponent.getMomentManager().getCommentReplies(param, callback);
    }

    public void getMomentAlias(GetMomentAliasGetParam param, ApiCallback<MomentDetailItem> callback) {
        MomentComponent.getMomentManager().getAlias(param, callback);
    }

    public void deleteMomentAlias(GetMomentAliasGetParam param, ApiCallback<MomentDetailItem> callback) {
        MomentComponent.getMomentManager().deleteAlias(param, callback);
    }

    public void praiseComment(PutMomentCommentsPraiseParam param, ApiCallback<MomentDetailComment> callback) {
        MomentComponent.getMomentManager().praiseComment(param, callback);
    }

    public void closeComments(PutMomentCommentsCloseParam param, ApiCallback<MomentDetailItem> callback){
        MomentComponent.getMomentManager().closeComments(param, callback);
    }

    /**
     * Uses the same param type as deleteComment, with the id holding the comment id, but hits a
     * different manager call.
     */
    public void deleteMomentComments(String commentId, ApiCallback<DeleteMomentComments2200Result> callback) {
        DeleteMomentComments2200Param param = new DeleteMomentComments2200Param();
        param.id = commentId;
        MomentComponent.getMomentManager().deleteMomentComments(param, callback);
    }

    /**
     * Builds the same param as deleteMomentComments, but the reply type is SDeleteCommentVO rather
     * than DeleteMomentComments2200Result.
     */
    public void deleteComment(String commentId, ApiCallback<SDeleteCommentVO> callback) {
        DeleteMomentComments2200Param param = new DeleteMomentComments2200Param();
        param.id = commentId;
        MomentComponent.getMomentManager().deleteComment(param, callback);
    }

    public void setCommentShutup(PutMomentCommentShutup2Param param, ApiCallback<CommonResult> callback){
        MomentComponent.getMomentManager().setCommentShutup(param, callback);
    }

    public void getCommentShutupList(String topicId, ApiCallback<SCommentShutupListVO> callback){
        GetMomentCommentShutupParam param = new GetMomentCommentShutupParam(topicId);
        MomentComponent.getMomentManager().getCommentShutupList(param, callback);
    }

    public void getCommentContext(GetMomentCommentContextParam param, ApiCallback<SCommentContextVO> callback) {
        MomentComponent.getMomentManager().getCommentContext(param, callback);
    }

    public void getCommentsBetween(GetMomentCommentBetweenParam param, ApiCallback<SMomentCommentVO> callback){
        MomentComponent.getMomentManager().getCommentsBetween(param, callback);
    }

    public void updateAliasChat(CMomentAliasChatVO aliasChatVO, ApiCallback<MomentDetailItem> callback){
        MomentComponent.getMomentManager().updateAliasChat(aliasChatVO, callback);
    }

    public void blackAlias(PostBlackaliasUserParam param, ApiCallback<CommonResult> callback){
        MomentComponent.getMomentManager().addBlackAlias(param, callback);
    }

    public void setMomentCanChat(PutMomentCanchatParam param, ApiCallback<MomentDetailItem> callback){
        MomentComponent.getMomentManager().setMomentCanChat(param, callback);
    }

    public void updateSessionBlacklist(String sessionId, String opType, ApiCallback<CommonResult> callback){
        // Both values stay null unless the session lookup finds a group and another member in it.
        String userId=null;
        String alias=null;
        GroupItemVO info = NimUIKit.getSugarAppProvider().getVestInfo(sessionId);
        if(info!=null){
            // The other member is chosen relative to the signed-in uid, so for a two-person
            // session this is the peer.
            GroupUserVO anotherUser = info.getOtherUser(BaseConfig.uid);
            if(anotherUser!=null){
                userId=anotherUser.id;
                alias=anotherUser.alias;
            }
        }
        // Without an alias, the plain user blacklist is updated through UserModule, with userId
        // possibly null when the lookup found nothing. With an alias, the alias blacklist is used,
        // keyed by session rather than user id.
        if(TextUtils.isEmpty(alias)){
            UserModule.sharedController().updateBlack(opType, userId, callback);
        }else {
            PostBlackaliasUserParam aliasParam=new PostBlackaliasUserParam();
            aliasParam.setSessionId(sessionId);
            aliasParam.setAlias(alias);
            aliasParam.setOpType(opType);
            // This goes through MomentComponent's shared controller, not necessarily this
            // instance.
            MomentComponent.getMomentController().blackAlias(aliasParam, callback);
        }
    }

    public void toggleBlacklist(String momentId, UserBrief userBrief) {
        PostBlackaliasUserParam param = new PostBlackaliasUserParam();
        param.setAlias(userBrief.alias);
        param.setMomentId(momentId);
        param.setUserId(userBrief.id);
        // The operation is chosen from the current flag: a blacklisted user gets "del", any other
        // user gets "add".
        param.setOpType(userBrief.black ? "del" : "add");
        // The callback captures userBrief and momentId, and it changes userBrief itself once the
        // server confirms, so every holder of that object sees the new state.
        MomentComponent.getMomentController().blackAlias(param, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult result) {
                super.onSuccess(result);
                handleResult(result);
            }

            private void handleResult(CommonResult result) {
                // The toast is picked from the old flag value, before it is flipped below, so it
                // describes the change just made.
                if (userBrief.black) {
                    ToastUtils.showShort("已移出黑名单");
                } else {
                    ToastUtils.showShort("已加入黑名单");
                }
                // The flag is flipped only after success; on failure it keeps its old value, so
                // the next toggle retries the same operation.
                userBrief.black = !userBrief.black;
                // The broadcast carries the new flag, the alias and the moment id under the same
                // action name, so listeners can refresh matching entries.
                Intent addBlackRefresh = new Intent("Broadcast_ADD_ALIAS_BLACK");
                addBlackRefresh.putExtra("Broadcast_ADD_ALIAS_BLACK", userBrief.black);
                addBlackRefresh.putExtra("Broadcast_ADD_ALIAS_BLACK_NAME", userBrief.alias);
                addBlackRefresh.putExtra("Broadcast_ADD_ALIAS_BLACK_ID", momentId);
                LocalBroadcasts.sendIntent(addBlackRefresh);
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                // Failures are shown as a toast with the server message, and the local state is
                // left unchanged.
                ToastUtils.showShort(status.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    public void recordMomentBehavior(String momentId, boolean isAlias, String interruptCode, ApiCallback<CommonResult> callback) {
        CMomentBehaviorRecordVO momentBehaviorRecordVO = new CMomentBehaviorRecordVO(momentId, isAlias, interruptCode);

        MomentComponent.getMomentManager().recordMomentBehavior(momentBehaviorRecordVO, callback);
    }

    public void recordTopicBehavior(ArrayList<String> coterieIds) {
        CTopicBehaviorRecordVO topicBehaviorRecordVO = new CTopicBehaviorRecordVO(coterieIds);

        // Fire-and-forget: the empty callback means the result and any failure are ignored.
        MomentComponent.getMomentManager().recordTopicBehavior(topicBehaviorRecordVO, new ApiCallback<CommonResult>() {
        });
    }

    /**
     * Same as recordMomentBehavior with a do-nothing callback, for callers that do not care about
     * the outcome.
     */
    public void recordBehavior(String momentId, boolean isAlias, String interruptCode) {
        recordMomentBehavior(momentId, isAlias, interruptCode, new ApiCallback<CommonResult>() {
        });
    }

    /**
     * The set is wrapped as-is and sent in one batch request; being a HashSet, duplicate records
     * collapse only as far as CMomentBehaviorRecordVO's equality allows.
     */
    public void recordMomentDuration(HashSet<CMomentBehaviorRecordVO> browseMoment, ApiCallback<CommonResult> callback) {
        CMomentDurationVO momentDurationVO = new CMomentDurationVO(browseMoment);

        MomentComponent.getMomentManager().batchRecordMomentBehavior(momentDurationVO, callback);
    }

    public void getTopicList(int offset, ApiCallback<STopicListVO> callback) {
        MomentComponent.getMomentManager().getTopicList(new BaseOffsetParam(offset), callback);
    }

    public void foldMoment(String momentId) {
        // Fire-and-forget like the record calls: nothing reports whether the fold succeeded.
        MomentComponent.getMomentManager().foldMoment(new PutMomentUserFoldParam(momentId), new ApiCallback<CommonResult>() {
        });
    }

    public void getCmsRecommendCoteries(ApiCallback<GetCoterieCmsRecommend> callback) {
        MomentComponent.getMomentManager().getCmsRecommendCoteries(new BaseTokenParam(), callback);
    }

    public void applyCert(CreateMomentParam param, ApiCallback<SCertNewVO> callback) {
        // The moment param is wrapped with the "open" operation and a null second argument before
        // it is sent.
        MomentComponent.getMomentManager().applyCert(new PutCertApplyParam("open", null, param)  , callback);
    }

    public void voteMoment(String topicId, ArrayList<Integer> optionList, ApiCallback<SMomentItemVO> callback) {
        // From here on, each call goes through the second proxy in the service field rather than
        // MomentComponent's manager.
        service.voteMoment(new PostMomentVoteParam(optionList, topicId), callback);
    }

    public void getCoterieSettings(ApiCallback<SSettingCoterieVO> commonResultApiCallback) {
        // This is the network fetch behind loadCoterieSetting; calling it directly skips the cache
        // and does not update it.
        service.preCreateMoment(commonResultApiCallback);
    }

    /**
     * Shares CreateMomentCommentParam with createComment but uses a different proxy and endpoint,
     * and it expects a CommonResult reply.
     */
    public void replyComment(CreateMomentCommentParam param, ApiCallback<CommonResult> callback) {
        service.createCommentPre(param, callback);
    }

    public void foldTopic(CTopicFoldVO foldVO) {
        // The empty callback drops both result and failure.
        service.topicUserFold(foldVO, new ApiCallback<CommonResult>() {
        });
    }

    public void getUnreadStatus(ApiCallback<UnReadResult> callback) {
        service.getUnreadStatus(new BaseTokenParam(), callback);
    }

    public void getHotTopics(int hotOffset, ApiCallback<STopicListVO> callback) {
        service.getOfficialTopicList(new BaseOffsetParam(hotOffset), callback);
    }

    public void getCoterieTab(String id, ApiCallback<SMomentTabVO> callback) {
        GetCoterieParam param = new GetCoterieParam();
        param.id = id;
        service.getCoterie(param,callback);
    }

    public void recordTopicStatistics(String id, Long duration, Boolean viewSame) {
        // Duration and viewSame are boxed, so null can be passed through to the param as-is; the
        // outcome is ignored.
        service.recordTopicStatistics(new PutBehaviorRecordTopicStatisticsParam(id,duration,viewSame),new ApiCallback<CommonResult>(){});
    }

    public void tagSelfMedia(String topicId, String imgId, ApiCallback<SDealMediaVO> callback) {
        // tagSelfMedia and cancelFireMedia share one endpoint and differ only in the action string
        // ("tagSelf" or "cancelFire") and in which media id is passed.
        service.dealMomentMedia(new DealMediaVO(topicId,imgId,"tagSelf"),callback);
    }

    public void cancelFireMedia(String topicId, String fireId, ApiCallback<SDealMediaVO> callback) {
        service.dealMomentMedia(new DealMediaVO(topicId,fireId,"cancelFire"),callback);
    }
}
