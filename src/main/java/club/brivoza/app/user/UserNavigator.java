/*
 * Opens the user feature's screens, mostly by filling an Intent whose extra keys must match what
 * each target screen reads, or by calling a screen's own static starter. A few methods do work
 * before navigating: startEditTags and openCertCenterOrReal read the current user from the shared
 * UserManager, and the report methods ask it whether a user is frozen before opening the complaint
 * screen. The two share methods load the app config to build a URL. One static timestamp, shared
 * by every instance, throttles the user-detail opens. Methods that cast their Context to Activity
 * fail with ClassCastException for any other Context.
 */
package club.brivoza.app.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import club.brivoza.app.R;
import club.brivoza.app.common.model.entity.SUserImageForDetailVO;
import club.brivoza.app.common.model.entity.SUserImageVO;
import club.brivoza.app.common.ui.activity.ImageActivity;
import club.brivoza.app.common.ui.activity.UserPhotoGalleryActivity;
import club.brivoza.app.config.ConfigComponent;
import club.brivoza.app.config.ResultCallback;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.pay.model.result.SMaleRichCertCostMybVO;
import club.brivoza.app.photo.ui.MyPhotoGalleryActivity;
import club.brivoza.app.photo.ui.PhotoProcessActivity2;
import club.brivoza.app.recommend.model.entity.SRecommendItemVO;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SMemoLabelVO;
import club.brivoza.app.user.model.entity.SUserFrozenVO;
import club.brivoza.app.user.model.entity.SUserLabelVO;
import club.brivoza.app.user.ui.activity.AccountActivity;
import club.brivoza.app.user.ui.activity.AccountBindActivity;
import club.brivoza.app.user.ui.activity.BackgroundProcessTipsActivity;
import club.brivoza.app.user.ui.activity.BlackListActivity2;
import club.brivoza.app.user.ui.activity.CertPayActivity;
import club.brivoza.app.user.ui.activity.ChatSettingActivity;
import club.brivoza.app.user.ui.activity.ComplaintsActivity;
import club.brivoza.app.user.ui.activity.EditRemarksNameActivity;
import club.brivoza.app.user.ui.activity.FeebackActivity;
import club.brivoza.app.user.ui.activity.ForgottenPersonActivity;
import club.brivoza.app.user.ui.activity.InterestMainActivity;
import club.brivoza.app.user.ui.activity.LoveForOtherActivity;
import club.brivoza.app.user.ui.activity.LoveForSelfActivity;
import club.brivoza.app.user.ui.activity.MsgSettingActivity;
import club.brivoza.app.user.ui.activity.MyTagActivity;
import club.brivoza.app.user.ui.activity.NewUserDetailActivity;
import club.brivoza.app.user.ui.activity.RemarkLabelManageActivity;
import club.brivoza.app.user.ui.activity.RemarkLabelUserSearchActivity;
import club.brivoza.app.user.ui.activity.SetRemarkLabelActivity;
import club.brivoza.app.user.ui.activity.StealthSettingActivity;
import club.brivoza.app.user.ui.activity.SysMsgActivity;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.usercenter.ui.activity.CertCenterActivity;
import club.brivoza.app.usercenter.ui.activity.CertRealActivity;
import club.brivoza.app.usercenter.ui.activity.EditRegUserActivity;
import club.brivoza.app.usercenter.ui.activity.EditUserActivity;

import com.ch.base.BaseConfig;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.ch.webview.WebHelper;
import com.netease.nim.uikit.app.model.GroupItemVO;
import com.netease.nim.uikit.impl.NimUIKitImpl;

import java.io.File;
import java.util.ArrayList;

public class UserNavigator {

    /**
     * isFemale is used only on the registration-user path.
     */
    public void openEditUser(Context context, boolean isFemale, boolean isRegUser) {
        if (isRegUser) {
            EditRegUserActivity.Companion.start(context, isFemale);
        } else {
            EditUserActivity.newInstance(context);
        }
    }

    public void openMyTag(Activity activity, BaseUserVO userVO, int type, boolean isEdit) {
        Intent intent = new Intent(activity, MyTagActivity.class);
        // The key EXTRA_FROM carries the isEdit flag, not a source screen.
        intent.putExtra("EXTRA_FROM", isEdit);
        intent.putExtra("INTENT_USER_VO", userVO);
        intent.putExtra("INTENT_TAG_TYPE", type);

        // Types 1 and 2 use the REQ_LABEL_WANT request code and every other type uses
        // REQ_LABEL_MYSELF, so onActivityResult tells the two apart by request code. For example,
        // type 2 goes to REQ_LABEL_WANT and type 0 to REQ_LABEL_MYSELF.
        if (type == 1 || type == 2) {
            activity.startActivityForResult(intent, MyTagActivity.REQ_LABEL_WANT);
        } else {
            activity.startActivityForResult(intent, MyTagActivity.REQ_LABEL_MYSELF);
        }
    }

    /**
     * 完善我的标签 from a chat refused for labels: my labels on the tag screen, which saves them itself,
     * as no opener here reads a result. isGoodLooking is the other user's.
     */
    public void startEditTags(Activity activity, boolean isGoodLooking, boolean isEdit) {
        Intent intent = new Intent(activity, MyTagActivity.class);
        intent.putExtra("EXTRA_FROM", isEdit);
        // The current user comes from the shared controller, and the type is fixed at 0. The
        // screen is started without a request code, so EXTRA_SAVE tells it to save the labels
        // itself.
        intent.putExtra("INTENT_USER_VO", UserModule.sharedController().getUser());
        intent.putExtra("INTENT_TAG_TYPE", 0);
        intent.putExtra(MyTagActivity.EXTRA_SAVE, true);
        activity.startActivity(intent);
    }

    public void openPhotoProcess(Activity activity, int requestCode, File file, EnumUploadAliyunType type) {
        Intent i = new Intent(activity, PhotoProcessActivity2.class);
        i.putExtra("EXTRA_TYPE", type);
        // The image goes in as a file Uri in the intent data, not as an extra. The edited result
        // comes back under the caller's requestCode.
        i.setData(Uri.fromFile(file));
        activity.startActivityForResult(i, requestCode);
    }

    public <T extends SUserImageForDetailVO> void openMyPhotoGallery(Activity activity, ArrayList<T> userImageVOS, int current,boolean isMutePlay) {
        Intent i = new Intent(activity, MyPhotoGalleryActivity.class);
        // The list is stored through the Serializable overload, so every element must be
        // serializable when the intent is sent.
        i.putExtra("EXTRA_PICS", userImageVOS);
        i.putExtra("EXTRA_PICS_INDEX", current);
        i.putExtra("MUTE_PLAY", isMutePlay);
        activity.startActivity(i);
        // This must follow startActivity to take effect. It zooms the gallery in and gives the
        // current screen no exit animation.
        activity.overridePendingTransition(R.anim.zoom_enter, 0);
    }

    public void openAccount(Context context) {
        // The context must be an Activity.
        AccountActivity.newInstance((Activity) context);
    }

    public void openMsgSetting(Context context) {
        context.startActivity(new Intent(context, MsgSettingActivity.class));
    }

    public void openSysMsg(Context context, String time, String content) {
        Intent intent = new Intent(context, SysMsgActivity.class);
        // The message content goes under EXTRA_ID and the time under EXTRA_DATA, and the receiving
        // screen must read them that way round.
        intent.putExtra("EXTRA_ID",content);
        intent.putExtra("EXTRA_DATA",time);
        context.startActivity(intent);
    }

    public void openStealthSetting(Context context, Boolean data) {
        Intent intent = new Intent(context, StealthSettingActivity.class);
        // A Boolean picks the Serializable overload rather than being unboxed, so a null is stored
        // as null and does not throw.
        intent.putExtra("EXTRA_DATA",data);
        context.startActivity(intent);
    }

    public void openChatSetting(Context context) {
        context.startActivity(new Intent(context, ChatSettingActivity.class));
    }

    public void openFeedback(Context context) {
        context.startActivity(new Intent(context, FeebackActivity.class));
    }

    public void openAccountBind(Context context) {
        context.startActivity(new Intent(context, AccountBindActivity.class));
    }

    public void openRecommendPhotos(Activity activity, SRecommendItemVO vo, int currentIndex, boolean isMutePlay, int ver) {
        // The recommend item supplies the user id, sex and picture list for the gallery.
        openUserPhotoGallery(activity, vo.getId(), vo.isFemale(), vo.getPics(), currentIndex, isMutePlay, ver);
    }

    public void openUserPhotoGallery(Activity activity, String id, boolean isFemale, ArrayList<SUserImageVO> pics , int position, boolean isMutePlay, int ver) {
        UserPhotoGalleryActivity.newInstance(activity, id, isFemale, pics, position, isMutePlay, ver);
    }

    public void openImage(Context context, String url, boolean isSHowDownload) {
        // A null path means no path extra value.
        openImageWithPath(context, url, isSHowDownload, null);
    }

    public void openImageWithPath(Context context, String url, boolean isShowDownload, String path) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", url);
        intent.putExtra("EXTRA_SHOW_DOWNLOAD", isShowDownload);
        intent.putExtra("EXTRA_PATH", path);
        context.startActivity(intent);
    }

    public void openImageDetail(Context context, String url, String s, boolean isShowDownload,boolean isSelf,boolean isCurrentPage,boolean isFemale) {
        Intent intent = new Intent(context, ImageActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", url);
        intent.putExtra("EXTRA_IMAGE_THUMBNAIL", s);
        intent.putExtra("EXTRA_SHOW_DOWNLOAD", isShowDownload);
        intent.putExtra("EXTRA_SHOW_ISSELF", isSelf);
        intent.putExtra("EXTRA_ISFEMALE", isFemale);
        intent.putExtra("EXTRA_SHOW_ISCURRENT", isCurrentPage);
        // The path is always the fixed label 愿望 here, and s is sent as the thumbnail URL.
        intent.putExtra("EXTRA_PATH", "愿望");
        context.startActivity(intent);
    }

    /**
     * This is static, so the throttle applies across all navigator instances. Starting at 0 lets
     * the first call through.
     */
    private static long lastNavigationTime = 0;

    public void openUserDetail(Context context, String id, EnterPathEnum path) {
        // The detail type defaults to 0 when none is given.
        openUserDetailWithType(context, id, 0, path);
    }

    public void openUserDetailWithType(Context context, String id, int type, EnterPathEnum path) {
        // No wish is passed, so a type of 3 becomes 0 further down.
        openUserDetailWithWish(context, id, type, null, path);
    }

    public void openUserDetailWithWish(Context context, String id, int type, String wish, EnterPathEnum path) {
        // ignore repeated opens within one second
        long duration = System.currentTimeMillis() - lastNavigationTime;
        if (duration < 1000) return;
        // The time is stamped before the id check, so even a call with an empty id blocks other
        // opens for the next second. For example, a call at 5000 ms opens, a call at 5600 ms
        // returns, and a call at 6100 ms opens.
        lastNavigationTime = System.currentTimeMillis();

        // A null or empty id opens nothing.
        if (TextUtils.isEmpty(id)) {
            return;
        }

        Intent intent = new Intent(context, NewUserDetailActivity.class);

        intent.putExtra("INTENT_ID", id);

        intent.putExtra("ENTERPATH", path);

        // Type 3 survives only when a wish is given. With type 3 and wish "x", both "wish" and
        // TYPE 3 are sent; with type 3 and no wish, TYPE is sent as 0. Other types pass through
        // unchanged.
        if (!TextUtils.isEmpty(wish)) {
            intent.putExtra("wish", wish);
        } else {
            if (type == 3) {
                type = 0;
            }
        }

        intent.putExtra("TYPE", type);
        context.startActivity(intent);
    }

    public void openCertCenter(Context context) {
        context.startActivity(new Intent(context, CertCenterActivity.class));
    }

    public void openCertReal(Activity activity) {
        // The caller's onActivityResult must match the literal request code 20000.
        activity.startActivityForResult(new Intent(activity, CertRealActivity.class), 20000);
    }

    public void openCertCenterOrReal(Activity activity) {
        // The current user must not be null. An invalid or uncertified user goes to real-name
        // certification; anyone else goes to the certification center.
        BaseUserVO user = UserModule.sharedController().getUser();
        if (user.isSugarInvalid() || user.isUnCertUser()) {
            openCertReal(activity);
        } else {
            openCertCenterForActivity(activity);
        }
    }
    public void openCertCenterForActivity(Activity activity) {
        activity.startActivity(new Intent(activity,CertCenterActivity.class));
    }

    public void reportUser(Context context, String teamId, String senderId, String id, int type) {
        // Only types 3 and 4 check the frozen status first. Every other type opens the complaint
        // screen at once.
        if (type == 3 || type == 4) {
            //需要查询接口
            String userId = senderId;
            if (type == 4) {
                // For type 4, the reported id becomes the team member other than the logged-in
                // uid. It stays senderId when no group info or no other member is found.
                GroupItemVO g = NimUIKitImpl.getSugarAppProvider().getVestInfo(teamId);
                if (g != null && g.getOtherUser(BaseConfig.uid) != null) {
                    userId = g.getOtherUser(BaseConfig.uid).id;
                }
            }

            // An empty id skips the check and falls through to open the complaint screen directly.
            if (!TextUtils.isEmpty(userId)) {
                // The loading indicator is dismissed in both callbacks, so it closes whether the
                // query succeeds or fails.
                LoadingHelper.getInstance().show(context);
                UserModule.sharedController().queryFrozen(userId, new ApiCallback<SUserFrozenVO>() {
                    @Override
                    public void onSuccess(SUserFrozenVO data) {
                        SUserFrozenVO vo = data;
                        // A null response counts as not frozen and lets the complaint screen open.
                        if (vo != null && vo.frozen) {
                            ToastUtils.showShort("这个用户已被冻结");
                        } else {
                            ComplaintsActivity.newInstance(context, teamId, senderId, id, type);
                        }
                        LoadingHelper.getInstance().dismiss(context);
                    }

                    @Override
                    public void onFailed(APIStatus result) {
                        ToastUtils.showShort(result.getMessage());
                        LoadingHelper.getInstance().dismiss(context);
                    }
                });

                // The complaint screen opens later from the callback, so this return stops it
                // opening twice.
                return;
            }
        }

        ComplaintsActivity.newInstance(context, teamId, senderId, id, type);
    }

    /**
     * This follows the same flow as reportUser but passes requestCode, so the complaint screen
     * reports back to this activity.
     */
    public void reportUserFromActivity(Activity activity, int requestCode, String teamId, String senderId, String id, int type) {
        if (type == 3 || type == 4) {
            //需要查询接口
            String userId = senderId;
            if (type == 4) {
                GroupItemVO g = NimUIKitImpl.getSugarAppProvider().getVestInfo(teamId);
                if (g != null && g.getOtherUser(BaseConfig.uid) != null) {
                    userId = g.getOtherUser(BaseConfig.uid).id;
                }
            }

            if (!TextUtils.isEmpty(userId)) {
                LoadingHelper.getInstance().show(activity);
                UserModule.sharedController().queryFrozen(userId, new ApiCallback<SUserFrozenVO>() {
                    @Override
                    public void onSuccess(SUserFrozenVO data) {
                        SUserFrozenVO vo = data;
                        if (vo != null && vo.frozen) {
                            ToastUtils.showShort("这个用户已被冻结");
                        } else {
                            // The original senderId, not the resolved userId, is passed to the
                            // complaint screen.
                            ComplaintsActivity.newInstance(activity, requestCode, teamId, senderId, id, type);
                        }
                        LoadingHelper.getInstance().dismiss(activity);
                    }

                    @Override
                    public void onFailed(APIStatus result) {
                        ToastUtils.showShort(result.getMessage());
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                });

                return;
            }
        }

        ComplaintsActivity.newInstance(activity, requestCode, teamId, senderId, id, type);
    }


    public void openEditRemarksName(Context context, String id) {
        // The context must be an Activity.
        EditRemarksNameActivity.newInstance((Activity) context, id);
    }

    public void openSetRemarkLabel(Activity activity, int requestCode, String id,SMemoLabelVO vo) {
        Intent intent = new Intent(activity, SetRemarkLabelActivity.class);
        intent.putExtra("REMARKS_USER_ID", id);
        intent.putExtra("REMARKS_LABLE_DATA",vo);
        activity.startActivityForResult(intent, requestCode);
    }

    public void openRemarkLabelManage(Fragment fragment, SUserLabelVO vo, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), RemarkLabelManageActivity.class);
        intent.putExtra("LABEL_DATA", vo);
        // Starting through the fragment sends the result to the fragment's own onActivityResult.
        fragment.startActivityForResult(intent, requestCode);
    }

    public void openRemarkLabelSearch(Activity activity, SUserLabelVO vo) {
        RemarkLabelUserSearchActivity.newInstance(activity, vo);
    }

    public void openBlackList(Activity activity) {
        activity.startActivity(new Intent(activity, BlackListActivity2.class));
    }

    public void openBackgroundTips(Activity activity) {
        BackgroundProcessTipsActivity.Companion.start(activity);
    }


    public void openForgottenPerson(Activity activity) {
        ForgottenPersonActivity.Companion.start(activity);
    }

    public void openInterest(Context context) {
        InterestMainActivity.Companion.start(context);
    }

    public void openLoveForSelf(Context context) {
        context.startActivity(new Intent(context, LoveForSelfActivity.class));
    }

    public void openLoveForOther(Context context, String id) {
        Intent intent = new Intent(context, LoveForOtherActivity.class);
        intent.putExtra("EXTRA_ID", id);
        context.startActivity(intent);
    }

    public void openLoveShareWeb(Context context) {
        // The config loads asynchronously, so the page opens only from the callback. Both a null
        // config and a failed load show the same retry toast.
        ConfigComponent.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                if (data != null) {
                    // The fixed path is appended to shareUrl with no separator added, so shareUrl
                    // must end where a path can follow.
                    String url = data.shareUrl + "share/native-app/love/index";
                    WebHelper.openUrl(context, url);
                } else {
                    ToastUtils.showShort("获取配置失败，请重试");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.showShort("获取配置失败，请重试");
            }
        });
    }

    /**
     * The context must be an Activity, and the result returns under CERTPAYREQUEST.
     */
    public void openCertPay(Context context, SMaleRichCertCostMybVO vo) {
        Intent intent = new Intent(context, CertPayActivity.class);
        intent.putExtra("data", vo);
        ((Activity)context).startActivityForResult(intent, CertPayActivity.CERTPAYREQUEST);
    }

    public void openShareUrl(Context context, String token) {
        ConfigComponent.getConfigController().loadConfig(new ResultCallback<SConfigVO>() {
            @Override
            public void onSuccess(SConfigVO data) {
                if (data != null) {
                    // The token is appended directly to shareUrl as the whole rest of the URL.
                    String url = data.shareUrl + token;
                    WebHelper.openUrl(context, url);
                } else {
                    ToastUtils.showShort("获取配置失败，请重试");
                }
            }

            @Override
            public void onFailed() {
                ToastUtils.showShort("获取配置失败，请重试");
            }
        });
    }
}
