/*
 * Shows one moment with its paged comment list and keeps both in sync with the server and with
 * broadcasts from other screens. The first load fetches the current user before any comments,
 * because comment ownership is worked out against that user's id. requestCommentsData fills
 * mMomentDetail and mData, with the moment as the first row and comment rows after it. The same
 * mMomentDetail object feeds the adapter row and the bottom bar through refreshMomentItem and
 * updateBottomBar. Likes, aliases, comment bans, deletes and audio playback change it locally,
 * then push changes out again as local broadcasts.
 */
package club.brivoza.app.moment.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.c;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.usercard.UserCardDialog;
import club.brivoza.app.common.LocationConfig;
import club.brivoza.app.common.StatisEvents;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.common.tracking.ParamKeys;
import club.brivoza.app.common.ui.LoadMoreEndView;
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.MomentDetailIDataInterface;
import club.brivoza.app.moment.model.entity.AudioBannerEntity;
import club.brivoza.app.moment.model.entity.BCMomentPhotoFire;
import club.brivoza.app.moment.model.entity.EnumCommentLevel;
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam;
import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.model.entity.MomentDetailItem;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.MomentVideo;
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.menum.CommentOrderConstant;
import club.brivoza.app.moment.model.menum.EnumCommentType;
import club.brivoza.app.moment.model.request.CMomentAliasChatVO;
import club.brivoza.app.moment.model.request.GetMomentAliasGetParam;
import club.brivoza.app.moment.model.request.PutMomentCommentShutup2Param;
import club.brivoza.app.moment.model.request.PutMomentCommentsPraiseParam;
import club.brivoza.app.moment.model.result.DeleteMomentComments2200Result;
import club.brivoza.app.moment.model.result.SDeleteCommentVO;
import club.brivoza.app.moment.model.result.SMomentCommentVO;
import club.brivoza.app.moment.ui.adapter.MomentDetailAdapter;
import club.brivoza.app.moment.utils.ClickSpanMovementMethod;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.ui.dialog.UserLimitDialogs;
import club.brivoza.app.utils.KotlinUtilsKt;
import club.brivoza.app.utils.PreferenceUtils;
import club.brivoza.app.utils.SelectPopup;
import club.brivoza.app.utils.ShareHelper;
import club.brivoza.app.utils.UserStorage;
import club.brivoza.app.utils.audio.AudioPlayer;
import club.brivoza.app.utils.audio.EnumPlayStatus;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.d_2;
import com.ch.base.LocalBroadcasts;
import com.ch.base.log.Logger2;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.DialogUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.chad.library.adapter.base.b_2;
import com.obvatra.nim.location.activity.NavigationAmapActivity;

import io.reactivex.c.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

/**
 * Acts as the click listener for the bottom bar, the refresh listener for the swipe layout, the
 * adapter's callback target for reply and god-comment clicks, and a listener on the shared audio
 * player. All of these handlers read and write the same mMomentDetail, mData and paging fields.
 * Several of them return early or finish the screen while mMomentDetail is still null.
 */
public class MomentDetailActivity extends AppBaseActivity implements View.OnClickListener, SwipeRefreshLayout.b, MomentDetailAdapter.MomentDetailListener, AudioPlayer.PlayStatusListener, AudioPlayer.PlayerLoadingListener {
    public static final String MOMENT_ID = "COMMENT_ENTITY";
    public static final String SHOW_FROM_GROUP = "SHOW_FROM_GROUP";
    public static final String SHOW_LOCATION = "SHOW_LOCATION";
    public static final String IN_RECOMMEND = "IN_RECOMMEND";
    /**
     * Request codes for the two alias dialogs. They are passed when a dialog is opened and are
     * matched again in onActivityResult, so each pair of values must stay the same on both sides.
     */
    public static final int USE_ALIAS_DIALOG = 7779;
    public static final int SHOW_ALIAS_DIALOG = 7780;

    private boolean aliasDialogShown = false;
    /**
     * Read from the IN_RECOMMEND extra in initData and passed unchanged into
     * MomentHelper.showMomentMenu when the title-bar menu is opened.
     */
    private boolean inRecommend = false;
    /**
     * Set to false after the first page that carries a moment arrives. This makes the
     * MOMENT_DETAIL_VIEW tracking event fire once per screen and not on every refresh or page
     * reload.
     */
    private boolean firstLoad = true;

    /**
     * Packs the moment id, the two display flags and the recommend flag into extras under the
     * public key constants, which initData reads back. The optional return intent is only added
     * when it is not null. Each call starts a new activity from the given context.
     */
    public static void newInstance(Context context, boolean inRecommend, Intent intent, String id, boolean isFromGroup, boolean showLocation) {
        Intent sIntent = new Intent(context, MomentDetailActivity.class);
        sIntent.putExtra(MOMENT_ID, id);
        sIntent.putExtra(SHOW_FROM_GROUP, isFromGroup);
        sIntent.putExtra(SHOW_LOCATION, showLocation);
        if (intent != null) {
            sIntent.putExtra("RETURN_INTENT ", intent);
        }
        sIntent.putExtra(IN_RECOMMEND, inRecommend);
        context.startActivity(sIntent);
    }

    public static void newInstance(Context context, boolean inRecommend, String id, boolean isFromGroup, boolean showLocation) {
        newInstance(context, inRecommend, null, id, isFromGroup, showLocation);
    }

    /**
     * Id of the moment being shown, taken from the MOMENT_ID extra. It drives every comment
     * request and alias call, and it is compared with the ids carried by incoming broadcasts.
     */
    public String momentId;

    /**
     * Paging cursor for comments. offset 0 together with time 0 asks for the first page. Each
     * reply sets both fields to the server's nextPageOffset and time. An offset of -1 marks the
     * point after which the load-more callback stops requesting pages.
     */
    public int offset = 0;
    public long time = 0;

    /**
     * A single listener instance that records the raw touch position of each gesture on the list.
     * The popups it opens use that position, and onClickGodCommentChildItem forwards child clicks
     * to it.
     */
    MomentItemClickListener itemTouchListener = new MomentItemClickListener();
    /**
     * Backing list handed to the adapter. On a first page it is cleared and rebuilt so that index
     * 0 holds mMomentDetail and the current page of comments follows it.
     */
    public ArrayList<MomentDetailIDataInterface> mData = new ArrayList<>();


    /**
     * The moment currently shown. Broadcasts, menu callbacks and the praise reply all mutate or
     * replace it, after which refreshMomentItem must run so the list row and bottom bar show the
     * change.
     */
    public MomentDetailItem mMomentDetail;
    public ArrayList<MomentDetailComment> mMomentDetailComment;


    public ConstraintLayout ll_moment_detail_like;
    public LinearLayout ll_moment_detail_comment;
    public LinearLayout ll_moment_detail_fake_id;

    public TextView tv_moment_detail_like;
    public TextView tv_moment_detail_comment;
    public TextView tv_moment_detail_fake_id;

    public LinearLayout ll_moment_detail_comment_close;
    public LinearLayout ll_moemnt_detail_bottom;
    public View v_moment_detail_share_line;
    public ImageView btn_moment_detail_share;

    public RecyclerView rv_list;
    public SwipeRefreshLayout rv_refresh;
    public MomentDetailAdapter mAdapter;

    /**
     * Sort key sent with every comment request, one of "old_first", "new_first" or "praise_first".
     * Its display label is stored on mMomentDetail._commentOrder.
     */
    public String commentOrder = "old_first";

    /**
     * Current user, loaded in initData or restored from saved state. Its id is compared with
     * comment user ids to decide ownership, so comment handling assumes it is already set.
     */
    public BaseUserVO myInfo;

    private ImageView likeIcon;
    private LottieAnimationView likeAnimation;
    private Space likeSpace;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_moment_detail;
    }

    /**
     * Binds the bottom-bar views and sets up the swipe-refresh layout, the list, its adapter and
     * the like animation. Data loading happens later, in initData.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        ll_moment_detail_like = (ConstraintLayout) findViewById(R.id.ll_moment_detail_like);
        ll_moment_detail_comment = (LinearLayout) findViewById(R.id.ll_moment_detail_comment);
        ll_moment_detail_fake_id = (LinearLayout) findViewById(R.id.ll_moment_detail_fake_id);
        tv_moment_detail_like = (TextView) findViewById(R.id.tv_moment_detail_like);
        tv_moment_detail_comment = (TextView) findViewById(R.id.tv_moment_detail_comment);
        tv_moment_detail_fake_id = (TextView) findViewById(R.id.tv_moment_detail_fake_id);

        ll_moment_detail_comment_close = (LinearLayout) findViewById(R.id.ll_moment_detail_comment_close);
        ll_moemnt_detail_bottom = (LinearLayout) findViewById(R.id.ll_moemnt_detail_bottom);

        v_moment_detail_share_line = findViewById(R.id.v_moment_detail_share_line);
        btn_moment_detail_share = (ImageView) findViewById(R.id.btn_moment_detail_share);
        likeIcon = (ImageView) findViewById(R.id.iv_moment_detail_like);
        likeAnimation = (LottieAnimationView) findViewById(R.id.lav_moment_detail_like);
        likeSpace = (Space) findViewById(R.id.space_p);

        v_moment_detail_share_line.setVisibility(View.VISIBLE);
        btn_moment_detail_share.setVisibility(View.VISIBLE);
        ll_moment_detail_comment.setSelected(true);

        // The adapter is created here but gets no data until requestCommentsData or
        // initMomentDetailData passes mData to it.
        mAdapter = new MomentDetailAdapter(this);
        rv_refresh = (SwipeRefreshLayout) mRootView.findViewById(R.id.rv_refresh);
        rv_refresh.a(
                R.color.refresh_color_2,
                R.color.refresh_color_3,
                R.color.refresh_color_4
        );
        rv_refresh.setOnRefreshListener(this);
        rv_list = (RecyclerView) mRootView.findViewById(R.id.rv_list);
        ((c) rv_list.v())
                .a(false);
        rv_list.a(new LinearLayoutManager(getActivity()));
        rv_list.a(mAdapter);

        mAdapter.a(new LoadMoreEndView());
        // Load-more hook. While offset is 0 or positive, another page is requested using the
        // stored cursor. Once a reply has set offset to -1, the adapter's l() is called and no
        // request is sent.
        mAdapter.a(() -> {
                    if (offset >= 0) {
                        requestCommentsData();
                    } else {
                        mAdapter.l();
                    }
                },
                rv_list
        );
        mAdapter.g();
        mAdapter.e(createEmptyView());
        mAdapter.e(false);
        mAdapter.notifyDataSetChanged();

        // Loads the like animation from a JSON asset once at startup. onClick later starts it from
        // frame 0, and updateBottomBar resets it when the moment is not praised.
        likeAnimation.a((d_2) com.airbnb.lottie.e.c(getActivity(), "显摆详情点赞动画.json").a());
    }

    /**
     * Registers this activity on the application-wide audio player. onDestroy removes the same
     * listeners, so the two methods must stay paired or the player keeps a reference to a finished
     * screen.
     */
    @Override
    protected void initListener() {
        ll_moment_detail_like.setOnClickListener(this);
        ll_moment_detail_comment.setOnClickListener(this);
        ll_moment_detail_fake_id.setOnClickListener(this);
        mRootView.findViewById(R.id.btn_moment_detail_share).setOnClickListener(this);
        rv_list.addOnItemTouchListener(itemTouchListener);
        AppApplicationLike.playAudioUtil.addLoadingListener(this);
        AppApplicationLike.playAudioUtil.addStatusListener(this);
    }

    /**
     * Reads the intent extras, prepares the title and audio state, then loads the current user.
     * Comments are only requested once that user arrives, because each comment's _isOwner flag is
     * computed against myInfo.id.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        momentId = getIntent().getStringExtra(MOMENT_ID);
        inRecommend = getIntent().getBooleanExtra(IN_RECOMMEND, false);
        // A missing moment id cannot be fetched, so the user is told and the screen is closed.
        if (TextUtils.isEmpty(momentId)) {
            ToastUtils.showShort("参数错误，请重试");
            finish();
        }
        // The adapter's isMine and isGuest flags are filled from the SHOW_FROM_GROUP and
        // SHOW_LOCATION extras. They are later copied into the audio banner entity when the
        // moment's voice is played.
        mAdapter.isMine = getIntent().getBooleanExtra(SHOW_FROM_GROUP, false);
        mAdapter.isGuest = getIntent().getBooleanExtra(SHOW_LOCATION, false);
        if (hasSDKTitleBar()) {
            mSDKTitleBar.setTitleText("显摆详情");
        }
        // Stops audio that is still playing from another source, so that only this moment's own
        // audio keeps running into the screen.
        if (AppApplicationLike.isAudioPlaying() && !AppApplicationLike.playAudioUtil.isUrlSource(momentId)) {
            AppApplicationLike.stopAudio();
        }
        showProgress();
        // On success, the user is handed to the adapter before reloadComments runs, so rows can
        // tell their owner. On failure, the screen shows the server message and closes, because
        // ownership checks could not work without it.
        UserModule.sharedController().fetchMyInfo(new ApiCallback<BaseUserVO>() {
            @Override
            public void onSuccess(BaseUserVO data) {
                super.onSuccess(data);
                myInfo = data;
                mAdapter.currentUser = myInfo;
                Logger2.warn("pinecone", "mUserVO: " + myInfo);
                reloadComments();
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
                finish();
            }
        });
    }

    /**
     * Undoes the two audio listener registrations made in initListener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplicationLike.removePlayStatusListener(this);
        AppApplicationLike.removeShowLoadingInterface(this);
    }

    /**
     * Keeps the current user across recreation, so that onRestoreInstanceState can rebuild
     * ownership checks without a network call.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("userInfo", myInfo);
    }

    /**
     * Prefers the saved user. If none was saved it falls back to the user controller's current
     * user, and closes the screen when neither is available, since comment ownership needs a user.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        myInfo = (BaseUserVO) savedInstanceState.get("userInfo");
        if (myInfo == null) {
            myInfo = UserModule.sharedController().getCurrentUser();
            if (myInfo != null) {
                mAdapter.currentUser = myInfo;
            } else {
                finish();
            }
        } else {
            mAdapter.currentUser = myInfo;
        }
    }

    /**
     * Handles the results of the two alias dialogs. Any other request code goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case USE_ALIAS_DIALOG:
                // The "don't remind me" checkbox is stored whenever it was ticked, even if the
                // dialog was cancelled. After that, onClick skips the use-alias dialog and goes
                // straight to confirmUseAlias.
                if (data != null) {
                    if (data.hasExtra("IS_CHECKED")) {
                        boolean isChecked = data.getBooleanExtra("IS_CHECKED", false);
                        if (isChecked) {
                            PreferenceUtils.putValue("SP_NOTIP_FAKE", true);
                        }
                    }
                }
                if (resultCode == Activity.RESULT_OK) {
                    confirmUseAlias();
                }
                break;
            case SHOW_ALIAS_DIALOG:
                if (resultCode == Activity.RESULT_OK) {
                    // The alias dialog reports the user's choice through the result intent's
                    // action. "TAKE_OFF" leads to a confirmation, and "ALLOW_CHAT_ALIAS" sends the
                    // chosen flag to the server.
                    if ("TAKE_OFF".equalsIgnoreCase(data.getAction())) {
                        confirmTakeOffAlias();
                    } else if ("ALLOW_CHAT_ALIAS".equalsIgnoreCase(data.getAction())) {
                        if (data.hasExtra("ALLOW_CHAT_ALIAS")) {
                            boolean isChecked = data.getBooleanExtra("ALLOW_CHAT_ALIAS", false);
                            // Only the myAlias field of the reply is copied into mMomentDetail;
                            // the rest of the returned moment is ignored.
                            CMomentAliasChatVO cMomentAliasChatVO = new CMomentAliasChatVO(isChecked, mMomentDetail.id);
                            ApiCallback<MomentDetailItem> apiCallback = new ApiCallback<MomentDetailItem>() {
                                @Override
                                public void onSuccess(MomentDetailItem data) {
                                    super.onSuccess(data);
                                    if (data != null) {
                                        mMomentDetail.myAlias = data.myAlias;
                                    }
                                }

                                @Override
                                public void onFailed(APIStatus status) {
                                    super.onFailed(status);
                                    showToast(status.getMessage());
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                }
                            };
                            MomentComponent.getMomentController().setAliasChat(cMomentAliasChatVO, apiCallback);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Actions this screen listens for. Every received one first passes through
     * MomentHelper.handleMomentUpdate. Actions that have no branch below, such as
     * "Broadcast_UPDATE_MOMENT_LIST_COMMENT" and "Broadcast_UPDATE_MOMENT", are handled only by
     * that helper and the base class.
     */
    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{
                "Broadcast_MOMENT_PHOTO_FIRE",
                "Broadcast_MOMENT_UPDATE_FROM_LIST",
                "Broadcast_MOMENT_VIDEO_FIRE",
                "Broadcast_UPDATE_MEMO_LIST",
                "Broadcast_UPDATE_SWEET",
                "Broadcast_UPDATE_MOMENT_LIST_COMMENT",
                "Broadcast_UPDATE_MOMENT_COMMENT_DETAIL",
                "Broadcast_UPDATE_MOMENT_DETAIL_COMMENT",
                "Broadcast_UPDATE_MOMENT",
                "Broadcast_DEL_COMMENT",
                "Broadcast_UPDTAE_SHUT_UP",
                "Broadcast_ADD_ALIAS_BLACK",
                "MOMENT_PHOTO_CANCEL_BURN",
                "MOMENT_VIDEO_CANCEL_BURN_MOMENT_ID",
                "MOMENT_PHOTO_ADD_SELF_TAG",
        };
    }

    /**
     * Sends every action to the shared helper first, then applies screen-specific changes to
     * mMomentDetail or to adapter rows. Rows whose view type is 0 are cast to MomentDetailItem and
     * rows of type 234 to MomentDetailComment, so those two view types must keep matching those
     * classes.
     */
    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        MomentHelper.INSTANCE.handleMomentUpdate(action, intent, mAdapter);
        // Burn and cancel-burn broadcasts change the matching picture or video on mMomentDetail
        // through its own helpers, then redraw the moment row and the bottom bar.
        if ("Broadcast_MOMENT_PHOTO_FIRE".equalsIgnoreCase(action)) {
            if (intent.hasExtra("Broadcast_MOMENT_PHOTO_FIRE")) {
                BCMomentPhotoFire broadcastFire = (BCMomentPhotoFire) intent.getSerializableExtra("Broadcast_MOMENT_PHOTO_FIRE");
                if (mMomentDetail != null && broadcastFire != null) {
                    mMomentDetail.firePic(broadcastFire);
                    refreshMomentItem();
                }
            }
        } else if ("MOMENT_PHOTO_CANCEL_BURN".equalsIgnoreCase(action)) {
            if (intent.hasExtra("MOMENT_PHOTO_CANCEL_BURN")) {
                BCMomentPhotoFire broadcastFire = (BCMomentPhotoFire) intent.getSerializableExtra("MOMENT_PHOTO_CANCEL_BURN");
                if (mMomentDetail != null && broadcastFire != null) {
                    mMomentDetail.cancelBurnPic(broadcastFire);
                    refreshMomentItem();
                }
            }
        } else if ("MOMENT_VIDEO_CANCEL_BURN_MOMENT_ID".equalsIgnoreCase(action)) {
            if (intent.hasExtra("MOMENT_VIDEO_CANCEL_BURN_MOMENT_ID")) {
                String id = intent.getStringExtra("MOMENT_VIDEO_CANCEL_BURN_MOMENT_ID");
                MomentVideo video = (MomentVideo) intent.getSerializableExtra("MOMENT_VIDEO_CANCEL_BURN_DATA");
                if (mMomentDetail != null && video != null) {
                    mMomentDetail.cancelBurnVideo(id, video);
                    refreshMomentItem();
                }
            }
        } else if ("Broadcast_MOMENT_UPDATE_FROM_LIST".equalsIgnoreCase(action)) {
            // An edit made from the list screen to this same moment triggers a full reload from
            // the first page, with the cursor reset. Updates for other moments are ignored.
            if (intent.hasExtra("Broadcast_MOMENT_UPDATE_FROM_LIST")) {
                SMomentItemVO sMomentItemVO = (SMomentItemVO) intent.getSerializableExtra("Broadcast_MOMENT_UPDATE_FROM_LIST");
                if (sMomentItemVO.id.equals(momentId)) {
                    showProgress();
                    offset = 0;
                    time = 0;
                    reloadComments();
                }
            }
        } else if ("Broadcast_MOMENT_VIDEO_FIRE".equalsIgnoreCase(action)) {
            // If the broadcast carries a video, its fired flag is copied. If it carries none, the
            // local video is marked fired.
            if (intent.hasExtra("Broadcast_MOMENT_VIDEO_FIRE")) {
                SMomentItemVO sMomentItemVO = (SMomentItemVO) intent.getSerializableExtra("Broadcast_MOMENT_VIDEO_FIRE");
                if (sMomentItemVO != null && sMomentItemVO.id != null && sMomentItemVO.id.equals(momentId)) {
                    if (mMomentDetail != null) {
                        if (sMomentItemVO.video != null) {
                            if (mMomentDetail.video != null) {
                                mMomentDetail.video.fired = sMomentItemVO.video.fired;
                            }
                        } else {
                            if (mMomentDetail.video != null) {
                                mMomentDetail.video.fired = true;
                            }
                        }
                    }
                    refreshMomentItem();
                }
            }
        } else if ("Broadcast_UPDATE_MEMO_LIST".equalsIgnoreCase(action)) {
            refreshMomentItem();
        } else if ("Broadcast_UPDATE_SWEET".equalsIgnoreCase(action)) {
            showProgress();
            fetchAliasDetail();
        } else if ("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL".equalsIgnoreCase(action)) {
            // Copies new replies and reply counts from a comment-detail screen. A matching comment
            // row is updated and the scan stops there. A matching entry in the moment row's
            // godComments is replaced by the broadcast object itself.
            if (intent.hasExtra("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL")) {
                MomentDetailComment updatedInfo = (MomentDetailComment) intent.getSerializableExtra("Broadcast_UPDATE_MOMENT_COMMENT_DETAIL");
                if (updatedInfo != null) {
                    for (int i = 0; i < mAdapter.o().size(); i++) {
                        if (mAdapter.getItemViewType(i) == 234) {
                            MomentDetailComment momentDetailComment = (MomentDetailComment) mAdapter.o().get(i);
                            if (momentDetailComment.id.equals(updatedInfo.id)) {
                                momentDetailComment.replys = updatedInfo.replys;
                                momentDetailComment.replyCount = updatedInfo.replyCount;
                                mAdapter.notifyItemChanged(i);
                                break;
                            }
                        }
                        if (mAdapter.getItemViewType(i) == 0) {
                            MomentDetailItem item = (MomentDetailItem) mAdapter.o().get(i);
                            if (item.godComments != null) {
                                for (int j = 0; j < item.godComments.size(); j++) {
                                    if (item.godComments.get(j).id.equals(updatedInfo.id)) {
                                        item.godComments.set(j, updatedInfo);
                                        mAdapter.notifyItemChanged(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if ("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT".equalsIgnoreCase(action)) {
            // Only top-level "comment" replies raise the moment's comment count; replies to
            // comments leave it unchanged.
            if (intent.hasExtra("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT")) {
                MomentDetailComment updatedInfo = (MomentDetailComment) intent.getSerializableExtra("Broadcast_UPDATE_MOMENT_DETAIL_COMMENT");
                if (updatedInfo != null && updatedInfo.momentId.equals(momentId)) {
                    if ("comment".equals(updatedInfo.replyType)) {
                        if (mMomentDetail != null) {
                            mMomentDetail.commentCount++;
                            refreshMomentItem();
                        }
                    }
                    // When every page has already been loaded (offset -1), a new top-level comment
                    // is handed straight to the adapter. Otherwise the next page is requested, and
                    // requestCommentsData removes any equal entries from mData before appending,
                    // so the new comment is not shown twice.
                    if (offset == -1) {
                        if ("comment".equals(updatedInfo.replyType)) {
                            mAdapter.a(updatedInfo);
                        }
                    } else {
                        requestCommentsData();
                    }
                }
            }
        } else if ("Broadcast_DEL_COMMENT".equalsIgnoreCase(action)) {
            if (intent.hasExtra("Broadcast_DEL_COMMENT")) {
                // When a parent comment is attached, the deleted item was a reply. The parent's
                // reply list and count are copied into the matching comment rows and into matching
                // god-comment entries. No row is removed.
                if (intent.hasExtra("Broadcast_DEL_COMMENT_PARINT")) {
                    MomentDetailComment parentComment = (MomentDetailComment) intent.getSerializableExtra("Broadcast_DEL_COMMENT_PARINT");
                    for (int i = 0; i < mAdapter.o().size(); i++) {
                        if (mAdapter.getItemViewType(i) == 234) {
                            MomentDetailComment comment = (MomentDetailComment) mAdapter.o().get(i);
                            if (comment.id.equals(parentComment.id)) {
                                comment.replyCount = parentComment.replyCount;
                                comment.replys = parentComment.replys;
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                        if (mAdapter.getItemViewType(i) == 0) {
                            MomentDetailItem item = (MomentDetailItem) mAdapter.o().get(i);
                            if (item.godComments != null) {
                                for (int j = 0; j < item.godComments.size(); j++) {
                                    if (item.godComments.get(j).id.equals(parentComment.id)) {
                                        item.godComments.set(j, parentComment);
                                        mAdapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without a parent, the top-level comment row with that id is removed, and the
                    // comment count of every moment row is lowered by one before the whole list is
                    // redrawn.
                    String commentId = intent.getStringExtra("Broadcast_DEL_COMMENT");
                    for (int i = 0; i < mAdapter.o().size(); i++) {
                        if (mAdapter.getItemViewType(i) == 234) {
                            MomentDetailComment comment = (MomentDetailComment) mAdapter.o().get(i);
                            if (comment.id.equals(commentId)) {
                                mAdapter.o().remove(i);
                                for (int j = 0; j < mAdapter.o().size(); j++) {
                                    if (mAdapter.getItemViewType(j) == 0) {
                                        MomentDetailItem item = (MomentDetailItem) mAdapter.o().get(j);
                                        item.commentCount--;
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

            }
        } else if ("Broadcast_UPDTAE_SHUT_UP".equalsIgnoreCase(action)) {
            // The shut-up change is checked against every MomentDetailComment in the adapter list,
            // not only rows of view type 234.
            if (intent.hasExtra("Broadcast_UPDTAE_SHUT_UP")) {
                PutMomentCommentShutup2Param param = (PutMomentCommentShutup2Param) intent.getSerializableExtra("Broadcast_UPDTAE_SHUT_UP");
                if (param != null) {
                    for (int i = 0; i < mAdapter.o().size(); i++) {
                        if (mAdapter.o().get(i) instanceof MomentDetailComment) {
                            MomentDetailComment comment = (MomentDetailComment) mAdapter.o().get(i);
                            // A param without a userId targets an alias, matched by alias;
                            // otherwise the real user id is compared. Every matching comment is
                            // updated.
                            if (param.getUserId() == null && comment.user.isAlias()) {
                                if (TextUtils.equals(comment.user.alias, param.getAlias())) {
                                    comment.shutup = param.getShutup();
                                    mAdapter.notifyItemChanged(i);
                                }
                            } else if (!comment.user.isAlias()) {
                                if (String.valueOf(comment.user.id).equals(param.getUserId())) {
                                    comment.shutup = param.getShutup();
                                    mAdapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                }
            }
        } else if ("Broadcast_ADD_ALIAS_BLACK".equalsIgnoreCase(action)) {
            if (intent.hasExtra("Broadcast_ADD_ALIAS_BLACK_NAME")) {
                String sweetName = intent.getStringExtra("Broadcast_ADD_ALIAS_BLACK_NAME");
                boolean isAddBlack = intent.getBooleanExtra("Broadcast_ADD_ALIAS_BLACK", false);
                // Blacklisting the moment's author closes the screen. Otherwise every comment of
                // that alias is marked and redrawn.
                if (sweetName.equals(mMomentDetail.user.alias)) {
                    mMomentDetail.user.black = isAddBlack;
                    if (isAddBlack) {
                        finish();
                        return;
                    }
                }
                for (int i = 0; i < mAdapter.o().size(); i++) {
                    if (mAdapter.getItemViewType(i) == 234) {
                        MomentDetailComment comment = (MomentDetailComment) mAdapter.o().get(i);
                        if (comment.user.isAlias() && comment.user.alias.equals(sweetName)) {
                            comment.user.black = isAddBlack;
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            } else {
                // Without an alias name, the broadcast identifies the moment and the blocked user
                // by id. A matching moment closes the screen when blocking. Otherwise the first
                // comment by that user id is flagged, and the scan stops there.
                String id = intent.getStringExtra("Broadcast_ADD_ALIAS_BLACK_ID");
                String userId = intent.getStringExtra("Broadcast_ADD_ALIAS_BLACK_USER_ID");
                boolean isAddBlack = intent.getBooleanExtra("Broadcast_ADD_ALIAS_BLACK", false);
                if (id.equals(mMomentDetail.id)) {
                    mMomentDetail.user.black = isAddBlack;
                    if (isAddBlack) {
                        finish();
                        return;
                    }
                }
                for (int i = 0; i < mAdapter.o().size(); i++) {
                    if (mAdapter.getItemViewType(i) == 234) {
                        MomentDetailComment comment = (MomentDetailComment) mAdapter.o().get(i);
                        if (comment.user.id.equals(userId)) {
                            comment.user.black = isAddBlack;
                            break;
                        }
                    }
                }
            }
        } else if ("MOMENT_PHOTO_ADD_SELF_TAG".equalsIgnoreCase(action)) {
            // Ignores tags for other moments or for pictures without a moment id. Otherwise the
            // picture with the same idx gets the new tag and the scan ends at the first match.
            MomentPic pic = (MomentPic) intent.getSerializableExtra("MOMENT_PHOTO_ADD_SELF_TAG");
            if (pic == null || !KotlinUtilsKt.isNotEmpty(pic.appMomentId) || !pic.appMomentId.equals(mMomentDetail.id)) {
                return;
            }
            for (int i = 0; i < mMomentDetail.pics.size(); i++) {
                if (pic.idx == mMomentDetail.pics.get(i).idx) {
                    mMomentDetail.pics.get(i).selfTag = pic.selfTag;
                    refreshMomentItem();
                    return;
                }
            }
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    /**
     * Opens the moment's more-menu. Each of the four callbacks updates the screen after its server
     * call, and the menu helper decides which of them to run. Nothing happens while the moment has
     * not loaded.
     */
    @Override
    public void onRightClicked() {
        super.onRightClicked();
        if (mMomentDetail != null) {
            MomentDetailItem m = mMomentDetail;
            // Replaces the whole moment with the server's copy, then shows whether comments are
            // now closed or open and redraws the bottom bar.
            ApiCallback commentOpenOrCloseCallBack = new ApiCallback<MomentDetailItem>() {
                @Override
                public void onSuccess(MomentDetailItem data) {
                    super.onSuccess(data);
                    mMomentDetail = data;
                    if (mMomentDetail.commentClosed) {
                        ToastUtils.showShort("已关闭评论");
                        updateBottomBar();
                    } else {
                        ToastUtils.showShort("已开放评论");
                        updateBottomBar();
                    }
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    ToastUtils.showShort(status.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideProgress();
                }
            };
            // Only canChatMaster is copied from the reply. Other screens are told through a
            // broadcast that carries the updated moment.
            ApiCallback chatMasterCallBack = new ApiCallback<MomentDetailItem>() {
                @Override
                public void onSuccess(MomentDetailItem data) {
                    super.onSuccess(data);
                    mMomentDetail.canChatMaster = data.canChatMaster;
                    if (mMomentDetail.canChatMaster) {
                        ToastUtils.showShort("已允许马甲评论");
                    } else {
                        ToastUtils.showShort("已禁止马甲评论");
                    }
                    refreshMomentItem();
                    Intent intent = new Intent("Broadcast_MOMENT_UPDATE_FROM_DETAIL");
                    intent.putExtra("Broadcast_MOMENT_UPDATE_FROM_DETAIL", mMomentDetail);
                    LocalBroadcasts.sendIntent(intent);
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideProgress();
                }
            };

            ApiCallback onPrivateCallback = new ApiCallback<MomentDetailItem>() {
                @Override
                public void onSuccess(MomentDetailItem data) {
                    super.onSuccess(data);
                    // The toast is chosen from m, the moment as it was before the call. A moment
                    // that was private is therefore now public, and one that was public is now
                    // private.
                    if (m.myPrivate) {
                        ToastUtils.showShort("已公开这条显摆");
                    } else {
                        ToastUtils.showShort("已设为私密");
                    }
                    mMomentDetail = data;
                    Intent intent = new Intent("Broadcast_MOMENT_UPDATE_FROM_DETAIL");
                    intent.putExtra("Broadcast_MOMENT_UPDATE_FROM_DETAIL", mMomentDetail);
                    LocalBroadcasts.sendIntent(intent);

                    refreshMomentItem();
                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    showToast(status.getMessage());
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    hideProgress();
                }
            };

            // After a successful delete, the deleted-moment broadcast and finish are delayed by
            // 200 ms. The broadcast uses m.id, captured before the menu opened, and does not read
            // mMomentDetail.
            ApiCallback deleteMomentCallback = new ApiCallback<CommonResult>() {
                @Override
                public void onSuccess(CommonResult data) {
                    super.onSuccess(data);
                    ToastUtils.showShort("删除成功");
                    mRootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("Broadcast_MOMENT_DELETE");
                            intent.putExtra("Broadcast_MOMENT_DELETE", m.id);
                            LocalBroadcasts.sendIntent(intent);
                            finish();
                        }
                    }, 200);

                }

                @Override
                public void onFailed(APIStatus status) {
                    super.onFailed(status);
                    ToastUtils.showShort(status.getMessage());
                }

                @Override
                public void onFinish() {
                    hideProgress();
                }
            };

            // Records the menu tap before the menu is shown. Both happen only when a moment is
            // loaded.
            GrowingTracker.newEventBuilder(EventNames.MOMENT_DETAIL_MORE_CLICK).track2();
            MomentHelper.INSTANCE.showMomentMenu(getActivity(), inRecommend, m, commentOpenOrCloseCallBack, chatMasterCallBack, onPrivateCallback, deleteMomentCallback);
        }
    }

    /**
     * Bottom-bar clicks. Each one needs mMomentDetail, so clicks made before the first page loads
     * are ignored.
     */
    @Override
    public void onClick(View v) {
        if (mMomentDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_moment_detail_like:
                // The switch property records the state the tap will produce, because praised is
                // still the old value at this point.
                GrowingTracker.newEventBuilder(EventNames.MOMENT_PRAISE_CLICK)
                        .addProperty(ParamKeys.likePath, "显摆详情")
                        .addProperty(ParamKeys.switchKey, !mMomentDetail.praised ? "开" : "关").track2();

                // Optimistic toggle. The count and selection change right away and the animation
                // starts from frame 0. postMomentPraiser later overwrites praised, praiseCount and
                // praiseUsers with the server's values.
                mMomentDetail.praised = !mMomentDetail.praised;
                if (mMomentDetail.praised) {
                    ll_moment_detail_like.setSelected(true);
                    mMomentDetail.praiseCount += 1;
                    likeAnimation.e(0);
                    likeAnimation.b();
                } else {
                    ll_moment_detail_like.setSelected(false);
                    // The count never drops below zero: 5 becomes 4, while both 1 and 0 become 0.
                    if (mMomentDetail.praiseCount > 1) {
                        mMomentDetail.praiseCount -= 1;
                    } else {
                        mMomentDetail.praiseCount = 0;
                    }
                }
                refreshMomentItem();
                postMomentPraiser(mMomentDetail.id, mMomentDetail.praised);

                // The first time owners like their own moment, a card dialog is shown. The value
                // passed to its dismiss callback is stored under
                // "SP_MOMENT_PRAISE_SELF_NOT_REMIND", and a true value stops later prompts.
                if (mMomentDetail.owner && mMomentDetail.praised && !UserStorage.INSTANCE.getOrDefault("SP_MOMENT_PRAISE_SELF_NOT_REMIND", false)) {
                    Objects.requireNonNull(Objects.requireNonNull(new UserCardDialog().attach(getActivity())).setOnDismissCallback((v1) -> {
                        UserStorage.INSTANCE.put("SP_MOMENT_PRAISE_SELF_NOT_REMIND", v1);
                        return null;
                    })).show(UserCardDialog.ClubPraiseDialogType.praiseSelf());

                }

                break;
            case R.id.ll_moment_detail_comment:
                // Opens the comment editor for a top-level comment on this moment. Owner, author,
                // comment status and current alias are passed in so the editor can apply the same
                // rules as the bottom bar.
                MomentComponent
                        .getMomentFlow()
                        .openComment(
                                getActivity(),
                                new MomentCommentActivityParam(
                                        4,
                                        null,
                                        momentId,
                                        mMomentDetail.owner,
                                        mMomentDetail.user,
                                        EnumMomentCommentStatus.getEnum(mMomentDetail.commentStatus),
                                        mMomentDetail.myAlias
                                )
                        );
                break;
            case R.id.btn_moment_detail_share:
                ShareHelper.INSTANCE.shareMoment(
                        getActivity(),
                        mMomentDetail
                );
                break;
            // An alias already in use opens the alias dialog. Without one, use is allowed only
            // when the author permits alias comments. A first-time user sees an explanation
            // dialog, whose result comes back under USE_ALIAS_DIALOG.
            case R.id.ll_moment_detail_fake_id:
                if (mMomentDetail.myAlias != null) {
                    ShowAliasDialogActivity.Companion.show(getActivity(), SHOW_ALIAS_DIALOG, mMomentDetail.myAlias);
                } else {
                    GrowingTracker.newEventBuilder(EventNames.MOMENT_DETAIL_ALIAS_CLICK).track2();
                    if (mMomentDetail.canChatMaster) {
                        boolean noRemindFakeId = (boolean) PreferenceUtils.getValue("SP_NOTIP_FAKE", false);
                        if (!noRemindFakeId) {
                            MomentComponent
                                    .getMomentFlow()
                                    .showUseAliasDialog(
                                            getActivity(),
                                            USE_ALIAS_DIALOG,
                                            "系统将为你随机分配一个马甲身份，只对这条显摆有效，你在这条显摆下的所有评论都显示为这个马甲，确定使用吗？"
                                    );
                        } else {
                            confirmUseAlias();
                        }
                    } else {
                        DialogUtils.showTip(
                                getActivity(),
                                "楼主关闭了马甲评论"
                        );
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Pull-to-refresh always restarts from the first page with the current sort order.
     */
    @Override
    public void onRefresh() {
        offset = 0;
        time = 0;
        reloadComments();
    }

    /**
     * Reacts to the shared player's state. When a comment's local voice file is playing, only the
     * list needs redrawing. Otherwise the moment's own first voice entry is checked for
     * burn-after-reading.
     */
    @Override
    public void onPlayStatusChange(EnumPlayStatus status) {
        int commentItemposition = -1;
        // With a file-path source, the list is redrawn only if some comment row's id matches that
        // source. The method always returns here, so the moment voice logic below is skipped.
        if (AppApplicationLike.playAudioUtil.hasFilePath()) {
            for (int i = 0; i < mAdapter.o().size(); i++) {
                if (((MomentDetailIDataInterface) mAdapter.o().get(i)).getItemType() == 234) {
                    SMomentCommentItemVO comment = (SMomentCommentItemVO) mAdapter.o().get(i);
                    if (AppApplicationLike.playAudioUtil.isFilePathSource(comment.id)) {
                        commentItemposition = i;
                        break;
                    }
                }
            }
            if (commentItemposition >= 0) {
                mAdapter.notifyDataSetChanged();
            }
            return;
        }

        // Without voices there is nothing to update for the moment itself.
        if (mMomentDetail == null || mMomentDetail.voices == null || mMomentDetail.voices.size() == 0) {
            return;
        }

        switch (status) {
            case PLAYING:
                // Only playback of this moment's url source with fire set counts as a view. Owners
                // mark the voice fired locally only. Others report it through fireMoment, and the
                // flag is set only after the server succeeds.
                if (AppApplicationLike.isAudioPlaying()
                        && AppApplicationLike.playAudioUtil.isUrlSource(momentId)
                        && mMomentDetail.voices.get(0).fire) {
                    if (mMomentDetail.owner) {
                        mMomentDetail.voices.get(0).fired = true;
                    } else {
                        //阅后即焚
                        MomentComponent.getMomentController().fireMoment(0, mMomentDetail.id, new ApiCallback<CommonResult>() {
                            @Override
                            public void onSuccess(CommonResult data) {
                                super.onSuccess(data);
                                mMomentDetail.voices.get(0).fired = true;
                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                super.onFailed(status);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                            }
                        });
                    }
                }
                break;
            // When the burn-after-reading voice stops, the list is told through the moment update
            // broadcast and redrawn, so the now-fired voice stops being offered.
            case STOP:
                if (AppApplicationLike.playAudioUtil.isUrlSource(momentId)
                        && mMomentDetail.voices.get(0).fire) {
                    Intent intent = new Intent("Broadcast_MOMENT_UPDATE_FROM_DETAIL");
                    intent.putExtra("Broadcast_MOMENT_UPDATE_FROM_DETAIL", mMomentDetail);
                    LocalBroadcasts.sendIntent(intent);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loading start and end on the audio player both redraw the whole list, so playback indicators
     * in any row stay current.
     */
    @Override
    public void showLoading() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMomentPraiseUserClick(int position, UserBrief user, SMomentItemVO item) {
        MomentComponent.getMomentFlow().openUserCard(getActivity(), user, mMomentDetail.myAlias, mMomentDetail.id);
    }

    @Override
    public void onMomentReplyClick(int position, MomentDetailComment item) {
        MomentComponent.getMomentFlow().openCommentDetail(getActivity(), mMomentDetail, item.id);
    }

    /**
     * Here position indexes the comment's replys list, not the adapter. Ownership is taken from
     * the reply user's self flag when it has no id, and from comparing its id with myInfo.id
     * otherwise. The popup offers copy only.
     */
    @Override
    public void onMomentReplyLongClick(int position, View view, MomentDetailComment item, int x, int y) {
        if (TextUtils.isEmpty(item.replys.get(position).user.id)) {
            item.replys.get(position)._isOwner = item.replys.get(position).user.self;
        } else {
            item.replys.get(position)._isOwner = item.replys.get(position).user.id.equals(String.valueOf(myInfo.id));
        }
        ArrayList<String> options = new ArrayList<>();
        options.add("复制");
        new SelectPopup(Objects.requireNonNull(getActivity()), options, (option) -> {
            switch (option) {
                case "复制":
                    MomentHelper.INSTANCE.copyToClipboard(Objects.requireNonNull(getActivity()), item.replys.get(position).comment);
                    break;
                default:
                    break;
            }
            return null;
        }).showAt(view, x, y);
    }

    /**
     * Ownership is computed the same way as for god comments before the shared handler runs.
     * handleCommentClick opens the editor only for comments the user does not own.
     */
    @Override
    public void onClickText(MomentDetailComment item) {
        if (TextUtils.isEmpty(item.user.id)) {
            item._isOwner = item.user.self;
        } else {
            item._isOwner = item.user.id.equals(myInfo.id);
        }
        handleCommentClick(item);
    }

    @Override
    public void onClickGodCommentItem(MomentDetailComment item) {
        if (TextUtils.isEmpty(item.user.id)) {
            item._isOwner = item.user.self;
        } else {
            item._isOwner = item.user.id.equals(String.valueOf(myInfo.id));
        }
        handleCommentClick(item);
    }

    /**
     * Child clicks inside the god-comment list reuse the list touch listener, so they take the
     * same paths as clicks on the main list.
     */
    @Override
    public void onClickGodCommentChildItem(b_2 adapter, View view, int position) {
        itemTouchListener.a(adapter, view, position);
    }

    /**
     * Puts the current mMomentDetail into the first row of view type 0 and redraws the bottom bar.
     * Every change to mMomentDetail needs this call to become visible.
     */
    private void refreshMomentItem() {
        for (int i = 0; i < mAdapter.o().size(); i++) {
            if (mAdapter.getItemViewType(i) == 0) {
                mAdapter.a(i, mMomentDetail);
                break;
            }
        }
        updateBottomBar();
    }

    /**
     * Routes clicks on parts of the moment row. position must point at a row of view type 0,
     * because the item is cast to MomentDetailItem.
     */
    private void handleMomentItemClick(MomentDetailAdapter adapter, View view, int position) {
        MomentDetailItem item = (MomentDetailItem) adapter.o().get(position);
        switch (view.getId()) {
            case R.id.ll_moment_detail_more_users_avatar:
                MomentComponent.getMomentFlow().openPraiseUsers(getActivity(), item.id);
                break;
            case R.id.ll_moment_detail_look_permission:
            case R.id.iv_moment_detail_look_permission:
                MomentComponent.getMomentFlow().openLookPermission(getActivity(), item.id, item.visibility);
                break;

            case R.id.iv_moment_avatar:
            case R.id.tv_moment_user_name:
            case R.id.iv_moment_user_gender:
            case R.id.tv_moment_user_summary:
            case R.id.iv_moment_alias:
            case R.id.iv_moment_authenticate:

                // Official moments have no user card, so a toast is shown in place of opening one.
                // The event logged for other moments depends on the viewer's gender.
                if (item.official) {
                    ToastUtils.showShort("这是一条官方显摆");
                    return;
                }

                if (myInfo.isFemale()) {
                    StatisEvents.logEvent(getActivity(), StatisEvents.showLadyClick);
                } else {
                    StatisEvents.logEvent(getActivity(), StatisEvents.showManClick);
                }

                MomentComponent.getMomentFlow().openUserCard(getActivity(), item.user, mMomentDetail.myAlias, mMomentDetail.id);
                break;
            // A burn-after-reading voice is blocked with a notice while the GPS flag in
            // LocationConfig is on. Tapping again while this moment's url audio plays stops it.
            // Otherwise an unfired voice registers a banner source and then plays.
            case R.id.ll_moment_post_audio_audio:
                if (item.voices.get(0).fire && LocationConfig.gpsEnabled) {
                    MomentHelper.INSTANCE.showNoticeDialog(getActivity());
                    break;
                }
                if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isUrlSource(item.id) && !AppApplicationLike.playAudioUtil.hasFilePath()) {
                    AppApplicationLike.stopAudio();
                } else {
                    if (!item.voices.get(0).fired) {
                        AudioBannerEntity entity = new AudioBannerEntity(item.id, item.user.icon, item.desc, mAdapter.isMine, mAdapter.isGuest);
                        AppApplicationLike.playAudioUtil.setBannerSource(item.id, entity);
                        AppApplicationLike.playAudioUtil.play(item.voices.get(0).url);
                    }
                }
                break;
            // Lets the user choose the comment order. "取消" leaves commentOrder untouched and
            // triggers nothing.
            case R.id.tv_moment_detail_comment_order:
                ArrayList<String> list = new ArrayList<>();
                list.add("先看旧评论");
                list.add("先看新评论");
                list.add("按点赞数排序");
                list.add("取消");
                club.brivoza.app.utils.DialogUtils.showSimpleList(getActivity(), list, new f<String>() {
                    @Override
                    public void accept(String name) throws Exception {
                        switch (name) {
                            case "先看旧评论":
                                commentOrder = "old_first";
                                break;
                            case "先看新评论":
                                commentOrder = "new_first";
                                break;
                            case "按点赞数排序":
                                commentOrder = "praise_first";
                                break;
                            default:
                                break;
                        }
                        // A new order relabels the moment row first, then reloads from offset 0 so
                        // the pages match the chosen sort key.
                        if (!name.equals("取消")) {
                            mMomentDetail._commentOrder = CommentOrderConstant.Companion.getMomentOrderText(commentOrder);
                            refreshMomentItem();
                            reloadComments();
                        }
                    }
                });
                break;
            // Opens navigation only when the moment has coordinates, passing longitude, latitude
            // and the location text as extras.
            case R.id.tv_moment_location:
                if (item.coordinate != null) {
                    Intent intent = new Intent(getActivity(), NavigationAmapActivity.class);
                    intent.putExtra("longitude", item.coordinate.longitude.doubleValue());
                    intent.putExtra("latitude", item.coordinate.latitude.doubleValue());
                    intent.putExtra("address", item.loc);
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.ll_moment_detail_private:
                ToastUtils.showShort("这条显摆只有你自己可见");
                break;
            case com.obvatra.nim.R.id.cl_team_chat:
                NimComponents.getNimFlow().openTeamChat(getActivity(), item.shareTeam.getTeamId());
                break;
            case R.id.frame_moment_video:
                if (!item.owner) {
                    if (item.video.fire) {
                    }
                }
                MomentComponent.getMomentFlow().playVideo(getActivity(), item);
                break;
            default:
                break;
        }
    }

    /**
     * Routes clicks inside a comment row. The row's _isOwner is set before any branch so that
     * later menus and editors see the right value.
     */
    private void handleCommentItemClick(MomentDetailAdapter adapter, View view, int position) {
        MomentDetailComment item = (MomentDetailComment) adapter.o().get(position);
        item._isOwner = item.user.isSelf(String.valueOf(myInfo.id));
        switch (view.getId()) {
            case R.id.civ_moment_comment_avatar:
            case R.id.tv_moment_comment_user_name:
            case R.id.iv_moment_comment_alias:
            case R.id.iv_moment_comment_authenticate:
                MomentComponent.getMomentFlow().openUserCard(getActivity(), item.user, mMomentDetail.myAlias, mMomentDetail.id);
                break;
            // Tapping a voice comment stops it if it is the one playing. Otherwise the moment id
            // and comment id are registered as the source before playback starts, which is what
            // onPlayStatusChange later matches on.
            case R.id.item_recorder_length:
                if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isFilePathSource(item.id)) {
                    AppApplicationLike.stopAudio();
                } else {
                    AppApplicationLike.playAudioUtil.setUrlSource(momentId, item.id);
                    AppApplicationLike.playAudioUtil.play(item.voiceComment.url);
                }
                break;
            // Sends the toggled like state. The server's praised and praiseCount are written back
            // to the tapped item before the other copies are synced.
            case R.id.tv_moment_comment_like:
                MomentComponent.getMomentController().praiseComment(new PutMomentCommentsPraiseParam(item.momentId, item.id, !item.praised), new ApiCallback<MomentDetailComment>() {
                    @Override
                    public void onSuccess(MomentDetailComment data) {
                        super.onSuccess(data);
                        item.praised = data.praised;
                        item.praiseCount = data.praiseCount;
                        adapter.notifyItemChanged(position);
                        // The same comment can appear both as a list row and inside the moment's
                        // godComments. A tap on the main list updates the god-comment copies in
                        // the first moment row. A tap from another adapter updates the matching
                        // main-list rows.
                        if (adapter == mAdapter) {
                            for (int i = 0; i < mAdapter.o().size(); i++) {
                                if (mAdapter.getItemViewType(i) == 0) {
                                    MomentDetailItem momentDetailItem = (MomentDetailItem) mAdapter.o().get(i);
                                    if (momentDetailItem.godComments != null) {
                                        for (int j = 0; j < momentDetailItem.godComments.size(); j++) {
                                            if (momentDetailItem.godComments.get(j).id.equals(item.id)) {
                                                momentDetailItem.godComments.get(j).praised = data.praised;
                                                momentDetailItem.godComments.get(j).praiseCount = data.praiseCount;
                                                mAdapter.notifyItemChanged(i);
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        } else {
                            for (int i = 0; i < mAdapter.o().size(); i++) {
                                if (mAdapter.getItemViewType(i) == 234) {
                                    MomentDetailComment comment = (MomentDetailComment) mAdapter.o().get(i);
                                    if (comment.id.equals(item.id)) {
                                        comment.praised = data.praised;
                                        comment.praiseCount = data.praiseCount;
                                        mAdapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                        ToastUtils.showShort(status.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
                break;
            case R.id.ll_moment_comment_reply_comment:

                break;
            // Any other part of a comment row, reply-area clicks included, opens the comment
            // detail screen.
            default:
                MomentComponent.getMomentFlow().openCommentDetail(getActivity(), mMomentDetail, item.id);

                break;
        }
    }

    /**
     * Touch listener for the list. onInterceptTouchEvent saves each gesture's raw screen position,
     * and the handlers below use it to place popups and to test text hits.
     */
    class MomentItemClickListener extends com.chad.library.adapter.base.b.a_2 {

        /**
         * For the moment row only: the video shows a mute-play popup and the expandable text shows
         * a copy popup, both at the recorded touch point.
         */
        @Override
        public void c(b_2 adapter, View view, int position) {
            switch (adapter.getItemViewType(position)) {
                case 0:
                    MomentDetailItem item = (MomentDetailItem) adapter.o().get(position);
                    switch (view.getId()) {
                        case R.id.frame_moment_video:
                            MomentHelper.INSTANCE.showMutePopup(view, (int) touchRawX, (int) touchRawY, () -> {
                                MomentComponent.getMomentFlow().playVideoMuted(getActivity(), item, true);
                                return null;
                            });
                            break;
                        case R.id.expandable_text:
                            MomentHelper.INSTANCE.showCopyPopup(view, item.desc, (int) touchRawX, (int) touchRawY);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends moment-row clicks to handleMomentItemClick and comment-row clicks to
         * handleCommentItemClick. Before a comment click, the tap is checked against clickable
         * spans in the comment text.
         */
        @Override
        public void a(b_2 adapter, View view, int position) {
            switch (adapter.getItemViewType(position)) {
                case 0:
                    MomentDetailActivity.this.handleMomentItemClick((MomentDetailAdapter) adapter, view, position);
                    break;
                case 234:
                    if (view instanceof TextView) {
                        TextView textView = (TextView) view;
                        if (textView.getMovementMethod() instanceof ClickSpanMovementMethod) {
                            if (textView.getTag() != null && textView.getTag() instanceof HashMap) {
                                HashMap map = (HashMap) textView.getTag();
                                int x = (int) map.get("touchX");
                                int y = (int) map.get("touchY");

                                // Converts the touch position stored in the view's tag into layout
                                // coordinates, by removing padding and adding scroll. For example,
                                // with a touch at x 120, left padding 16 and scrollX 0, the layout
                                // is asked about x 104.
                                x -= textView.getTotalPaddingLeft();
                                y -= textView.getTotalPaddingTop();

                                x += textView.getScrollX();
                                y += textView.getScrollY();

                                Layout layout = textView.getLayout();
                                int line = layout.getLineForVertical(y);
                                int off = layout.getOffsetForHorizontal(line, x);
                                if (textView.getText() instanceof Spannable) {
                                    Spannable spannable = (Spannable) textView.getText();
                                    // If a clickable span lies at the touched character, the span
                                    // handles the tap itself and the row click is dropped, so a
                                    // link tap does not also open the comment.
                                    ClickableSpan[] links = spannable.getSpans(off, off, ClickableSpan.class);
                                    if (links.length != 0) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    MomentDetailActivity.this.handleCommentItemClick((MomentDetailAdapter) adapter, view, position);
                    break;
                default:
                    break;
            }
        }

        /**
         * For a comment row, works out ownership the same way as the other handlers and then
         * passes the comment to handleCommentClick.
         */
        @Override
        public void d(b_2 adapter, View view, int position) {
            switch (adapter.getItemViewType(position)) {
                case 234:
                    MomentDetailComment commentEntity = (MomentDetailComment) adapter.o().get(position);
                    if (TextUtils.isEmpty(commentEntity.user.id)) {
                        commentEntity._isOwner = commentEntity.user.self;
                    } else {
                        commentEntity._isOwner = commentEntity.user.id.equals(myInfo.id);
                    }
                    handleCommentClick(commentEntity);
                    break;
                default:
                    break;
            }
        }

        /**
         * For a comment row, opens the comment menu at the recorded touch point after setting
         * ownership. It is skipped when the existing check on the touch point matches the row's
         * reply-comment view.
         */
        @Override
        public void b(b_2 adapter, View view, int position) {
            switch (adapter.getItemViewType(position)) {
                case 234:
                    // 点击回复 ，回复的回复不弹窗
                    if (rv_list.a(touchRawX, touchRawY) != adapter.b(position, R.id.recycler_moment_comment_reply_comment)) {
                        MomentDetailComment commentEntity = (MomentDetailComment) adapter.o().get(position);
                        if (TextUtils.isEmpty(commentEntity.user.id)) {
                            commentEntity._isOwner = commentEntity.user.self;
                        } else {
                            commentEntity._isOwner = commentEntity.user.id.equals(myInfo.id);
                        }
                        showCommentMenu(commentEntity, view, (int) touchRawX, (int) touchRawY);
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * 获取RawX值
         */
        float touchRawX;
        /**
         * 获取RawY值
         */
        float touchRawY;

        /**
         * Records the raw coordinates before the base class handles the event, so each handler
         * called for this gesture sees where the finger went down.
         */
        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
            touchRawX = event.getRawX();
            touchRawY = event.getRawY();
            return super.onInterceptTouchEvent(view, event);
        }
    }

    /**
     * Redraws the bottom bar from mMomentDetail and hides the whole bar when no moment is loaded.
     * The like area changes spacing with the digit count, so the counter and icon or animation
     * stay aligned.
     */
    private void updateBottomBar() {
        ll_moemnt_detail_bottom.setVisibility(View.VISIBLE);
        if (mMomentDetail == null) {
            ll_moemnt_detail_bottom.setVisibility(View.GONE);
        } else {
            if (mMomentDetail.praised) {
                tv_moment_detail_like.setText(String.valueOf(mMomentDetail.praiseCount));
                tv_moment_detail_like.setSelected(true);
                likeIcon.setVisibility(View.GONE);
                if (!likeAnimation.e()) {
                    int frame = (int) likeAnimation.d();
                    likeAnimation.e((int) frame);
                }

                // Missing layout params are replaced by wrap-content params, shown as -2 and -2,
                // before any margins are set.
                ConstraintLayout.LayoutParams lParam = (ConstraintLayout.LayoutParams) likeSpace.getLayoutParams();
                if (lParam == null) {
                    lParam = new ConstraintLayout.LayoutParams(-2, -2);
                }

                ConstraintLayout.LayoutParams lParam2 = (ConstraintLayout.LayoutParams) findViewById(R.id.space_lottie_like).getLayoutParams();
                if (lParam2 == null) {
                    lParam2 = new ConstraintLayout.LayoutParams(-2, -2);
                }

                lParam.leftMargin = 0;
                lParam.rightMargin = 0;
                int addWidth = 0;

                // The margins grow with the number of digits. For example, 150 likes goes to the
                // >99 branch: right margin 4dp and an extra 9dp offset for the animation spacer. 5
                // likes gives a 10dp left margin and a 15dp offset, and 0 likes leaves every
                // margin at zero.
                if (mMomentDetail.praiseCount > 999) {
                    lParam.rightMargin = (int) AppUtils.dipToPxFloat(15);
                    addWidth = (int) AppUtils.dipToPxFloat(7);
                } else if (mMomentDetail.praiseCount > 99) {
                    lParam.rightMargin = (int) AppUtils.dipToPxFloat(4);
                    addWidth = (int) AppUtils.dipToPxFloat(9);
                } else if (mMomentDetail.praiseCount > 9) {
                    lParam.rightMargin = (int) AppUtils.dipToPxFloat(1);
                    addWidth = (int) AppUtils.dipToPxFloat(11);
                } else if (mMomentDetail.praiseCount > 0) {
                    lParam.leftMargin = (int) AppUtils.dipToPxFloat(10);
                    addWidth = (int) AppUtils.dipToPxFloat(15);
                }

                lParam2.leftMargin = addWidth;

                likeSpace.setLayoutParams(lParam);
                findViewById(R.id.space_lottie_like).setLayoutParams(lParam2);
            } else {
                // In the unliked state the animation is reset to frame 0 and the static icon comes
                // back. The same digit-based margins are applied, and a count of 0 shows the "点赞"
                // label in place of a number.
                likeAnimation.f();
                likeAnimation.e((int) 0);
                tv_moment_detail_like.setSelected(false);
                likeIcon.setVisibility(View.VISIBLE);

                ConstraintLayout.LayoutParams lParam = (ConstraintLayout.LayoutParams) likeSpace.getLayoutParams();
                if (lParam == null) {
                    lParam = new ConstraintLayout.LayoutParams(-2, -2);
                }
                lParam.leftMargin = 0;
                lParam.rightMargin = 0;
                if (mMomentDetail.praiseCount > 999) {
                    lParam.rightMargin = (int) AppUtils.dipToPxFloat(15);
                } else if (mMomentDetail.praiseCount > 99) {
                    lParam.rightMargin = (int) AppUtils.dipToPxFloat(4);
                } else if (mMomentDetail.praiseCount > 9) {
                    lParam.rightMargin = (int) AppUtils.dipToPxFloat(1);
                } else if (mMomentDetail.praiseCount > 0) {
                    lParam.leftMargin = (int) AppUtils.dipToPxFloat(10);
                }
                likeSpace.setLayoutParams(lParam);

                if (mMomentDetail.praiseCount > 0) {
                    tv_moment_detail_like.setText(String.valueOf(mMomentDetail.praiseCount));
                } else {
                    tv_moment_detail_like.setText("点赞");
                }
            }

            // Closed comments swap the comment button for the closed indicator.
            if (mMomentDetail.commentClosed) {
                ll_moment_detail_comment.setVisibility(View.GONE);
                ll_moment_detail_comment_close.setVisibility(View.VISIBLE);
            } else {
                ll_moment_detail_comment.setVisibility(View.VISIBLE);
                ll_moment_detail_comment_close.setVisibility(View.GONE);
            }

            // The label follows the moment's comment status. The owner's branch below then sets
            // the plain comment label, whatever the status.
            switch (EnumMomentCommentStatus.getEnum(mMomentDetail.commentStatus)) {
                case PRIVACY:
                    tv_moment_detail_comment.setText("私密评论");
                    ll_moment_detail_comment.setSelected(true);
                    break;
                case OPEN:
                    tv_moment_detail_comment.setText("评论");
                    ll_moment_detail_comment.setSelected(true);
                    break;
            }
            if (mMomentDetail.owner) {
                tv_moment_detail_comment.setText("评论");
                ll_moment_detail_comment.setSelected(true);
            }
            // The alias button shows whether the user already uses an alias on this moment, and it
            // opens the matching dialog in onClick.
            if (mMomentDetail.myAlias != null) {
                tv_moment_detail_fake_id.setText("已穿马甲");
                ll_moment_detail_fake_id.setSelected(true);
            } else {
                tv_moment_detail_fake_id.setText("使用马甲");
                ll_moment_detail_fake_id.setSelected(false);
            }
        }
    }

    /**
     * Resets the cursor so that requestCommentsData treats its reply as a first page and rebuilds
     * the whole list.
     */
    private void reloadComments() {
        offset = 0;
        time = 0;
        requestCommentsData();
    }

    /**
     * Fetches one page of comments for the current cursor and sort order. With offset 0 the reply
     * also carries the moment and replaces the whole list. With a larger offset the page is
     * appended. Because the cursor is read again inside the callback, a reload started while a
     * request is running affects how that reply is applied.
     */
    public void requestCommentsData() {
        ApiCallback<SMomentCommentVO> va = new ApiCallback<SMomentCommentVO>() {
            @Override
            public void onSuccess(SMomentCommentVO data) {
                super.onSuccess(data);
                if (data != null) {
                    if (offset == 0) {
                        // A first page without a moment leaves only the empty view, and returns
                        // before any comment handling.
                        if (data.moment == null) {
                            mAdapter.e(true);
                            mAdapter.notifyDataSetChanged();
                            hideProgress();
                            return;
                        }
                        initMomentDetailData(data.moment);
                        if (firstLoad) {
                            firstLoad = false;
                            GrowingTracker.newEventBuilder(EventNames.MOMENT_DETAIL_VIEW)
                                    .addProperty(ParamKeys.commentAmount, "" + data.moment.commentCount).track2();
                        }
                    }
                    // First-page comments replace mMomentDetail.comments, and later pages are
                    // appended, so that list holds every loaded comment. The total count comes
                    // from the server's count, not from the loaded size.
                    mMomentDetailComment = data.comments;
                    if (offset == 0) {
                        mMomentDetail.comments = mMomentDetailComment;
                    } else {
                        mMomentDetail.comments.addAll(mMomentDetailComment);
                    }
                    mMomentDetail.commentCount = data.count;
                    // Each comment's _isOwner is set from its user's self flag when the id is
                    // empty. Otherwise it comes from comparing the id with myInfo.id as a string.
                    for (SMomentCommentItemVO vo : data.comments) {
                        if (TextUtils.isEmpty(vo.user.id)) {
                            vo._isOwner = vo.user.self;
                        } else {
                            vo._isOwner = vo.user.id.equals(String.valueOf(myInfo.id));
                        }
                    }
                    if (offset == 0) {
                        mData.clear();
                        mData.add(mMomentDetail);
                        mData.addAll(data.comments);
                        mAdapter.a(mData);
                    } else {
                        // Entries equal to an incoming comment, under the items' own equals, are
                        // removed before the page is appended. This keeps comments that were added
                        // locally or loaded twice from appearing twice.
                        mData.removeAll(data.comments);
                        mData.addAll(data.comments);
                        mAdapter.a(mData);
                    }
                    // Stores the next cursor. -1 calls the adapter's l() and any other value calls
                    // m(), and the load-more callback reads the same value.
                    offset = data.nextPageOffset;
                    time = data.time;
                    if (offset == -1) {
                        mAdapter.l();
                    } else {
                        mAdapter.m();
                    }
                } else {
                    mAdapter.n();
                }

            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                // A moment that no longer exists or is forbidden is announced to other screens,
                // cleared here and replaced by the empty view. The bottom bar is hidden because
                // mMomentDetail becomes null. Any other failure calls the adapter's n().
                if ("moment.no.exists".equalsIgnoreCase(status.getMsgCode()) || "moment.forbidden".equalsIgnoreCase(status.getMsgCode())) {
                    Intent intent = new Intent("Broadcast_MOMENT_NOT_EXISTS");
                    intent.putExtra("Broadcast_MOMENT_NOT_EXISTS", momentId);
                    LocalBroadcasts.sendIntent(intent);
                    mMomentDetail = null;
                    mAdapter.o().clear();
                    mAdapter.e(true);
                    mAdapter.notifyDataSetChanged();
                    hideProgress();
                    updateBottomBar();
                } else {
                    mAdapter.n();
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
                rv_refresh.a(false);
                if (mAdapter.o().isEmpty()) {
                    mAdapter.e(true);
                    mAdapter.notifyDataSetChanged();
                } else {
                    if (offset == 0) {
                        rv_list.c(0);
                    }
                }
            }
        };

        MomentComponent.getMomentController().getMomentComments(momentId, offset, time, commentOrder, va);
    }

    /**
     * Installs a freshly loaded moment. The adapter's alias and the order label are taken from it,
     * and the list is reset so that it holds only the moment row until the comments are added.
     */
    public void initMomentDetailData(MomentDetailItem data) {
        mMomentDetail = data;
        mAdapter.alias = mMomentDetail.myAlias;
        mMomentDetail._commentOrder = CommentOrderConstant.Companion.getMomentOrderText(commentOrder);
        updateBottomBar();

        // The title bar's more button, which opens onRightClicked, is only set for moments that
        // are not official.
        if (!mMomentDetail.official) {
            if (hasSDKTitleBar()) {
                mSDKTitleBar.setRightImage("", getResources().getDrawable(R.mipmap.ic_more), 1);
            }
        }
        mData.clear();
        mData.add(mMomentDetail);
        mAdapter.a(mData);
    }

    /**
     * Sends the like state set by onClick. On success the server's praise fields overwrite the
     * optimistic values, and other screens get a "praised" typed update broadcast. On failure the
     * optimistic values stay.
     */
    public void postMomentPraiser(String momentId, boolean isPraised) {
        ApiCallback<SMomentItemVO> callback = new ApiCallback<SMomentItemVO>() {
            @Override
            public void onSuccess(SMomentItemVO data) {
                super.onSuccess(data);
                // A successful call with no moment data sets the empty view again and keeps the
                // local like state.
                if (data == null) {
                    mAdapter.e(createEmptyView());
                } else {
                    mMomentDetail.praised = data.praised;
                    mMomentDetail.praiseCount = data.praiseCount;
                    mMomentDetail.praiseUsers = data.praiseUsers;
                    refreshMomentItem();
                    Intent intent = new Intent("Broadcast_MOMENT_UPDATE_FROM_DETAIL");
                    intent.putExtra("Broadcast_MOMENT_UPDATE_FROM_DETAIL_TYPE", "praised");
                    intent.putExtra("Broadcast_MOMENT_UPDATE_FROM_DETAIL", mMomentDetail);
                    LocalBroadcasts.sendIntent(intent);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                if (status != null) {
                    showToast(status.getMessage());
                }
            }
        };
        MomentComponent.getMomentController().praiseMoment(momentId, isPraised, callback);
    }

    /**
     * Chooses the delete flow. The moment owner deleting someone else's top-level comment may
     * remove that one comment or all of that user's comments. Every other case gets a single
     * confirmation.
     */
    private void showDeleteCommentDialog(boolean showMore, SMomentCommentItemVO momentComment) {
        if (showMore && !momentComment._isOwner && "comment".equals(momentComment.replyType)) {
            ArrayList<String> list = new ArrayList<>();
            list.add("删除这一条评论");
            list.add("删除这个用户的所有评论");
            list.add("取消");
            club.brivoza.app.utils.DialogUtils.showSimpleList(getActivity(), list, new f<String>() {
                @Override
                public void accept(String name) throws Exception {
                    switch (name) {
                        case "删除这一条评论":
                            deleteComment(momentComment.id);
                            break;
                        case "删除这个用户的所有评论":
                            DialogUtils.showTitledConfirm(
                                    getActivity(),
                                    null,
                                    "要删除这个用户的所有评论吗？",
                                    "确认删除",
                                    "取消",
                                    new f<EnumConfirmDialogButton>() {
                                        @Override
                                        public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                                            if (enumConfirmDialogButton == EnumConfirmDialogButton.MIDDLE) {
                                                ApiCallback callback = new ApiCallback<SDeleteCommentVO>() {
                                                    @Override
                                                    public void onSuccess(SDeleteCommentVO data) {
                                                        super.onSuccess(data);
                                                        if (mAdapter != null) {
                                                            ArrayList<MomentDetailComment> itemsToBeDeleted = new ArrayList<>();
                                                            // After a bulk delete, rows by the same author are
                                                            // removed locally. Alias authors are matched by
                                                            // alias, and real users are matched by user id.
                                                            for (int i = 0; i < mAdapter.o().size(); i++) {
                                                                if (mAdapter.getItemViewType(i) == 234) {
                                                                    MomentDetailComment itemy = (MomentDetailComment) mAdapter.o().get(i);
                                                                    if (momentComment.user.isAlias()) {
                                                                        if (momentComment.user.alias.equals(itemy.user.alias)) {
                                                                            itemsToBeDeleted.add(itemy);
                                                                        }
                                                                    } else {
                                                                        if (momentComment.user.id.equals(itemy.user.id)) {
                                                                            itemsToBeDeleted.add(itemy);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            mAdapter.o().removeAll(itemsToBeDeleted);
                                                            mAdapter.notifyDataSetChanged();
                                                        }
                                                        ToastUtils.showShort("评论删除成功");
                                                    }

                                                    @Override
                                                    public void onFailed(APIStatus status) {
                                                        super.onFailed(status);
                                                        if (status != null && status.getMessage() != null) {
                                                            ToastUtils.showShort(status.getMessage());
                                                        }
                                                    }

                                                    @Override
                                                    public void onFinish() {
                                                        super.onFinish();
                                                    }
                                                };
                                                // The bulk delete is requested with the tapped
                                                // comment's id, and the server works out the author
                                                // from it.
                                                MomentComponent.getMomentController().deleteUserComments(momentComment.id, callback);
                                            }
                                        }
                                    }
                            );
                            break;
                        default:
                            break;
                    }
                }
            });

        } else {
            // The single-comment path confirms only on the MIDDLE button.
            DialogUtils.showTitledConfirm(getActivity(),
                    null,
                    "要删除这条内容吗？",
                    "确认删除",
                    "取消",
                    enumConfirmDialogButton -> {
                        if (enumConfirmDialogButton == EnumConfirmDialogButton.MIDDLE) {
                            deleteComment(momentComment.id);
                        }
                    });
        }
    }

    /**
     * Deletes one comment and then reloads from the first page, so both counts and order come from
     * the server. When the reply includes the moment, it is broadcast to other screens.
     */
    private void deleteComment(String commentId) {
        showProgress();
        ApiCallback<DeleteMomentComments2200Result> callback = new ApiCallback<DeleteMomentComments2200Result>() {
            @Override
            public void onSuccess(DeleteMomentComments2200Result data) {
                super.onSuccess(data);
                ToastUtils.showShort("已删除");
                reloadComments();
                if (data.moment != null) {
                    Intent intent = new Intent("Broadcast_MOMENT_UPDATE_FROM_DETAIL");
                    intent.putExtra("Broadcast_MOMENT_UPDATE_FROM_DETAIL", data.moment);
                    LocalBroadcasts.sendIntent(intent);
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };
        MomentComponent.getMomentController().deleteComment(commentId, callback);
    }

    /**
     * Empty-state view inflated against the list without being attached. It is used at setup and
     * when the praise reply has no data.
     */
    private View createEmptyView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.empty_moment_detail, rv_list, false);
        ((ImageView) view.findViewById(R.id.iv_empty)).setImageResource(R.drawable.img_defaultempty);
        ((TextView) view.findViewById(R.id.emtpy_tips)).setText("你来晚了，瓜都被吃完啦～");
        return view;
    }

    /**
     * Alias use is wrapped in the real-identity check. Only when that check lets the action run
     * does the progress indicator appear and the alias get fetched.
     */
    private void confirmUseAlias() {
        UserLimitDialogs.INSTANCE.runWithRealCert(
                getActivity(),
                false,
                () -> {
                    showProgress();
                    fetchAliasDetail();
                    return null;
                });
    }

    /**
     * Fetches this user's alias for the moment and replaces mMomentDetail with the reply. It then
     * shows the alias dialog, whose result comes back under SHOW_ALIAS_DIALOG, and broadcasts the
     * alias change.
     */
    private void fetchAliasDetail() {
        MomentComponent.getMomentController().getMomentAlias(new GetMomentAliasGetParam(momentId),
                new ApiCallback<MomentDetailItem>() {
                    @Override
                    public void onSuccess(MomentDetailItem data) {
                        super.onSuccess(data);
                        mMomentDetail = data;

                        ShowAliasDialogActivity.Companion.show(getActivity(), SHOW_ALIAS_DIALOG, mMomentDetail.myAlias);

                        Intent intent = new Intent("Broadcast_UPDTAE_ALIAS");
                        intent.putExtra("Broadcast_UPDTAE_ALIAS", data);
                        LocalBroadcasts.sendIntent(intent);

                        refreshMomentItem();
                    }

                    @Override
                    public void onFailed(APIStatus status) {
                        super.onFailed(status);
                        ToastUtils.showShort(status.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }
                });

    }

    /**
     * 处理评论点击事件
     * 点击的是非自己
     */
    private void handleCommentClick(MomentDetailComment commentEntity) {
        if (!commentEntity._isOwner) {
            openCommentEditor(commentEntity, mMomentDetail);
        }
    }

    /**
     * Builds the long-press menu for a comment that is not marked unfriendly. For example, the
     * owner pressing another user's text comment gets reply, delete, copy, a ban toggle and
     * report. An owner pressing their own text comment gets delete and copy.
     */
    private void showCommentMenu(MomentDetailComment commentEntity, View commentView, int x, int y) {
        if (!commentEntity.unfriendly) {
            ArrayList<String> options = new ArrayList<>();
            if (!commentEntity._isOwner) {
                options.add("回复评论");
            }
            // Deletion is offered to the moment owner for any comment and to everyone for their
            // own comments.
            if (mMomentDetail.owner || commentEntity._isOwner) {
                options.add("删除评论");
            }
            if (commentEntity.getCommentType() == EnumCommentType.WORDS) {
                options.add("复制");
            }
            // The ban toggle is only for the moment owner on others' comments. Its text depends on
            // the author's gender and current shutup state, which is why the popup handles it in
            // the default branch.
            if (!commentEntity._isOwner) {
                if (mMomentDetail.owner) {
                    String gender = commentEntity.user.isFemale() ? "她" :
                            "他";
                    String shutupStr = commentEntity.shutup ? String.format("取消%s的评论限制", gender)
                            : String.format("禁止%s评论", gender);
                    options.add(shutupStr);
                }
                options.add("举报");
            }
            new SelectPopup(
                    Objects.requireNonNull(getActivity()),
                    options,
                    (option) -> {
                        switch (option) {
                            case "回复评论":
                                openCommentEditor(commentEntity, mMomentDetail);
                                break;
                            case "删除评论":
                                showDeleteCommentDialog(true, commentEntity);
                                break;
                            case "复制":
                                MomentHelper.INSTANCE.copyToClipboard(Objects.requireNonNull(getActivity()), commentEntity.comment);
                                break;
                            case "举报":
                                DialogUtils.showConfirm(getActivity(), "将举报这条评论，你确定吗？", new f<EnumConfirmDialogButton>() {
                                    @Override
                                    public void accept(EnumConfirmDialogButton enumConfirmDialogButton) throws Exception {
                                        if (enumConfirmDialogButton == EnumConfirmDialogButton.MIDDLE) {
                                            showProgress();
                                            UserModule.sharedController().report(null, "comment_illegal", "", commentEntity.user.id, "", commentEntity.id, "", new ApiCallback<CommonResult>() {
                                                @Override
                                                public void onSuccess(CommonResult data) {
                                                    super.onSuccess(data);
                                                    ToastUtils.showShort("感谢你的举报，我们会认真核实情况，维护Lumo的社交环境。");
                                                }

                                                @Override
                                                public void onFailed(APIStatus status) {
                                                    super.onFailed(status);
                                                    ToastUtils.showShort(status.getMessage());
                                                }

                                                @Override
                                                public void onFinish() {
                                                    super.onFinish();
                                                    hideProgress();
                                                }
                                            });
                                        }
                                    }
                                });
                                break;
                            // The only option without a fixed label is the ban toggle, so the
                            // default branch sends the request to ban or unban that author.
                            default:
                                showProgress();
                                toggleCommentShutup(mMomentDetail, commentEntity);
                                break;
                        }
                        return null;
                    }
            ).showAt(commentView, x, y);
        }
    }

    /**
     * Builds the editor parameters. A reply or sub-reply keeps its parentId as the parent and its
     * own id as the target. A top-level comment is passed as both parent and target.
     */
    private void openCommentEditor(SMomentCommentItemVO commentEntity, SMomentItemVO moment) {
        MomentCommentActivityParam param;
        if ("subReply".equals(commentEntity.replyType) || "reply".equals(commentEntity.replyType)) {
            param = new MomentCommentActivityParam(
                    4,
                    null,
                    EnumCommentLevel.REPLY_COMMENT_COMMENT,
                    momentId,
                    commentEntity.parentId,
                    commentEntity.id,
                    moment.owner,
                    commentEntity.user,
                    moment.getCommentStatus(),
                    moment.myAlias
            );
        } else {
            param = new MomentCommentActivityParam(
                    4,
                    null,
                    EnumCommentLevel.COMMENT_COMMENT,
                    momentId,
                    commentEntity.id,
                    commentEntity.id,
                    moment.owner,
                    commentEntity.user,
                    moment.getCommentStatus(),
                    moment.myAlias
            );
        }
        MomentComponent
                .getMomentFlow()
                .openComment(getActivity(), param);
    }

    /**
     * Bans or unbans the comment's author on this moment. Aliases are identified by alias and real
     * users by user id. The new state is the opposite of the tapped comment's current shutup flag.
     */
    private void toggleCommentShutup(SMomentItemVO moment, SMomentCommentItemVO item) {
        PutMomentCommentShutup2Param param = new PutMomentCommentShutup2Param(momentId);
        if (item.user.isAlias()) {
            param.setAlias(item.user.alias);
        } else {
            param.setUserId("" + item.user.id);
        }
        param.setShutup(!item.shutup);
        ApiCallback<CommonResult> apiCallback = new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess(CommonResult data) {
                super.onSuccess(data);
                String gender = item.user.isFemale() ? "她" : "他";
                // The toast reads item.shutup before the loops below run, so false here means the
                // author has just been banned.
                if (!item.shutup) {
                    ToastUtils.showShort(String.format("已禁止%s在这条显摆下评论", gender));
                } else {
                    ToastUtils.showShort(String.format("已取消%s的评论限制", gender));
                }
                // Copies the new state to every loaded comment and god comment by the same author,
                // matching by user id for real users and by alias otherwise.
                if (moment.comments != null) {
                    for (SMomentCommentItemVO comment : moment.comments) {
                        if (!item.user.isAlias() && !comment.user.isAlias()) {
                            if (!TextUtils.isEmpty(comment.user.id) && !TextUtils.isEmpty(item.user.id)) {
                                if (comment.user.id.equals(item.user.id)) {
                                    comment.shutup = param.getShutup();
                                }
                            }
                        } else if (comment.user.alias != null && comment.user.alias.equals(item.user.alias)) {
                            comment.shutup = param.getShutup();
                        }
                    }
                }
                if (moment.godComments != null) {
                    for (SMomentCommentItemVO comment : moment.godComments) {
                        if (!item.user.isAlias() && !comment.user.isAlias()) {
                            if (comment.user.id.equals(item.user.id)) {
                                comment.shutup = param.getShutup();
                            }
                        } else if (comment.user.alias != null && comment.user.alias.equals(item.user.alias)) {
                            comment.shutup = param.getShutup();
                        }
                    }
                }
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
                ToastUtils.showShort(status.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        };
        MomentComponent.getMomentController().setCommentShutup(param, apiCallback);
    }

    /**
     * Asks for confirmation before removing the alias. The owner and a commenter see different
     * warnings, since for the owner the moment itself stops being anonymous.
     */
    private void confirmTakeOffAlias() {
        String message = "";
        if (mMomentDetail.owner) {
            message = "脱掉马甲后，大家都会看到这条显摆的作者是你哦，确定吗？";
        } else {
            message = "脱掉马甲后，你在这条显摆中的所有评论都会显示你的真实账号，确定吗？";
        }

        DialogUtils.showTwoButtonConfirm((Context) getActivity(), (CharSequence) message, "取消", "确定脱马甲", (f) new f<EnumConfirmDialogButton>() {
            @Override
            public void accept(EnumConfirmDialogButton t) throws Exception {
                // Only the RIGHT button, labelled "确定脱马甲", acts. LEFT and MIDDLE close the dialog
                // with no request.
                switch (t) {
                    case LEFT:
                        break;
                    case MIDDLE:
                        break;
                    case RIGHT:
                        showProgress();
                        MomentComponent.getMomentController().takeOffAlias(new GetMomentAliasGetParam(momentId), new ApiCallback<MomentDetailItem>() {
                            @Override
                            public void onSuccess(MomentDetailItem data) {
                                super.onSuccess(data);
                                ToastUtils.showShort("成功脱掉马甲");

                                Intent intent = new Intent("Broadcast_UPDTAE_ALIAS");
                                intent.putExtra("Broadcast_UPDTAE_ALIAS", data);
                                LocalBroadcasts.sendIntent(intent);
                                // After the alias is removed, the change is broadcast and the
                                // screen reloads from the first page, so every comment shows its
                                // author's real account.
                                onRefresh();
                            }

                            @Override
                            public void onFailed(APIStatus status) {
                                super.onFailed(status);
                                ToastUtils.showShort(status.getMessage());
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                hideProgress();
                            }
                        });
                        break;
                }
            }
        });
    }
}
