/*
 * Launches the moment screens: most public methods only build an Intent or call a screen's start
 * helper, while posting, commenting and tapping another poster run checks first. Posting goes
 * through checkAndPostMoment, which needs a network connection, fetches the current user, rejects
 * users with a posting ban, and holds the isAllowed flag while getCoterieSettings is pending. It
 * then hands off to dispatchPost and postByChoice, which pick the composer. Opening comments is
 * gated by a replyComment request whose failure goes to handleCommentError, and toUserOrAliasChat
 * works out whether the viewer or the target uses an alias before offering actions. The isAllowed
 * and bottomDialog guards are instance fields, so they only act across calls made on the same
 * navigator.
 */
package club.brivoza.app.moment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.e;

import club.brivoza.app.R;
import club.brivoza.app.arrangement.ui.view.SugarVideoView;
import club.brivoza.app.club.model.entity.ShareUserCardToSugarEntity;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.moment.forward.MomentUploadDialogs;
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam;
import club.brivoza.app.moment.model.entity.MomentDetailItem;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.MomentShareEntity;
import club.brivoza.app.moment.model.entity.MomentVideo;
import club.brivoza.app.moment.model.entity.SAliasVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.SMomentTabVO;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.menum.EnumMomentPostType;
import club.brivoza.app.moment.model.request.CreateMomentCommentParam;
import club.brivoza.app.moment.ui.activity.AllPraiseUsersActivity;
import club.brivoza.app.moment.ui.activity.AtSearchUserActivity;
import club.brivoza.app.moment.ui.activity.JumpMomentCommentActivity;
import club.brivoza.app.moment.ui.activity.JumpMomentCommentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentCommentActivity;
import club.brivoza.app.moment.ui.activity.MomentCommentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.ui.activity.MomentListPlayVideoActivity;
import club.brivoza.app.moment.ui.activity.MomentLoactionActivity;
import club.brivoza.app.moment.ui.activity.MomentLookPermissionsActivity;
import club.brivoza.app.moment.ui.activity.MomentPhotoActivity;
import club.brivoza.app.moment.ui.activity.MomentPostVideoPlayVideoActivity;
import club.brivoza.app.moment.ui.activity.MomentShareActivity;
import club.brivoza.app.moment.ui.activity.MomentShowToActivity;
import club.brivoza.app.moment.ui.activity.MomentUserSearchActivity;
import club.brivoza.app.moment.ui.activity.MoreTopicActivity;
import club.brivoza.app.moment.ui.activity.MyMomentListActivity;
import club.brivoza.app.moment.ui.activity.OfficialTopicActivity;
import club.brivoza.app.moment.ui.activity.PlayVideoBaseActivity;
import club.brivoza.app.moment.ui.activity.ShareToUserActivity;
import club.brivoza.app.moment.ui.activity.ShutUpActivity;
import club.brivoza.app.moment.ui.activity.TopicMomentActivity;
import club.brivoza.app.moment.ui.activity.UseAliasDialogActivity;
import club.brivoza.app.moment.ui.activity.UserMomentListActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostAudioActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostBaseActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostPhotoActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostTeamActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostTextActivity;
import club.brivoza.app.moment.ui.activity.post.MomentPostVideoActivity;
import club.brivoza.app.moment.ui.fragment.MomentControlFragment;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.photo.ui.UploadPictureActivity;
import club.brivoza.app.ui.dialog.ChatDialogs;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.EntityMsgFastReplyParam;
import club.brivoza.app.user.ui.activity.MsgFastReplyActivity;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.usercenter.ui.activity.SGCaptureActivity;
import club.brivoza.app.utils.DateUtils;
import club.brivoza.app.utils.DialogUtils;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.CommonUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.ConfirmDialogs;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.ch.chui.ui.activity.BaseActivity;
import com.obvatra.nim.location.model.MomentPois;
import com.netease.nim.uikit.app.model.STeamItemVO;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Takes no constructor arguments; every method receives the Activity or Context it launches from,
 * and the isAllowed and bottomDialog fields carry state between calls.
 */
public class MomentNavigator {

    /**
     * Opens UploadPictureActivity for a result, passing clickPosition, maxMediaSize and mediaType
     * as extras. The existing item goes under EXTRA_DATA only when it is non-null. The caller
     * matches the result by requestCode.
     */
    public void startUploadPicture(Activity activity, int requestCode, int clickPosition, int maxMediaSize, MomentPostBaseActivity.MediaType mediaType, MomentPic item) {
        Intent cMedia = new Intent(activity, UploadPictureActivity.class);
        cMedia.putExtra(UploadPictureActivity.CLICK_POSITION, clickPosition);
        cMedia.putExtra(UploadPictureActivity.MAX_SIZE, maxMediaSize);
        cMedia.putExtra("media_type", mediaType);
        if (item != null) {
            cMedia.putExtra("EXTRA_DATA", item);
        }
        activity.startActivityForResult(cMedia, requestCode);
    }


    /**
     * When ismine is true, momentId is ignored and the viewer's own list opens; otherwise the list
     * for momentId opens with a fixed false flag.
     */
    public void toUserMomentList(Activity activity, String momentId, boolean ismine) {
        if (ismine) {
            toMyMomentList(activity);
        } else {
            UserMomentListActivity.Companion.start(activity, momentId, false);
        }
    }

    public void toMyMomentList(Activity activity) {
        MyMomentListActivity.Companion.start(activity);
    }

    /**
     * Both detail entry points only forward to MomentDetailActivity.newInstance; this overload
     * hands over an existing Intent instead of a moment id.
     */
    public void toMomentDetailWithIntent(Context context, boolean commentInput, Intent intent, String replyCommentId, boolean isEdit, boolean needShowTime) {
        MomentDetailActivity.newInstance(context, commentInput, intent, replyCommentId, isEdit, needShowTime);
    }

    public void toMomentDetail(Context context, boolean commentInput, String momentId, boolean isEdit, boolean needShowTime) {
        MomentDetailActivity.newInstance(context, commentInput, momentId, isEdit, needShowTime);
    }

    /**
     * The four posting entry points differ only in what they pass to checkAndPostMoment: a team
     * with showClose false, nothing but showClose true, a topic plus isEdit, or a fixed post type.
     * dispatchPost checks the team first, then the post type, then isEdit. For example,
     * toPostMomentWithTopic(topic, true) opens the text composer with that topic.
     */
    public void toPostTeamMoment(Activity activity, STeamItemVO stv) {
        checkAndPostMoment(activity, stv, null, false, false, null);
    }

    public void toPostMoment(Activity activity) {
        checkAndPostMoment(activity, null, null, true, false, null);
    }

    public void toPostMomentWithTopic(Activity activity, SMomentTabVO topic, boolean isEdit) {
        checkAndPostMoment(activity, null, topic,false, isEdit, null);
    }

    public void toPostMomentOfType(Activity activity, EnumMomentPostType postType) {
        checkAndPostMoment(activity, null, null, false, false, postType);
    }

    /**
     * Busy flag for checkAndPostMoment. It is set to true once the user passes the ban check and
     * cleared in onFinish of getCoterieSettings, so repeated taps while that request is pending
     * return at once. It is never set if the user is banned or fetchCurrentUser does not succeed.
     */
    private boolean isAllowed;

    /**
     * Maps the moment.create.nocert.user.limit message code to the first-post guide dialog; any
     * other failure shows the server message as a toast. The constant sits on the left of equals,
     * so a null code falls through to the toast.
     */
    public void handlePostMomentError(Activity activity, APIStatus status) {
        if ("moment.create.nocert.user.limit".equals(status.getMsgCode())) {
            UserLimitDialogs.INSTANCE.showFirstPostMomentGuide(activity, false, null);
        } else {
            ToastUtils.showShort(status.getMessage());
        }
    }

    public void checkAndPostMoment(Activity activity, STeamItemVO stv, SMomentTabVO topic, boolean showClose, boolean isEdit, EnumMomentPostType postType) {
        // A request started by an earlier call is still pending, so this call is dropped rather
        // than queued.
        if (isAllowed) return;
        // Without a connection the user sees a long toast saying the network seems unreachable,
        // and nothing else happens.
        if (!CommonUtils.isNetworkConnected()) {
            ToastUtils.showLong("似乎连不上网络了");
            return;
        }
        UserModule.sharedController().fetchCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO data) {
                super.onSuccess(data);
                // A denyMomentTillTime above zero means posting is banned, and the toast shows
                // when the ban lifts, formatted as yyyy-MM-dd. A value of zero or less lets the
                // flow continue.
                if (data.denyMomentTillTime > 0) {
                    ToastUtils.showShort("你已被禁止发显摆，解除时间：" + DateUtils.formatDateZh(data.denyMomentTillTime,
                            "yyyy-MM-dd"));
                } else {
                    // Set before the settings request, so a second tap during that request returns
                    // at the first check.
                    isAllowed = true;
                    // Only whether this request succeeds matters here; the result is not read.
                    // Success moves on to the phone check, and failure goes to
                    // handlePostMomentError.
                    MomentComponent.getMomentController().getCoterieSettings(new ApiCallback<CommonResult>() {
                        @Override
                        public void onSuccess(CommonResult result) {
                            // Without a bound phone no composer opens; instead, a Throwable tagged
                            // bindingPhone is reported through CrashReport.
                            if (!UserLimitDialogs.INSTANCE.isPhoneBound(activity)) {
                                CrashReport.postCatchedException(new Throwable("bindingPhone"));
                            } else {
                                MomentNavigator.this.dispatchPost(activity, stv, isEdit, showClose, topic, data, postType);
                            }
                        }

                        @Override
                        public void onFailed(APIStatus status) {
                            MomentNavigator.this.handlePostMomentError(activity, status);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Cleared in onFinish so a later call can start posting again.
                            isAllowed = false;
                        }
                    });
                }

            }
        });
    }

    /**
     * Holds what showPostMomentDialog returned, so another call won't open a second chooser while
     * this value still reports isShowing().
     */
    private e bottomDialog = null;

    /**
     * Picks the composer. A team item opens the team post screen, and a post type skips the
     * chooser and goes to postByChoice with its numeric value. Otherwise isEdit opens the text
     * composer and logs showPostEdit, and if none of these apply the bottom chooser opens. The
     * showPost event is logged first on every path.
     */
    private void  dispatchPost(Activity activity, STeamItemVO stv, boolean isEdit, boolean showClose, SMomentTabVO topic, BaseUserVO data, EnumMomentPostType postType) {
        StatisEvents.logEvent(activity, StatisEvents.showPost);
        if (stv != null) {
            MomentPostTeamActivity.Companion.start(activity, stv, data);
        } else if (postType != null) {
            postByChoice(postType.value(), true, activity, showClose, topic, data);
        } else if (isEdit) {
            MomentPostTextActivity.Companion.start(activity, showClose, topic, data);
            StatisEvents.logEventValue(activity, StatisEvents.showPostEdit, "type", "");
        } else {
            // Opens a new chooser only if none has been made yet or the last one no longer reports
            // isShowing(). Its callback passes the chosen index to postByChoice with isEdit false.
            if (bottomDialog == null || !bottomDialog.isShowing()) {
                bottomDialog = MomentUploadDialogs.showPostMomentDialog(activity, showClose ? "" : "",
                        choice -> postByChoice(choice, false, activity, showClose, topic, data));
            } else {
                // Reaching this branch means a chooser is already showing, so the state is
                // reported through CrashReport instead of opening another.
                CrashReport.postCatchedException(new Throwable("toPostActivity bottomDialog==" + (bottomDialog == null ? null :
                        bottomDialog.isShowing())));
            }
        }
    }


    /**
     * Choice 0 opens the photo composer, 1 the video composer, 2 the audio composer and 3 the live
     * capture flow; any other value does nothing. isEdit is true only on the fixed post type path
     * from dispatchPost. There it makes photo and video start with MediaType.NONE instead of
     * NORMAL: a post type whose value() is 1 opens the video composer with NONE.
     */
    private void postByChoice(int choice, boolean isEdit, Activity activity, boolean showClose, SMomentTabVO topic, BaseUserVO data) {
        switch (choice) {
            case 0:
                GrowingTracker.newEventBuilder(EventNames.POST_PHOTO_CLICK).track2();
                MomentPostPhotoActivity.Companion.start(activity, "", showClose, topic, data,
                        isEdit ? MomentPostBaseActivity.MediaType.NONE : MomentPostBaseActivity.MediaType.NORMAL, null);
                break;
            case 1:
                GrowingTracker.newEventBuilder(EventNames.POST_VIDEO_CLICK).track2();
                MomentPostVideoActivity.Companion.start(activity, "", showClose, topic, data,
                        isEdit ? MomentPostBaseActivity.MediaType.NONE : MomentPostBaseActivity.MediaType.NORMAL, null);
                break;
            case 2:
                MomentPostAudioActivity.Companion.start(activity, showClose, topic, data);
                break;
            case 3:
                GrowingTracker.newEventBuilder(EventNames.POST_LIVE_CLICK).track2();
                // On the fixed post type path, case 3 skips capture and opens the photo composer
                // with MediaType.NONE.
                if (isEdit) {
                    MomentPostPhotoActivity.Companion.start(activity, "", showClose, topic, data,
                            MomentPostBaseActivity.MediaType.NONE, null);
                } else {
                    // After the capture hint dialog, a result callback for SGCaptureActivity is
                    // registered before that activity starts. A MomentVideo result opens the video
                    // composer as LIVE_VIDEO, and a MomentPic result goes through the picture
                    // uploader first. Any other result is ignored.
                    ChatDialogs.showCaptureHintDialog(activity, () -> {
                        BaseActivity.setResultCallBack(SGCaptureActivity.class, (requestCode, data1) -> {
                            if (data1 instanceof MomentVideo) {
                                MomentPostVideoActivity.Companion.start(activity, "", showClose, topic, data,
                                        MomentPostBaseActivity.MediaType.LIVE_VIDEO, (MomentVideo) data1);
                            } else if (data1 instanceof MomentPic) {
                                // Registered before startUploadPicture runs, so the uploader's
                                // result, cast to MomentPic, opens the photo composer as
                                // LIVE_PHOTO.
                                BaseActivity.setResultCallBack(UploadPictureActivity.class, (requestCode1, data2) ->
                                        MomentPostPhotoActivity.Companion.start(activity, "", showClose, topic, data,
                                        MomentPostBaseActivity.MediaType.LIVE_PHOTO, (MomentPic) data2));
                                // Starts the uploader with request code 0, click position 0 and at
                                // most 9 media, with the captured picture passed as the item.
                                startUploadPicture(activity, 0, 0, 9, MomentPostBaseActivity.MediaType.LIVE_PHOTO, (MomentPic) data1);
                            }
                        });
                        Intent intent = new Intent(activity, SGCaptureActivity.class);
                        // MODE_TYPE 20002 is passed unchanged to the capture screen. The screen is
                        // started with plain startActivity, and its result is handled by the
                        // callback registered above.
                        intent.putExtra("MODE_TYPE", 20002);
                        activity.startActivity(intent);
                        // Returning null satisfies the hint dialog callback's non-void return
                        // type.
                        return null;
                    });
                }
                break;
        }
    }

    private HashMap<String, Boolean> boolMap = new HashMap<>();

    /**
     * list must be non-null and position a valid index, because the tapped picture is read first.
     * If that picture has fire set while LocationConfig.gpsEnabled is true, a notice dialog shows
     * instead of the viewer. Otherwise the whole list, the position and the gender flag go to
     * MomentPhotoActivity.
     */
    public void showMomentPhotos(Activity activity, boolean isMale, ArrayList<MomentPic> list, int position) {
        if (list.get(position).fire && LocationConfig.gpsEnabled) {
            MomentHelper.INSTANCE.showNoticeDialog(activity);
        } else {
            Intent intent = new Intent(activity, MomentPhotoActivity.class);
            intent.putExtra("EXTRA_DATA", list);
            intent.putExtra("EXTRA_POSITION", position);
            intent.putExtra("EXTRA_TAGER_GENDER", isMale);
            activity.startActivity(intent);
            // overridePendingTransition has to follow startActivity to apply zoom_enter to this
            // transition; 0 means no exit animation.
            activity.overridePendingTransition(R.anim.zoom_enter, 0);
        }
    }

    /**
     * Opens the same viewer as showMomentPhotos, but with EXTRA_EDIT true, started for a result,
     * and without the fire check, so the caller can read the outcome under requestCode.
     */
    public void editMomentPhotos(Activity activity, int requestCode, boolean isMale, ArrayList<MomentPic> list, int position) {
        Intent intent = new Intent(activity, MomentPhotoActivity.class);
        intent.putExtra("EXTRA_DATA", list);
        intent.putExtra("EXTRA_POSITION", position);
        intent.putExtra("EXTRA_EDIT", true);
        intent.putExtra("EXTRA_TAGER_GENDER", isMale);
        activity.startActivityForResult(intent, requestCode);

        activity.overridePendingTransition(R.anim.zoom_enter, 0);

    }

    public void toMomentShowTo(Activity activity, int showToType) {
        MomentShowToActivity.Companion.start(activity, showToType);
    }

    public void toMomentUserSearch(Activity activity, int searchType, String momentId) {
        MomentUserSearchActivity.Companion.start(activity,searchType,momentId);
    }

    /**
     * The caller must handle request code 11101 in onActivityResult; the given MomentPois goes in
     * as extra_data.
     */
    public void toMomentLocation(Activity activity, MomentPois object) {
        Intent intent = new Intent(activity, MomentLoactionActivity.class);
        intent.putExtra("extra_data", object);
        activity.startActivityForResult(intent, 11101);
    }

    /**
     * 打开对方主页，或者选择私聊、拉黑
     *
     * @param whom      对方
     * @param aliasVo   自己的马甲
     */
    public void toUserOrAliasChat(Activity activity, UserBrief whom, SAliasVO aliasVo, String momentId) {
        // The current user is fetched first so the target can be compared with the viewer. All
        // decisions happen in onSuccess, and a null whom ends the flow with nothing shown.
        UserModule.sharedController().fetchCurrentUser(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO u) {
                if (whom == null) return;
                // When the target's id equals the viewer's id, the viewer's own home opens with no
                // menu.
                if (u != null && u.id.equals(whom.id)) {
                    UserModule.sharedFlow().openUserHome(activity, whom.id, EnterPathEnum.moment);
                } else
                    // 双方都不是马甲，直接进入主页
                    if (aliasVo == null && !whom.isAlias()) {
                        UserModule.sharedFlow().openUserHome(activity, whom.id, EnterPathEnum.moment);
                    } else
                        // 对方正是自己的马甲
                        if (aliasVo != null && whom.alias != null && whom.alias.equals(aliasVo.name)) {
                            ToastUtils.showShort("这是你的马甲");
                        } else {

                            // Exactly one of these is set: an alias target is addressed by its
                            // alias name, and a real target by its user id. startMomentChat
                            // receives both, with the other one null.
                            String aliasName = null;
                            String userId = null;

                            if (whom.isAlias()) {
                                aliasName = whom.alias;
                            } else {
                                userId = whom.id;
                            }

                            if (whom.isAlias()) {

                                // The first entry's text depends on whether the viewer has an
                                // alias (real name or alias) and on the target's gender. The
                                // accept handler lists all four texts, so whichever one was built
                                // leads to the chat.
                                ArrayList<String> items = new ArrayList<>();
                                items.add(aliasVo == null
                                        ? whom.isFemale() ? "用实名跟她私聊" : "用实名跟他私聊"
                                        : whom.isFemale() ? "用马甲跟她私聊" : "用马甲跟他私聊");
                                items.add(whom.black ? "" : "");
                                String finalUserId = userId;
                                String finalAliasName = aliasName;
                                items.add("");
                                DialogUtils.showTitledList(activity, "这是一个匿名马甲，你是要？",
                                        items, new Consumer<String>() {
                                            @Override
                                            public void accept(String s) throws Exception {
                                                switch (s) {
                                                    case "用实名跟她私聊":
                                                    case "用实名跟他私聊":
                                                    case "用马甲跟她私聊":
                                                    case "用马甲跟他私聊":

                                                        // The chat starts only when a phone is bound;
                                                        // otherwise this selection does nothing here.
                                                        if (isPhoneBound(activity)) {
                                                            NimComponents.getNimFlow().startMomentChat(activity, momentId, finalAliasName, finalUserId, whom.isFemale());
                                                        }
                                                        break;

                                                    case "移除黑名单":
                                                    case "加入黑名单":
                                                        // A target already on the blacklist is toggled back
                                                        // without asking. Adding a target needs
                                                        // confirmation, and only the RIGHT button toggles.
                                                        if (whom.black) {
                                                            MomentComponent.getMomentController().toggleBlacklist(momentId, whom);
                                                        } else {
                                                            ConfirmDialogs.showConfirm(activity, whom.isFemale() ? "" +
                                                                            "你将不会再看见她的马甲显摆，并且她的马甲不能再评论/私聊你，确定吗？"
                                                                    : "你将不会再看见他的马甲显摆，并且他的马甲不能再评论/私聊你，确定吗？", "",
                                                                    new Consumer<EnumConfirmDialogButton>() {
                                                                        @Override
                                                                        public void accept(EnumConfirmDialogButton choice) throws Exception {
                                                                            if (choice == EnumConfirmDialogButton.RIGHT) {
                                                                                MomentComponent.getMomentController().toggleBlacklist(momentId, whom);
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                        break;
                                                }
                                            }
                                        });
                            } else {
                                // This branch has a real target, and the case where neither side
                                // uses an alias returned earlier, so aliasVo is non-null and
                                // aliasVo.name can be read for the title. Here finalAliasName
                                // stays null and finalUserId is whom.id.
                                String message = "" + (whom.isFemale() ? "" : "") + "";
                                String message2 = "使用马甲身份跟" + (whom.isFemale() ? "" : "") + "";
                                ArrayList<String> items = new ArrayList<>();
                                items.add(message);
                                items.add(message2);
                                items.add("");
                                String finalAliasName = aliasName;
                                String finalUserId = userId;
                                DialogUtils.showTitledList(activity, aliasVo.name + "(你的马甲)，你想..",
                                        items, new Consumer<String>() {
                                            @Override
                                            public void accept(String s) throws Exception {
                                                // Selections are matched by equals against the two
                                                // built strings. The first opens the target's home,
                                                // and the second starts a moment chat by user id
                                                // once a phone is bound; other entries do nothing.
                                                if (s.equals(message)) {
                                                    UserModule.sharedFlow().openUserHome(activity, whom.id,
                                                            EnterPathEnum.moment);
                                                } else if (s.equals(message2)) {
                                                    if (isPhoneBound(activity)) {
                                                        NimComponents.getNimFlow().startMomentChat(activity, momentId, finalAliasName, finalUserId, whom.isFemale());
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
            }
        });

    }

    /**
     * 是否绑定手机号
     */
    private boolean isPhoneBound(Activity activity) {
        // Delegates to the same UserLimitDialogs check that posting and commenting use.
        return UserLimitDialogs.INSTANCE.isPhoneBound(activity);
    }


    public void toMomentLookPermissions(Activity activity, String momentId, String isAll) {
        MomentLookPermissionsActivity.Companion.start(activity, momentId, isAll);
    }


    public void toMoreTopic(Activity activity, int topicAddId) {
        MoreTopicActivity.Companion.start(activity, topicAddId);
    }

    /**
     * Mutates the passed topic by setting needShowTime to true before starting, so the caller's
     * object keeps that change.
     */
    public void toTopicMoment(Activity activity, SMomentTabVO topic) {
        topic.setNeedShowTime(true);
        TopicMomentActivity.Companion.start(activity, topic);
    }

    /**
     * Returns an Intent instead of starting the screen, leaving the launch to the caller;
     * sechmeTopicId and item are forwarded unchanged.
     */
    public Intent getTopicMomentIntent(Activity activity, String sechmeTopicId, SMomentTabVO item) {
       return TopicMomentActivity.Companion.newIntent(activity, sechmeTopicId, item);
    }

    public void toMomentComment(Activity activity, MomentCommentActivityParam param) {
        // The moment's owner opens the comment screen directly. Anyone else first sends a
        // replyComment built from the moment, parent and reply comment ids, with the other four
        // fields null. The screen opens only if that request succeeds and a phone is bound; a
        // failure goes to handleCommentError.
        if (param.isMomentOwner) {
            MomentCommentActivity.Companion.start(activity, param);
        } else {
            MomentComponent.getMomentController().replyComment(new CreateMomentCommentParam(param.momentId, param.parentCommentId, param.replyCommentId, null, null, null, null), new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult result) {
                    if (UserLimitDialogs.INSTANCE.isPhoneBound(activity)) {
                        MomentCommentActivity.Companion.start(activity, param);
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    MomentNavigator.this.handleCommentError(activity, status);
                }
            });
        }

    }

    /**
     * Follows the same pattern as handlePostMomentError: the moment.comment.count.limit code shows
     * the first-comment guide, and anything else toasts the server message.
     */
    public void handleCommentError(Activity activity, APIStatus status) {
        if ("moment.comment.count.limit".equals(status.getMsgCode())) {
            UserLimitDialogs.INSTANCE.showFirstPostCommentGuide(activity, false, null);
        } else {
            ToastUtils.showShort(status.getMessage());
        }
    }

    public void toMsgFastReply(Activity activity, EntityMsgFastReplyParam msgFastReplyParam) {
        MsgFastReplyActivity.newInstance(activity, msgFastReplyParam);
    }

    public void playMomentVideo(Activity activity, SMomentItemVO dto) {
        // Delegates with needShowTime false.
        playMomentVideoInList(activity, dto, false);
    }


    public void playMomentVideoInList(Activity activity, SMomentItemVO dto, boolean needShowTime) {

        // A null video skips the fire check. With fire set and gpsEnabled true, a notice dialog
        // shows instead of the player.
        if (dto.video != null && dto.video.fire && LocationConfig.gpsEnabled) {
            MomentHelper.INSTANCE.showNoticeDialog(activity);
        } else {
            // The list-playing flag on MomentControlFragment is set before the player opens;
            // nothing in this class clears it.
            MomentControlFragment.Companion.setListVideoPlaying(true);
            MomentListPlayVideoActivity.Companion.start(activity, dto, needShowTime);
        }
    }

    public void playVideo(Activity activity, MomentVideo momentVideo) {
        PlayVideoBaseActivity.Companion.start(activity, momentVideo);
    }

    public void playPostVideo(Activity activity, SugarVideoView.VideoDataSource dataSource) {
        MomentPostVideoPlayVideoActivity.Companion.start(activity, dataSource);
    }

    public void toAllPraiseUsers(Context context, String referId) {
        AllPraiseUsersActivity.newInstance(context, referId);
    }

    public void toUseAliasDialog(Activity activity, int requestCode, String text) {
        UseAliasDialogActivity.Companion.start(activity, requestCode, text);
    }

    public void toAtSearchUser(Activity activity, int requestCode) {
        AtSearchUserActivity.Companion.start(activity, requestCode);
    }

    public void toMomentCommentDetail(Activity activity, MomentDetailItem item, String momentId) {
        MomentCommentDetailActivity.Companion.start(activity, item, momentId);
    }

    public void toShutUp(Activity activity, SMomentItemVO dto) {
        ShutUpActivity.Companion.start(activity, dto);
    }

    public void toJumpMomentCommentDetail(Activity activity, String playInfoUid, String playMomentId, String replayCommentId) {
        JumpMomentCommentDetailActivity.Companion.start(activity, playInfoUid, playMomentId, replayCommentId);
    }

    public void toJumpMomentComment(Activity activity, String playInfoUid, String playMomentId) {
        // The jump comment screen always receives true as its second argument from here.
        JumpMomentCommentActivity.Companion.start(activity, playInfoUid, true, playMomentId);
    }

    public void toMomentShare(Activity activity, int shareType, MomentShareEntity shareEntity) {
        MomentShareActivity.Companion.start(activity, shareType, shareEntity);
    }

    /**
     * Generic share entry. The wrappers below fix shareType per entity: 1 for a moment item, 3 for
     * a team, 4 for a topic and 5 for a user card.
     */
    public void shareToUser(Context context, int shareType, Serializable shareEntity) {
       ShareToUserActivity.Companion.start(context, shareType, shareEntity);
    }


    public void shareMomentToUser(Context context, SMomentItemVO shareEntity) {
        shareToUser(context, 1, shareEntity);
    }

    public void shareTeamToUser(Context context, STeamItemVO shareEntity) {
        shareToUser(context, 3, shareEntity);
    }

    public void shareTopicToUser(Context context, SMomentTabVO shareEntity) {
        shareToUser(context, 4, shareEntity);
    }

    public void shareUserCardToUser(Context context, ShareUserCardToSugarEntity shareEntity) {
        shareToUser(context, 5, shareEntity);
    }

    public void toOfficialTopic(Activity activity) {
        OfficialTopicActivity.Companion.start(activity);
    }


}
