package club.brivoza.app.user;

import club.brivoza.app.user.model.result.CertResult;

import com.ch.base.net.annotation.ApiHeader;
import com.ch.base.net.annotation.ApiName;
import com.ch.base.net.annotation.ApiPath;
import com.ch.base.net.annotation.ApiQuery;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.params.JsonParam;
import com.ch.base.net.result.CommonResult;

public interface UserApi {

    @ApiQuery("/api/user/applyview")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void submitApplyView(P param, ApiCallback<T> callback);

    @ApiHeader("/api/user/complain-new")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void submitUserComplaint(P param, ApiCallback<T> callback);

    @ApiQuery("/api/image/praise")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void praiseImage(P param, ApiCallback<T> callback);

    @ApiQuery("/api/image/order")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void orderImage(P param, ApiCallback<T> callback);

    @ApiHeader("/api/black/user")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void updateBlackUser(P param, ApiCallback<T> callback);

    @ApiName("/api/userlabel/list")
    <P extends BaseTokenParam, T extends CommonResult> void listUserLabels(P param, ApiCallback<T> callback);

    @ApiQuery("/api/userlabel/user/add")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void addUserLabelToUser(P param, ApiCallback<T> callback);

    /**
     * Shares its path with queryLabelMemo. Only the annotation, and the JsonParam bound that goes
     * with it, tells the two apart.
     */
    @ApiQuery("/api/userlabel/memo")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void saveLabelMemo(P param, ApiCallback<T> callback);

    @ApiName("/api/userlabel/memo")
    <P extends BaseTokenParam, T extends CommonResult> void queryLabelMemo(P param, ApiCallback<T> callback);

    @ApiName("/api/userlabel/memolabels")
    <P extends BaseTokenParam, T extends CommonResult> void queryMemoLabels(P param, ApiCallback<T> callback);

    @ApiQuery("/api/userlabel/add")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void addUserLabel(P param, ApiCallback<T> callback);

    @ApiPath("/api/userlabel/delete")
    <P extends BaseTokenParam, T extends CommonResult> void deleteUserLabel(P param, ApiCallback<T> callback);

    @ApiPath("/api/userlabel/target/delete")
    <P extends BaseTokenParam, T extends CommonResult> void deleteUserLabelTarget(P param, ApiCallback<T> callback);

    @ApiQuery("/api/userlabel/rename")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void renameUserLabel(P param, ApiCallback<T> callback);

    @ApiQuery("/api/userlabel/target/add")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void addUserLabelTarget(P param, ApiCallback<T> callback);

    @ApiName("/api/black/list")
    <P extends BaseTokenParam, T extends CommonResult> void listBlackUsers(P param, ApiCallback<T> callback);

    @ApiName("/api/black/black-check")
    <P extends BaseTokenParam, T extends CommonResult> void checkBlackUser(P param, ApiCallback<T> callback);

    @ApiName("/api/vanish/list")
    <P extends BaseTokenParam, T extends CommonResult> void listVanishUsers(P param, ApiCallback<T> callback);

    @ApiName("/api/blackalias/list")
    <P extends BaseTokenParam, T extends CommonResult> void listBlackAliases(P param, ApiCallback<T> callback);

    @ApiName("/api/user/privacy/chat2")
    <P extends BaseTokenParam, T extends CommonResult> void queryChatPrivacy(P param, ApiCallback<T> callback);

    @ApiQuery("/api/user/privacy")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void savePrivacy(P param, ApiCallback<T> callback);

    @ApiHeader("/api/useraction/feedback")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void submitFeedback(P param, ApiCallback<T> callback);

    /**
     * Same annotation and path as deleteAllMessages. The two methods differ only in name.
     */
    @ApiPath("/api/msg/clearAll")
    <P extends BaseTokenParam, T extends CommonResult> void clearAllMessages(P param, ApiCallback<T> callback);

    @ApiName("/api/user/sweet/mine")
    <P extends BaseTokenParam, T extends CommonResult> void queryMySweet(P param, ApiCallback<T> callback);

    @ApiName("/api/user/canChat")
    <P extends BaseTokenParam, T extends CommonResult> void queryCanChat(P param, ApiCallback<T> callback);

    @ApiName("/api/adapt/android/msgtips")
    <P extends BaseTokenParam, T extends CommonResult> void queryMsgTips(P param, ApiCallback<T> callback);

    @ApiQuery("/api/image/fire")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void fireImage(P param, ApiCallback<T> callback);

    @ApiName("/api/user/interest/nochat/list")
    <P extends BaseTokenParam, T extends CommonResult> void listNoChatInterests(P param, ApiCallback<T> callback);

    @ApiQuery("/api/user/interest/batch")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void batchUpdateInterest(P param, ApiCallback<T> callback);

    @ApiQuery("/api/behavior/record/common")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void recordBehavior(P param, ApiCallback<T> callback);

    @ApiQuery("/api/vanish/option")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void setVanishOption(P param, ApiCallback<T> callback);

    @ApiHeader("/api/user/risk/im")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void submitImRisk(P param, ApiCallback<T> callback);

    @ApiName("/api/love/self/result")
    <P extends BaseTokenParam, T extends CommonResult> void querySelfLoveResult(P param, ApiCallback<T> callback);

    /**
     * The {targetId} segment is part of the path string. The signature has no separate argument
     * for it, so its value can only come from param.
     */
    @ApiName("/api/love/user/result/{targetId}")
    <P extends BaseTokenParam, T extends CommonResult> void queryUserLoveResult(P param, ApiCallback<T> callback);

    @ApiQuery("/api/love/privacy")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void saveLovePrivacy(P param, ApiCallback<T> callback);

    @ApiName("/api/user/deny-info")
    <P extends BaseTokenParam, T extends CommonResult> void queryDenyInfo(P param, ApiCallback<T> callback);

    @ApiHeader("/api/image/complain")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void complainImage(P param, ApiCallback<T> callback);

    @ApiHeader("/api/user/chat/enter")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void enterChat(P param, ApiCallback<T> callback);

    @ApiName("/api/user/frozen")
    <P extends BaseTokenParam, T extends CommonResult> void queryFrozen(P param, ApiCallback<T> callback);

    /**
     * Same rule as other templated paths: the {id} value has to travel inside param.
     */
    @ApiName("/api/user/base/{id}")
    <P extends BaseTokenParam, T extends CommonResult> void queryUserBase(P param, ApiCallback<T> callback);

    @ApiName("/api/msg/group-unread")
    <P extends BaseTokenParam, T extends CommonResult> void queryGroupUnread(P param, ApiCallback<T> callback);

    @ApiQuery("/api/user/icon")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void updateIcon(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/user/stealth")
    <P extends BaseTokenParam, T extends CommonResult> void listStealthUsers(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/user/stealth")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void updateStealth(P param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/user/contacts")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void submitContacts(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/user/privacy")
    <P extends BaseTokenParam, T extends CommonResult> void queryPrivacy(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/user/privacy")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void submitPrivacy(P param, ApiCallback<T> callback);

    /**
     * Paired with saveMsgSetting on the same path.
     */
    @ApiName(value = "/api/msg/setting")
    <P extends BaseTokenParam, T extends CommonResult> void queryMsgSetting(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/msg/setting")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void saveMsgSetting(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/msg/readAll")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void markAllRead(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/msg/umeng")
    <P extends BaseTokenParam, T extends CommonResult> void sendUmengToken(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/msg/msg")
    <P extends BaseTokenParam, T extends CommonResult> void listMessages(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/msg/unread")
    <P extends BaseTokenParam, T extends CommonResult> void queryUnread(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/user/interest/list")
    <P extends BaseTokenParam, T extends CommonResult> void listInterests(P param, ApiCallback<T> callback);

    /**
     * removeInterest and addInterest share this templated path and differ only by annotation.
     * Neither bound includes JsonParam.
     */
    @ApiPath(value = "/api/user/interest/{targetUserId}")
    <P extends BaseTokenParam, T extends CommonResult> void removeInterest(P param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/user/interest/{targetUserId}")
    <P extends BaseTokenParam, T extends CommonResult> void addInterest(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/msg/clear")
    <P extends BaseTokenParam, T extends CommonResult> void clearMessages(P param, ApiCallback<T> callback);

    @ApiPath(value = "/api/msg/clearAll")
    <P extends BaseTokenParam, T extends CommonResult> void deleteAllMessages(P param, ApiCallback<T> callback);

    @ApiPath(value = "/api/image/{id}")
    <P extends BaseTokenParam, T extends CommonResult> void deleteImage(P param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/image/new")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void submitNewImage(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/user/self")
    <P extends BaseTokenParam, T extends CommonResult> void querySelfUser(P param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/user")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void postUser(P param, ApiCallback<T> callback);

    @ApiQuery(value = "/api/user")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void updateUser(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/user/detail/{id}")
    <P extends BaseTokenParam, T extends CommonResult> void queryUserDetail(P param, ApiCallback<T> callback);

    @ApiName(value = "/api/user/icon-update-check")
    <P extends BaseTokenParam, T extends CommonResult> void checkIconUpdate(P param, ApiCallback<T> callback);

    @ApiHeader(value = "/api/user/applyview")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void createApplyView(P param, ApiCallback<T> callback);

    @ApiHeader("/api/im/picture/create")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void createAnonymousAlbum(P param, ApiCallback<T> callback);

    @ApiPath("/api/im/picture/{id}")
    <P extends BaseTokenParam, T extends CommonResult> void deleteAnonymousAlbum(P param, ApiCallback<T> callback);

    @ApiHeader("/api/im/picture/complain")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void complainAnonymousAlbum(P param, ApiCallback<T> callback);

    @ApiQuery("/api/im/picture/fire")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void fireAnonymousAlbum(P param, ApiCallback<T> callback);

    @ApiHeader("/api/user/interest/search")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void searchInterestUsers(P param, ApiCallback<T> callback);

    @ApiHeader("/api/msg/user/search")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void searchMessageUsers(P param, ApiCallback<T> callback);

    @ApiHeader("/api/club/user/list/search")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void searchClubUsers(P param, ApiCallback<T> callback);

    @ApiHeader("/api/user/interest/filter")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void filterInterestIds(P param, ApiCallback<T> callback);

    @ApiName("/api/user/temp-visit-code")
    <P extends BaseTokenParam, T extends CommonResult> void getTempVisitCode(P param, ApiCallback<T> callback);

    @ApiHeader("/api/user/beg-truth/{id}")
    <P extends BaseTokenParam, T extends CommonResult> void postBegTruth(P param, ApiCallback<T> callback);

    @ApiName("/api/user/beg-truth/list")
    <P extends BaseTokenParam, T extends CommonResult> void getBegApplyList(P param, ApiCallback<T> callback);

    @ApiName("/api/user/gio-info")
    <T extends CommonResult> void getGioInfo(ApiCallback<T> callback);

    @ApiQuery("/api/image/photo-compare")
    <P extends BaseTokenParam, T extends CommonResult> void putPhotoCompare(P param, ApiCallback<T> callback);

    @ApiQuery("/api/user/setting/water")
    <P extends BaseTokenParam, T extends CommonResult> void updateWaterSetting(P param, ApiCallback<T> callback);

    @ApiQuery("/api/user/sugar-id")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void updateSugarId(P param, ApiCallback<T> callback);

    @ApiName("/api/user/nickname/update")
    <P extends BaseTokenParam, T extends CommonResult> void updateNickName(P param, ApiCallback<T> callback);

    @ApiName("/api/user/nickname/random")
    <P extends BaseTokenParam, T extends CommonResult> void getRandomNickNames(P param, ApiCallback<T> callback);

    @ApiName("/api/msg/list")
    <P extends BaseTokenParam, T extends CommonResult> void getMessages(P param, ApiCallback<T> callback);

    @ApiQuery("/api/image/{id}")
    <P extends BaseTokenParam & JsonParam, T extends CommonResult> void updateImage(P param, ApiCallback<T> callback);

    @ApiHeader("/api/cert/apply")
    <P extends BaseTokenParam, T extends CommonResult> void postCert(P param, ApiCallback<T> callback);

    @ApiName("/api/cert/info")
    <P extends BaseTokenParam> void getCertInfo(P param, ApiCallback<CertResult> callback);
}
