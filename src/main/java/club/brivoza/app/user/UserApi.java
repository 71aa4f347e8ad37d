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

/**
 * User calls that UserManager makes on its own proxy (anonymous album, searches, begging for the
 * truth, small settings) and that screens make through UserModule.getUserApi(). The rest of the
 * user API is UserApi2, reached through UserModule.sharedManager().
 */
public interface UserApi {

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
