/*
 * Shows a paged, pull-to-refresh feed of moments for one list (a square tab, a group, a topic or a
 * user's moments), as chosen by the MomentListFragmentParam in its arguments. The first load waits
 * for three things: the view exists, the page is visible and the current user has loaded.
 * loadIfReady then builds the adapter and calls onRefresh, which resets the paging cursor and
 * hands off to requestMoments; each page's callback replaces or appends rows and starts a
 * one-minute timer that rewrites relative times. Local broadcasts patch single rows or trigger
 * reloads. Three listeners on the shared audio player redraw the row that starts or stops playing.
 * Taps on rows, comments and pictures are routed to detail screens, menus and server calls.
 */
package club.brivoza.app.moment.ui.fragment;

import club.brivoza.app.moment.MomentComponent;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.club.ui.MainTabActivity;
import club.brivoza.app.club.ui.callback.UserCallback;
import club.brivoza.app.common.AnalyticsEvents;
import club.brivoza.app.common.Constants;
import club.brivoza.app.common.callback.BackPressHandler;
import club.brivoza.app.common.callback.Refreshable;
import club.brivoza.app.common.deletedialog.DeleteDialog;
import club.brivoza.app.common.select.model.SelectData;
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus;
import club.brivoza.app.district.model.Province;
import club.brivoza.app.moment.MomentApi;
import club.brivoza.app.moment.MomentController;
import club.brivoza.app.moment.MomentListDataInterface;
import club.brivoza.app.moment.MomentNavigator;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.moment.model.entity.BCMomentPhotoFire;
import club.brivoza.app.moment.model.entity.EnumCommentLevel;
import club.brivoza.app.moment.model.entity.ExtMomentFeed;
import club.brivoza.app.moment.model.entity.MomentCommentActivityParam;
import club.brivoza.app.moment.model.entity.MomentDetailItem;
import club.brivoza.app.moment.model.entity.MomentListFragmentParam;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.menum.EnumMomentAreaSelector;
import club.brivoza.app.moment.model.menum.EnumMomentLimitSelector;
import club.brivoza.app.moment.model.menum.EnumMomentMainTab;
import club.brivoza.app.moment.model.request.DeleteOfficialMomentParam;
import club.brivoza.app.moment.model.request.PutMomentCommentShutup2Param;
import club.brivoza.app.moment.model.result.GetCoterieIsInResult;
import club.brivoza.app.moment.model.result.MomentListResult;
import club.brivoza.app.moment.model.result.RecommendCoterieResult;
import club.brivoza.app.moment.ui.activity.GroupMomentActivity;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.ui.activity.MoreGroupActivity;
import club.brivoza.app.moment.ui.adapter.MomentListAdapter;
import club.brivoza.app.nim.NimComponents;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.ui.identity.IdentityDialogs;
import club.brivoza.app.utils.DateUtil;
import club.brivoza.app.utils.SelectListDialog;
import club.brivoza.app.utils.SelectPopup;
import club.brivoza.app.moment.model.menum.EnumCommentType;
import club.brivoza.app.utils.SpUtil;
import club.brivoza.app.utils.audio.AudioPlayer;
import club.brivoza.app.utils.audio.EnumPlayStatus;
import club.brivoza.app.utils.audio.VoiceViewHolder;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import club.brivoza.app.moment.model.result.SDeleteCommentVO;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.dialog.CommonDialog;
import com.ch.chui.custom.LoadingHelper;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own refresh, back-press, user, adapter-action, item-click and child-click listener,
 * so the adapter and swipe layout call straight back into the methods below. Most mutable state is
 * package-private or protected so that subclasses and the helper menus (CommentMenu,
 * CommentMenuConsumer) can reach it.
 */
public class MomentListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, UserCallback, BackPressHandler, Refreshable, MomentListAdapter.OnMomentActionListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {
    /**
     * Id of the moment last touched through a row, comment or menu. It is written at the start of
     * every child-click and comment handler, and read later by replyComment, toggleShutup and the
     * comment-screen launch, so those must run after a handler has set it.
     */
    String selectedMomentId;
    protected MomentListAdapter adapter;
    AnimationDrawable loadingAnimation;
    protected Province provinceFilter;
    /**
     * While false, a MOMENT_REFRESH broadcast triggers onRefresh. The field is protected, so a
     * subclass may set it.
     */
    protected boolean isLoaded;
    /**
     * One of the three gates in loadIfReady. It is set through setUserVisibleHint when the
     * fragment sits in a pager, and through setVisibleToUser otherwise.
     */
    private boolean visibleToUser;
    // which list this is (1 the user's own moments, 3 a topic's); set by the subclass
    protected int listType;
    /**
     * Paging cursor. 0 means the next response replaces the whole list and the view scrolls to the
     * top. A positive value comes from result.nextPageOffset and means the next page is appended.
     * -1 means there is no next page: the load-more listener stops asking, and a response that
     * arrives while it is -1 only ends paging.
     */
    protected int nextPageOffset = 0;
    /**
     * Time cursor sent with every getMomentList call. It goes back to 0 on refresh and is
     * overwritten with result.time after each successful page.
     */
    protected long nextPageTime = 0;
    /**
     * Key of the user filter sent with each request. It can be replaced by param.currentUserFilter
     * in bindListeners, by setUserFilter, or by an UPDATE_USER_FILTER broadcast; only the
     * broadcast also refreshes.
     */
    private String userFilterKey = "all_users";
    /**
     * Row index of the moment whose audio is playing, or -1. The status listeners compare it with
     * the newly found row so that the row that was playing before gets redrawn when playback moves
     * to another row.
     */
    int playingIndex = -1;
    /**
     * Search radius in kilometres for the nearby list. The seek bar maps progress p to (p + 1) *
     * 10, so p = 0 gives 10 km and p = 7 gives the default 80. It is sent to the server in metres.
     */
    int rangeKm = 80;
    /**
     * Set only by onLocationPermission. While it is false, a NEARBY list never requests data:
     * onRefresh shows the location dialog and an empty view instead.
     */
    boolean locationGranted = false;
    /**
     * onRefresh does nothing until this is true. It is set in bindListeners for filtered lists
     * that are not NEARBY, in loadIfReady for group lists and listType 2, and in
     * onLocationPermission.
     */
    protected boolean needsRefresh = false;
    /**
     * Keeps the location dialog to one showing per denial. onLocationPermission clears it only
     * when permission is granted.
     */
    boolean locationDialogShown = false;
    /**
     * Set once by loadIfReady and never cleared. It makes onRefresh and the alias and shut-up
     * broadcasts wait until the adapter exists.
     */
    boolean started = false;
    /**
     * Guards against overlapping refreshes. onRefresh sets it, each request's onFinish clears it,
     * and the range seek bar clears it so that a radius change always starts a new request.
     */
    boolean refreshing = false;

    /**
     * Stores the param under the "PARAM" key; onCreate reads it back from there. Subclasses that
     * are not created this way must call setParam, since nearly every method dereferences param.
     */
    public static MomentListFragment newInstance(MomentListFragmentParam param) {
        MomentListFragment fragment = new MomentListFragment();
        Bundle args = new Bundle();
        args.putSerializable("PARAM", param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.fragment_moment_list;
    }

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected RecyclerView recyclerView;

    /**
     * First row of the latest fresh first page, recorded by processMoments.
     */
    private SMomentItemVO firstMoment;
    /**
     * The first row from before the current refresh. processMoments looks for it in the new pages
     * to find where the earlier list began, and inserts marker rows there.
     */
    private SMomentItemVO previousFirstMoment;

    public final boolean isLazyLoad() {
        return false;
    }

    protected boolean isAutoLoad() {
        return false;
    }

    /**
     * Read in nearly every path (bindListeners, onRefresh, createEmptyView, onNoMoreData). It must
     * be set before bindListeners runs, or those calls throw on null.
     */
    MomentListFragmentParam param;
    /**
     * Handle of the one-minute relabel timer. It is replaced after every page load and disposed in
     * onDestroy.
     */
    Disposable timerDisposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param = (MomentListFragmentParam) getArguments().get("PARAM");
        }
    }

    /**
     * Overridden with an empty body, so neither this fragment nor its superclass writes anything
     * into outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        // When audio is playing and the playing moment is among the visible rows, every visible
        // row is redrawn so the playing row shows its state again after the screen returns.
        super.onResume();
        if (hasMoments()) {
            if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isPlaying()) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                int last = layoutManager.findLastVisibleItemPosition();
                // Returns early when the visible range reaches past the data list or no row is
                // laid out (first is -1); get(i) would throw for such a position.
                if (last >= adapter.getData().size() || first < 0) return;

                // This local shadows the playingIndex field, which stays unchanged here. The loop
                // keeps the last visible match, and it is used only as a yes/no test.
                int playingIndex = -1;
                for (int i = first; i <= last; i++) {
                    SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(i));
                    if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) playingIndex = i;
                }
                if (playingIndex >= 0) {
                    adapter.notifyItemRangeChanged(first, last - first + 1);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the relabel timer so it no longer touches the adapter once the fragment is gone.
        if (timerDisposable != null) timerDisposable.dispose();
        // Takes this list off the shared player's status callbacks that initView and the taps added.
        AppApplicationLike.removePlayStatusListener(playAudioListener);
        AppApplicationLike.removePlayStatusListener(playStatusListener);
        AppApplicationLike.removePlayStatusListener(playProgressListener);
    }

    @Override
    protected void initView(View view) {
        // A Province with id -1 is the province filter sent with every getMomentList call from
        // this class.
        provinceFilter = new Province();
        provinceFilter.id = -1;

        loadingAnimation = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.play_ainm);
        // All three listeners are registered as soon as the view is built, so row updates follow
        // playback that is started anywhere, not only from this list. The audio tap and
        // setAudioViews add them again.
        AppApplicationLike.playAudioUtil.addStatusListener(playAudioListener);
        AppApplicationLike.playAudioUtil.addStatusListener(playStatusListener);
        AppApplicationLike.playAudioUtil.addStatusListener(playProgressListener);
        // The range views are looked up for every list type, but bindListeners and
        // updateRangeVisibility make them visible only for NEARBY lists.
        rangeSeekBar = (SeekBar) rootView.findViewById(R.id.bar_range);
        rangeText = (TextView) rootView.findViewById(R.id.tv_range);
        rangeText.setText(rangeKm + "km");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_moment_all_list);
        // The host must call setOnScroolListener before this runs; a listener set later is stored
        // but never attached.
        if (scrollListener != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }

        // Turns off change animations so that the many notifyItemChanged calls from the player
        // listeners and the relabel timer redraw rows in place instead of cross-fading them.
        DefaultItemAnimator itemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
    }

    SeekBar rangeSeekBar;
    TextView rangeText;
    Dialog locationDialog;

    @Override
    protected final void initData(View rootView, Bundle savedInstanceState) {
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates the label while the thumb moves. A request is sent only when the drag
                // ends, in onStopTrackingTouch.
                rangeKm = (progress + 1) * 10;
                rangeText.setText(rangeKm + "km");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clears the overlap guard first, so the new radius is requested even if an
                // earlier load is still in flight. onRefresh's other guards still apply.
                refreshing = false;
                MomentListFragment.this.onRefresh();
            }
        });
    }

    RecommendCoterieResult recommendCoteries;

    @Override
    protected final void bindListeners() {
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_moment_all_list);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_2, R.color.refresh_color_3, R.color.refresh_color_4);
        swipeRefreshLayout.setOnRefreshListener(this);

        // With a user filter, a NEARBY list shows the range bar and prepares (but does not show)
        // the location dialog, and leaves needsRefresh false until onLocationPermission. Any other
        // filtered list becomes refreshable at once. Lists without a filter wait for loadIfReady
        // to decide.
        if (param.currentUserFilter != null) {
            userFilterKey = param.currentUserFilter.key;
            if (param.momentLimitSelector == EnumMomentLimitSelector.NEARBY) {
                rootView.findViewById(R.id.ll_range).setVisibility(View.VISIBLE);

                CommonDialog dialog = new CommonDialog(getActivity());
                dialog.setTitle("定位失败");
                dialog.setMessage("你尚未开启定位，无法查看附近的显摆，到设置中打开定位，发现更多周边的同伴。");
                dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets MainTabActivity's static needRequestPermission flag, then opens the
                        // system app-details settings page for this package, where location
                        // permission can be granted.
                        MainTabActivity.needRequestPermission = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                // Only created here. onRefresh shows it the first time a NEARBY list refreshes
                // without location permission.
                locationDialog = dialog.create();
            } else {
                needsRefresh = true;
            }
        }

        // Starts the first load now if the page is already visible and the view exists; otherwise
        // the first load waits for the next visibility change.
        loadIfReady();
    }

    SMomentItemVO playingMoment;
    ImageView audioIcon;
    View audioProgressView;

    @Override
    public void onRefresh() {
        // Does nothing before loadIfReady has started the page, while the list is not yet flagged
        // for refresh, or before the adapter exists.
        if (!started || !needsRefresh || adapter == null) {
            return;
        }
        // A NEARBY list without permission never reaches the server. It shows the dialog once,
        // stops the spinner, empties the rows and shows the empty view, whose button then leads to
        // settings. This branch runs even while refreshing is set.
        if (!locationGranted && param.momentLimitSelector == EnumMomentLimitSelector.NEARBY) {
            if (!locationDialogShown && locationDialog != null) {
                locationDialog.show();
                locationDialogShown = true;
            }
            swipeRefreshLayout.setRefreshing(false);
            adapter.getData().clear();
            adapter.setEmptyView(createEmptyView());
            return;
        }
        if (refreshing) return;

        // Stops playback before the rows are replaced, so no listener is left pointing at a row
        // that is about to be gone.
        if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isPlaying()) {
            AppApplicationLike.playAudioUtil.stop();
        }
        refreshing = true;
        // Resets every paging and marker counter, so that requestMoments treats the next response
        // as a fresh first page and processMoments counts from -1 again.
        nextPageOffset = 0;
        nextPageTime = 0;
        loadedCount = -1;
        foundPrevious = false;
        // The old first row is remembered only when includeTopAds was true before this refresh.
        // The flag is then reset for the following refresh: false for NEARBY, true for all other
        // lists. A MOMENT_POST broadcast clears the flag beforehand, so a refresh after posting
        // inserts no marker rows.
        if (includeTopAds) {
            previousFirstMoment = firstMoment;
        } else {
            previousFirstMoment = null;
        }
        if (param.momentLimitSelector == EnumMomentLimitSelector.NEARBY) {
            includeTopAds = false;
        } else {
            includeTopAds = true;
        }
        // For the MINE_COTERIE list, the recommended coteries are fetched once and cached; the
        // list loads after that call whether it succeeds or fails. The cache is kept until an
        // UPDATE_ON_GROUP broadcast clears it.
        if (param.momentLimitSelector == EnumMomentLimitSelector.MINE_COTERIE && recommendCoteries == null) {
            MomentComponent.getMomentController();
            ApiCallback<RecommendCoterieResult> callback = new ApiCallback<RecommendCoterieResult>() {
                @Override
                public void onSuccess2(RecommendCoterieResult result) {
                    recommendCoteries = result;
                    loadMoments();
                }

                @Override
                public void onError(ApiResponse error) {
                    loadMoments();
                }
            };
            BaseTokenParam tokenParam = new BaseTokenParam();
            MomentComponent.getMomentManager();
            MomentComponent.getMomentManager().getRecommendCoteries(tokenParam, callback);
        } else {
            loadMoments();
        }

        // Sent each time a refresh gets past the guards, whether the list then loads straight away
        // or after the coterie fetch.
        LocalBroadcastHelper.sendAction(Constants.BroadcastActions.CLEAN_MOMENT);
    }

    /**
     * True only when the adapter exists and holds at least one row. Every broadcast and player
     * handler checks this before it indexes into the data.
     */
    private boolean hasMoments() {
        return adapter != null && adapter.getData() != null && !adapter.getData().isEmpty();
    }

    /**
     * Only stores the key. The next refresh or page request uses it; no reload is started from
     * here.
     */
    public final void setUserFilter(SelectData filter) {
        userFilterKey = filter.key;
    }

    /**
     * Finds the first row whose id is the player's current source. On PLAYING it redraws the row
     * that was playing before and records the new index. If the moment was started by a tap in
     * this list, has a fire-flagged voice and belongs to someone else, it reports the fire to the
     * server. The current row is redrawn for every status.
     */
    AudioPlayer.PlayStatusListener playStatusListener = new AudioPlayer.PlayStatusListener() {
        @Override
        public void onPlayStatusChange(EnumPlayStatus status) {
            if (!hasMoments()) return;
            int index = -1;
            for (int i = 0; i < adapter.getData().size(); i++) {
                SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(i));
                if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                    index = i;
                    break;
                }
            }

            switch (status) {
                case PLAYING:
                    if (playingIndex >= 0 && playingIndex != index && playingIndex < adapter.getItemCount()) {
                        adapter.notifyItemChanged(playingIndex);
                    }
                    playingIndex = index;
                    // playingMoment is set only by the audio tap in onItemChildClick, so comment
                    // voices and playback started elsewhere never reach firePicture.
                    if (playingMoment != null && playingMoment.voices.get(0).fire && !playingMoment.owner) {
                        final SMomentItemVO firedMoment = playingMoment;
                        MomentComponent.getMomentController().firePicture(0, firedMoment.id,
                                new ApiCallback<CommonResult>() {
                                    @Override
                                    public void onSuccess2(CommonResult result) {
                                        super.onSuccess2(result);
                                        firedMoment.voices.get(0).fired = true;
                                        // Clears playingMoment only if it still holds the same
                                        // moment, so the reply to an earlier fire cannot clear a
                                        // moment tapped since.
                                        if (playingMoment == firedMoment) playingMoment = null;
                                    }
                                });
                    }
                    break;
                default:
                    break;
            }

            if (index >= 0 && index < adapter.getItemCount()) {
                adapter.notifyItemChanged(index);
            }
        }
    };

    /**
     * Same row lookup and redraw as playStatusListener, without the fire call. setAudioViews adds
     * this listener for comment voices.
     */
    AudioPlayer.PlayStatusListener playProgressListener = new AudioPlayer.PlayStatusListener() {
        @Override
        public void onPlayStatusChange(EnumPlayStatus status) {
            if (!hasMoments()) {
                return;
            }
            int index = -1;
            for (int i = 0; i < adapter.getData().size(); i++) {
                SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(i));
                if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                    index = i;
                    break;
                }
            }

            switch (status) {
                case PLAYING:
                    if (playingIndex >= 0 && playingIndex != index && playingIndex < adapter.getItemCount()) {
                        adapter.notifyItemChanged(playingIndex);
                    }
                    playingIndex = index;
                    break;
                default:
                    break;
            }

            if (index >= 0 && index < adapter.getItemCount()) {
                adapter.notifyItemChanged(index);
            }
        }
    };

    /**
     * Row that onPlayStarting last redrew. onPlayStopped redraws it too, so a row whose playback
     * ended is redrawn even after the source has moved on.
     */
    private int lastPlayingIndex = -1;

    /**
     * Receives the PLAYING/other split from PlayListener. On start it redraws the row that now
     * matches the player's source and remembers it. On stop it redraws both that remembered row
     * and the currently matching one.
     */
    PlayListener playAudioListener = new PlayListener() {
        @Override
        public void onPlayStarting() {
            if (!hasMoments()) {
                return;
            }
            int playingIndex = -1;
            for (int i = 0; i < adapter.getData().size(); i++) {
                SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(i));
                if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                    playingIndex = i;
                    break;
                }
            }

            if (playingIndex >= 0 && playingIndex < adapter.getItemCount()) {
                adapter.notifyItemChanged(playingIndex);
            }
            lastPlayingIndex = playingIndex;
        }

        @Override
        public void onPlayStopped() {
            if (!hasMoments()) {
                return;
            }
            int playingIndex = -1;
            for (int i = 0; i < adapter.getData().size(); i++) {
                SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(i));
                if (AppApplicationLike.playAudioUtil.isUrlSource(item.id)) {
                    playingIndex = i;
                    break;
                }
            }

            // The qualified name reads the outer playingIndex field that the other listeners keep,
            // because the local of the same name hides it.
            if (lastPlayingIndex != -1 && MomentListFragment.this.playingIndex != playingIndex && lastPlayingIndex < adapter.getItemCount()) {
                adapter.notifyItemChanged(lastPlayingIndex);
            }

            if (playingIndex >= 0 && playingIndex < adapter.getItemCount()) {
                adapter.notifyItemChanged(playingIndex);
            }
        }
    };
    /**
     * Starts at -1 on each refresh. processMoments adds each page's size, or i + 1 on the page
     * where the previous first row turns up, so it ends as the index of that row in the whole
     * list.
     */
    private int loadedCount = -1;
    /**
     * Becomes true once the previous first row has been met. After that, later pages no longer add
     * their size to loadedCount.
     */
    private boolean foundPrevious = false;
    /**
     * Read and rewritten by onRefresh (see there). MOMENT_POST clears it.
     */
    private boolean includeTopAds = true;

    protected void loadMoments() {
        // A non-zero offset, including -1, counts as a load-more request.
        requestMoments(nextPageOffset != 0);
    }

    /**
     * Requests a page; lists with their own source (the user's own moments, another user's)
     * override this, reload and buildEmptyView.
     */
    protected void requestMoments(boolean isLoadMore) {
        // Only a first-page load scrolls to the top and shows the swipe spinner; load-more pages
        // use the adapter's footer instead.
        if (swipeRefreshLayout != null && nextPageOffset == 0) {
            recyclerView.scrollToPosition(0);
            swipeRefreshLayout.setRefreshing(true);
        }

        // a topic's list (listType 3) carries its topic as momentTabVO, not as coterie; a tab of the square (推荐, 最新,
        // 热赞, 附近) asks by its tab's name, which getMomentList reads (tab_nearby sends the place)
        String groupId = param.coterie != null ? param.coterie.id
                : param.momentTabVO == null ? ""
                : listType == 3 ? (param.momentTabVO.id != null ? param.momentTabVO.id : "")
                : param.momentTabVO.name != null ? param.momentTabVO.name : "";
        // The radius goes out in metres as a long, so the default 80 km is sent as 80000.
        MomentComponent.getMomentController().getMomentList(groupId, param.momentAreaSelector,
                userFilterKey, provinceFilter, nextPageTime, rangeKm * 1000L, new ApiCallback<MomentListResult>() {
                    @Override
                    public void onSuccess2(MomentListResult result) {
                        // If the offset became -1 while this request was in flight (a deleted row
                        // sets it so), the response is dropped and paging is ended.
                        if (MomentListFragment.this.nextPageOffset == -1) {
                            MomentListFragment.this.onNoMoreData();
                        } else if (result != null) {
                            MomentListFragment.this.nextPageTime = result.time;
                            if (MomentListFragment.this.nextPageOffset == 0) {
                                // A first page replaces all rows, after processMoments has
                                // inserted any marker rows.
                                adapter.setNewData(processMoments(result.moments));
                            } else {
                                if (result.moments != null) {
                                    // Drops moments already in the list (matched with
                                    // SMomentItemVO.equals), so pages that overlap are not shown
                                    // twice. If nothing new remains, the list is treated as
                                    // finished, and the server's offset for this page is not
                                    // stored.
                                    result.moments.removeAll(adapter.getData());
                                }
                                if (result.moments != null && result.moments.isEmpty()) {
                                    nextPageOffset = -1;
                                    MomentListFragment.this.onNoMoreData();
                                    return;
                                } else if (result.moments != null) {
                                    adapter.addData((Collection) processMoments(result.moments));
                                }
                            }
                            // The server's offset becomes the cursor; -1 ends paging, and any
                            // other value re-enables the load-more footer.
                            MomentListFragment.this.nextPageOffset = result.nextPageOffset;
                            if (MomentListFragment.this.nextPageOffset == -1) {
                                MomentListFragment.this.onNoMoreData();
                            } else {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // A success with a null body counts as a failed page, so the footer
                            // offers to retry.
                            adapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        super.onError(error);
                        adapter.loadMoreFail();
                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and error. It clears the overlap guard and the
                        // spinner, and shows the empty view when no rows are left.
                        refreshing = false;
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (adapter.getData().isEmpty()) {
                            adapter.setEmptyView(createEmptyView());
                        } else if (nextPageOffset == 0) {
                            recyclerView.scrollToPosition(0);
                        }
                        // Each finished load replaces the timer, so at most one relabel interval
                        // runs however many pages load.
                        if (timerDisposable != null) timerDisposable.dispose();
                        // refreshes the relative release time shown on each moment
                        Observable.interval(60L, TimeUnit.SECONDS)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        timerDisposable = (Disposable) o;
                                    }
                                })
                                .subscribe(new Consumer<Object>() {
                                    @Override
                                    public void accept(Object o) throws Exception {
                                        if (timerDisposable.isDisposed() || adapter == null) {
                                            return;
                                        }
                                        for (int i = 0; i < adapter.getData().size(); i++) {
                                            String releaseTime;
                                            try {
                                                SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(i));
                                                // releaseTime holds epoch milliseconds as text. A
                                                // value that will not parse is logged, and that row
                                                // keeps its label.
                                                long oldTime = Long.parseLong(((SMomentItemVO) adapter.getData().get(i)).releaseTime);
                                                long currentTimeMillis = System.currentTimeMillis();
                                                long differ = currentTimeMillis - oldTime;
                                                // Buckets for the age of a moment. Example: differ =
                                                // 9,000,000 ms (2.5 h) is not above 86,400,000 but
                                                // is above 3,600,000, so it shows 9,000,000 /
                                                // 3,600,000 = 2 hours. More than six days shows the
                                                // date. Anything from one minute in the future to
                                                // one minute old shows as just now. Further in the
                                                // future, both times are logged.
                                                if (differ > 6 * 24 * 3600 * 1000L) {
                                                    releaseTime = DateUtil.formatTime(oldTime, "yyyy-MM-dd");
                                                } else if (differ > 24 * 3600 * 1000L) {
                                                    releaseTime = String.format("%s天前", differ / (24 * 3600 * 1000));
                                                } else if (differ > 3600 * 1000L) {
                                                    releaseTime = String.format("%s小时前", differ / (3600 * 1000));
                                                } else if (differ > 60 * 1000L) {
                                                    releaseTime = String.format("%s分钟前", differ / (60 * 1000));
                                                } else if (differ >= (-60 * 1000)) {
                                                    releaseTime = "刚刚";
                                                } else {
                                                    Log.e("md", "currentTimeMillis:" + currentTimeMillis);
                                                    Log.e("md", "oldTime:" + oldTime);
                                                    releaseTime = "来自未来";
                                                }
                                                item.time = releaseTime;
                                                // The whole list is redrawn once per row inside the
                                                // loop, so a tick costs one full rebind per moment.
                                                adapter.notifyDataSetChanged();
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                Log.e("md", "mAdapter.getData().get(i).releaseTime:" + ((SMomentItemVO) adapter.getData().get(i)).releaseTime);
                                            }
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Vertical offset for feed label number index, based on 100 dp. Indexes 2 and 3 move down by
     * half of it (50 dp), indexes 4 and 5 stay put, and every other index, including 0 and 1,
     * moves up by 50 dp.
     */
    private static int getArrowOffset(int index) {
        int width = AndroidUtils.dp2px(100.0F);
        int offset = 0;
        switch (index) {
            case 2:
            case 3:
                offset = width / 2;
                break;
            case 4:
            case 5:
                break;
            default:
                offset = 0 - width / 2;
                break;
        }
        return offset;
    }

    /**
     * Moves the offset away from zero by half the label's measured text width. Example: offset
     * -150 px with text 80 px wide gives -190 px. A zero offset counts as positive.
     */
    private static int getTextOffset(TextView textView, int offset) {
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();
        int textWidth = (int) paint.measureText(text);
        if (offset < 0) {
            return offset - textWidth / 2;
        }
        return offset + textWidth / 2;
    }

    /**
     * The refresh still passes through onRefresh's guards, so a page that has not started, or that
     * is already refreshing, only scrolls.
     */
    public final void scrollToTopAndRefresh() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        onRefresh();
    }

    @Override
    protected final String[] getReceiverActions() {
        return new String[]{Constants.BroadcastActions.MOMENT_POST,
                Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST,
                Constants.BroadcastActions.MOMENT_REFRESH,
                Constants.BroadcastActions.MOMENT_PHOTO_FIRE,
                Constants.BroadcastActions.MOMENT_DELETE,
                Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL,
                Constants.BroadcastActions.UPDATE_MEMO_LIST,
                Constants.BroadcastActions.EDIT_MY_GROUP,
                Constants.BroadcastActions.UPDATE_USER_FILTER,
                Constants.BroadcastActions.UPDATE_ON_GROUP,
                Constants.BroadcastActions.APP_SHOW,
                Constants.BroadcastActions.APP_HIDE,
                Constants.BroadcastActions.MOMENT_VIDEO_FIRE,
                Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT,
                Constants.BroadcastActions.UPDATE_ALIAS,
                Constants.BroadcastActions.UPDATE_SHUT_UP,
                Constants.BroadcastActions.UPDATE_MOMENT};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Clearing includeTopAds before the refresh means no earlier first row is kept, so no
        // marker rows are inserted around the freshly posted moment.
        if (Constants.BroadcastActions.MOMENT_POST.equalsIgnoreCase(action)) {
            includeTopAds = false;
            onRefresh();
        } else if (Constants.BroadcastActions.MOMENT_REFRESH.equalsIgnoreCase(action) && !isLoaded) {
            onRefresh();
        } else if (Constants.BroadcastActions.MOMENT_DELETE.equalsIgnoreCase(action)) {
            onRefresh();
        } else if (Constants.BroadcastActions.MOMENT_VIDEO_FIRE.equalsIgnoreCase(action)) {
            // Replaces the matching row with the broadcast copy, matched by id. The loop does not
            // break, so the last matching row is the one replaced.
            if (intent.hasExtra(Constants.BroadcastActions.MOMENT_VIDEO_FIRE)) {
                SMomentItemVO item = (SMomentItemVO) intent.getSerializableExtra(Constants.BroadcastActions.MOMENT_VIDEO_FIRE);
                if (item == null) {
                    return;
                }
                if (hasMoments()) {
                    int index = -1;
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        if (((SMomentItemVO) adapter.getData().get(i)).id.equals(item.id)) {
                            index = i;
                        }
                    }
                    if (index >= 0) {
                        adapter.getData().set(index, item);
                        adapter.notifyItemChanged(index);
                    }
                }
            }

        } else if (Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL.equalsIgnoreCase(action) ||
                Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT.equalsIgnoreCase(action) ||
                Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST.equalsIgnoreCase(action)) {
            // The three actions share one branch. Which extra is present decides the row source,
            // checked in this order, and the first row with the same id is replaced through
            // setData.
            if (intent.hasExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST)) {
                SMomentItemVO item = (SMomentItemVO) intent.getSerializableExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_LIST);
                if (item == null) {
                    return;
                }
                if (hasMoments()) {
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        if (((SMomentItemVO) adapter.getData().get(i)).id.equals(item.id)) {
                            adapter.setData(i, item);
                            break;
                        }
                    }
                }
            } else if (intent.hasExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL)) {
                SMomentItemVO item = (SMomentItemVO) intent.getSerializableExtra(Constants.BroadcastActions.MOMENT_UPDATE_FROM_DETAIL);
                if (item == null) {
                    return;
                }
                if (hasMoments()) {
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        if (((SMomentItemVO) adapter.getData().get(i)).id.equals(item.id)) {
                            adapter.setData(i, item);
                            break;
                        }
                    }
                }
            } else if (intent.hasExtra(Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT)) {
                SMomentItemVO item = (SMomentItemVO) intent.getSerializableExtra(Constants.BroadcastActions.UPDATE_MOMENT_LIST_COMMENT);
                if (item == null) {
                    return;
                }
                if (hasMoments()) {
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        if (((SMomentItemVO) adapter.getData().get(i)).id.equals(item.id)) {
                            adapter.setData(i, item);
                            break;
                        }
                    }
                }
            }

        } else if (Constants.BroadcastActions.MOMENT_PHOTO_FIRE.equalsIgnoreCase(action)) {
            if (intent.hasExtra(Constants.BroadcastActions.MOMENT_PHOTO_FIRE)) {
                BCMomentPhotoFire fire = (BCMomentPhotoFire) intent.getSerializableExtra(Constants.BroadcastActions.MOMENT_PHOTO_FIRE);
                if (fire == null) {
                    return;
                }
                if (hasMoments()) {
                    int index = -1;
                    // index is raised before firePic is tried, so it ends on the row that accepted
                    // the fire. If no row accepts it, index ends on the last row, and that row is
                    // redrawn.
                    for (MomentListDataInterface data : adapter.getData()) {
                        SMomentItemVO item = (SMomentItemVO) data;
                        index++;
                        if (item.firePic(fire)) {
                            break;
                        }
                    }
                    if (index >= 0) {
                        final int finalIndex = index;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyItemChanged(finalIndex);
                            }
                        });

                    }
                }
            }

        } else if (Constants.BroadcastActions.UPDATE_MEMO_LIST.equalsIgnoreCase(action)) {
            adapter.notifyDataSetChanged();
        } else if (Constants.BroadcastActions.EDIT_MY_GROUP.equalsIgnoreCase(action)) {
            // Only lists opened from a group check the membership again. This needs param.coterie
            // to be set; the answer is stored in param.isOnGroup without redrawing.
            if (param.fromGroup) {
                MomentComponent.getMomentController();
                MomentComponent.getMomentController().checkCoterieIsIn(param.coterie.id, new ApiCallback<GetCoterieIsInResult>() {

                    @Override
                    public void onSuccess2(GetCoterieIsInResult result) {
                        super.onSuccess2(result);
                        param.isOnGroup = result.result;
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        super.onError(error);
                        ToastUtils.showShort(error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingHelper.getInstance().dismiss(getActivity());
                    }
                });
            }
        } else if (Constants.BroadcastActions.UPDATE_USER_FILTER.equalsIgnoreCase(action)) {
            SelectData filterData = (SelectData) intent.getSerializableExtra(Constants.BroadcastActions.UPDATE_USER_FILTER);
            // The extra is cast and read without a null check, so this broadcast must always carry
            // a SelectData.
            userFilterKey = filterData.key;
            this.onRefresh();
        } else if (Constants.BroadcastActions.UPDATE_ON_GROUP.equalsIgnoreCase(action)) {
            if (intent.hasExtra(Constants.BroadcastActions.UPDATE_ON_GROUP)) {
                // When the extra is missing, the current membership is kept. Dropping the cached
                // recommendations makes the next MINE_COTERIE refresh fetch them again.
                param.isOnGroup = intent.getBooleanExtra(Constants.BroadcastActions.UPDATE_ON_GROUP, param.isOnGroup);
            }
            recommendCoteries = null;
            this.onRefresh();
        } else if (Constants.BroadcastActions.APP_SHOW.equalsIgnoreCase(action)) {
            // APP_SHOW and APP_HIDE resume and pause the shared player, only if it is in the
            // matching state.
            if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isPaused()) {
                AppApplicationLike.playAudioUtil.resume();
            }
        } else if (Constants.BroadcastActions.APP_HIDE.equalsIgnoreCase(action)) {
            if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isPlaying()) {
                AppApplicationLike.playAudioUtil.pause();
            }
        } else if (Constants.BroadcastActions.UPDATE_ALIAS.equalsIgnoreCase(action)) {
            // a page not started yet (no adapter) has nothing to reload
            if (started && intent.hasExtra(Constants.BroadcastActions.UPDATE_ALIAS)) {
                // The reload uses the current nextPageOffset, so past the first page it asks for
                // the next page instead of reloading the first. The row named in the extra is then
                // replaced by id.
                loadMoments();
                SMomentItemVO item = (SMomentItemVO) intent.getSerializableExtra(Constants.BroadcastActions.UPDATE_ALIAS);
                if (item == null) {
                    return;
                }
                if (hasMoments()) {
                    for (int i = 0; i < adapter.getData().size(); i++) {
                        if (((SMomentItemVO) adapter.getData().get(i)).id.equals(item.id)) {
                            adapter.setData(i, item);
                            break;
                        }
                    }
                }
            }

        } else if (Constants.BroadcastActions.UPDATE_SHUT_UP.equalsIgnoreCase(action)) {
            // a page not started yet (no adapter) has nothing to reload
            if (started && intent.hasExtra(Constants.BroadcastActions.UPDATE_SHUT_UP)) {
                loadMoments();
                // This local hides the param field for the rest of the branch.
                PutMomentCommentShutup2Param param = (PutMomentCommentShutup2Param) intent.getSerializableExtra(Constants.BroadcastActions.UPDATE_SHUT_UP);
                if (param == null) {
                    return;
                }
                if (hasMoments()) {
                    for (int index = 0; index < adapter.getData().size(); index++) {
                        SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(index));
                        if (item.comments != null) {
                            for (int i = 0; i < item.comments.size(); i++) {
                                // With no user id, only alias commenters are matched, by shown
                                // name. Otherwise only real users are matched, by id as text. Only
                                // the first matching comment in each moment is updated, though
                                // every moment is searched.
                                if (param.getUserId() == null && item.comments.get(i).user.isAlias()) {
                                    if (item.comments.get(i).user.getShowName().equals(param.getAlias())) {
                                        item.comments.get(i).shutup = param.getShutup();
                                        adapter.notifyItemChanged(index);
                                        break;
                                    }
                                } else {
                                    if (!item.comments.get(i).user.isAlias() && String.valueOf(item.comments.get(i).user.id).equals(param.getUserId())) {
                                        item.comments.get(i).shutup = param.getShutup();
                                        adapter.notifyItemChanged(index);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else if (Constants.BroadcastActions.UPDATE_MOMENT.equalsIgnoreCase(action)) {
            // a vote shown or cast (MomentHelper.sendMomentUpdate): the row takes its new vote
            MomentHelper.INSTANCE.handleMomentUpdate(action, intent, adapter);
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    /**
     * Hooks that subclasses override for their own data source and empty view. Here they fall back
     * to the shared refresh and empty-view logic.
     */
    protected void reload() {
        onRefresh();
    }

    protected View buildEmptyView() {
        return createEmptyView();
    }

    private RecyclerView.OnScrollListener scrollListener;

    /**
     * A scroll listener of the host page (the square tab), added to the list once it exists.
     */
    public final void setOnScroolListener(RecyclerView.OnScrollListener listener) {
        // The listener is attached in initView, so it must be set before the view is built.
        this.scrollListener = listener;
    }

    protected final void setParam(MomentListFragmentParam param) {
        this.param = param;
    }

    protected final void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Picks the empty layout in this order: the HOT area first, then MINE_COTERIE with no coterie
     * joined, then square lists (not from a group and no coterie id), and finally the group
     * layout. On the square, NEARBY offers settings or the world tab depending on locationGranted;
     * other tabs offer posting. If none of the inflations match, this returns null.
     */
    protected View createEmptyView() {
        View v = null;
        if (param.momentAreaSelector == EnumMomentAreaSelector.HOT) {
            v = LayoutInflater.from(this.getActivity()).inflate(
                    R.layout.emtpy_moment_hot, recyclerView, false);
        } else if (param.momentLimitSelector == EnumMomentLimitSelector.MINE_COTERIE && !param.hasCoterie) {
            v = LayoutInflater.from(this.getActivity()).inflate(
                    R.layout.emtpy_my_group, recyclerView, false);
            View btnStart = v.findViewById(R.id.btn_start);
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MomentComponent.getMomentFlow();
                    MoreGroupActivity.start(getActivity());
                }
            });
        } else {
            if (!param.fromGroup && (param.coterie == null || param.coterie.id == null)) {
                if (param.momentLimitSelector == EnumMomentLimitSelector.NEARBY) {
                    v = LayoutInflater.from(this.getActivity()).inflate(
                            R.layout.emtpy_moment_index, recyclerView, false);
                    ((ImageView) v.findViewById(R.id.iv_emtpy_moment_list)).setImageResource(R.drawable.img_locationsetting);
                    TextView tips = (TextView) v.findViewById(R.id.tv_emtpy_moment_list_tips);
                    Button actionBtn = (Button) v.findViewById(R.id.btn_start);

                    if (locationGranted) {
                        tips.setText("世界那么大，去别的地方看看");
                        actionBtn.setText("走起");
                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                openWorldTab();
                            }
                        });
                    } else {
                        tips.setText("点击开启位置权限，即可发现你身边的显摆");
                        actionBtn.setText("去设置");
                        actionBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MainTabActivity.needRequestPermission = true;
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        });
                    }

                } else {
                    v = LayoutInflater.from(this.getActivity()).inflate(
                            R.layout.emtpy_moment_index, recyclerView, false);
                    v.findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            postMoment();
                        }
                    });
                }
            } else {
                v = LayoutInflater.from(this.getActivity()).inflate(
                        R.layout.emtpy_moment_index, recyclerView, false);
                TextView tips = (TextView) v.findViewById(R.id.tv_emtpy_moment_list_tips);
                Button actionBtn = (Button) v.findViewById(R.id.btn_start);
                tips.setText("这个圈子还没有人发过显摆");
                actionBtn.setText("抢先装逼");

                actionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        postMoment();
                    }
                });
            }
        }

        return v;
    }

    /**
     * For NEARBY lists, a row of item type 234 is put at the end; onItemClick opens the world tab
     * for that type. remove() depends on SMomentItemVO.equals matching a new instance, so repeated
     * calls leave one such row. loadMoreEnd(true) then hides the adapter's end-of-list view.
     */
    private void onNoMoreData() {
        if (param.momentLimitSelector == EnumMomentLimitSelector.NEARBY) {
            if (hasMoments() && !adapter.getData().isEmpty()) {
                // footer item that leads to the world tab
                SMomentItemVO footer = new SMomentItemVO(234);
                adapter.getData().remove(footer);
                adapter.notifyDataSetChanged();
                adapter.addData(footer);
            }
            adapter.loadMoreEnd(true);
            return;
        }
        adapter.loadMoreEnd();
    }

    private void postMoment() {
        // Starts the post flow with no pictures, bound to the list's coterie (null on the square).
        MomentComponent.getMomentFlow().checkPostPermission(getActivity(), param.coterie, new ArrayList<MomentPic>(), false);
    }

    @Override
    public final void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // The cast runs before the type checks. Type 233 removes the moment's id from the JSON
        // string list saved under SP_MOMENT_LIST_FOLD and redraws the row. Type 234 opens the
        // world tab. Any other type besides 0 is ignored, and type 0 opens the detail.
        SMomentItemVO item = (SMomentItemVO) baseQuickAdapter.getData().get(position);
        if (baseQuickAdapter.getItemViewType(position) == 233) {
            String listFold = (String) SpUtil.get(Constants.SPKeys.SP_MOMENT_LIST_FOLD, new Gson().toJson(new ArrayList<String>()));
            ArrayList<String> arrayList = new Gson().fromJson(listFold, new TypeToken<ArrayList<String>>() {
            }.getType());
            arrayList.remove(item.id);
            listFold = new Gson().toJson(arrayList);
            SpUtil.put(Constants.SPKeys.SP_MOMENT_LIST_FOLD, listFold);
            baseQuickAdapter.notifyItemChanged(position);
            return;
        } else if (baseQuickAdapter.getItemViewType(position) == 234) {
            openWorldTab();
            return;
        } else {
            if (baseQuickAdapter.getItemViewType(position) != 0 && baseQuickAdapter.getItemViewType(position) != 233) {
                return;
            }
        }
        MomentComponent.getMomentFlow();
        MomentDetailActivity.start(getActivity(), item.id, adapter.coterieEnabled, param.momentLimitSelector == EnumMomentLimitSelector.NEARBY);
    }

    @Override
    public final void onItemChildClick(final BaseQuickAdapter baseQuickAdapter, View view, final int position) {
        final MomentListAdapter momentAdapter = (MomentListAdapter) baseQuickAdapter;
        final SMomentItemVO item = (SMomentItemVO) baseQuickAdapter.getData().get(position);
        // Recorded for every child view, even ones this switch ignores.
        selectedMomentId = item.id;
        switch (view.getId()) {
            case R.id.frame_moment_video: {
                // A fire-flagged video from someone else needs a certified viewer; others get the
                // verification hint. A video that is already fired does not open at all.
                if (item.video.fire && !currentUser.isCerted() && !item.owner) {
                    FragmentActivity activity = getActivity();
                    currentUser.isFemale();
                    IdentityDialogs.showVerifyHint(activity);
                    return;
                }
                if (item.video.fired) {
                    return;
                }
                Log.d("md", "item.video.fire:" + item.video.fire);
                Log.d("md", "myUserVO.isCerted():" + currentUser.isCerted());
                Log.d("md", "item.owner:" + item.owner);
                MomentComponent.getMomentFlow().openVideoPlayer(getActivity(), item);
            }
            break;
            case R.id.ib_moment_list_more:
                // The four callbacks are handed to MomentHelper's menu, which runs whichever one
                // matches the choice. Each replacing callback checks that position is still inside
                // the list before writing, since rows can be removed while the request runs.
                ApiCallback<MomentDetailItem> handComment = new ApiCallback<MomentDetailItem>() {
                    @Override
                    public void onSuccess2(MomentDetailItem result) {
                        super.onSuccess2(result);
                        if (momentAdapter.getData().size() > position) {
                            momentAdapter.getData().set(position, result);
                            momentAdapter.notifyItemChanged(position);
                        }
                        if (result.commentClosed) {
                            ToastUtils.showShort("已关闭评论");
                        } else {
                            ToastUtils.showShort("已开放评论");
                        }
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        super.onError(error);
                        ToastUtils.showShort(error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingHelper.getInstance().dismiss(getActivity());
                    }
                };
                ApiCallback<MomentDetailItem> handPrivate = new ApiCallback<MomentDetailItem>() {
                    @Override
                    public void onSuccess2(MomentDetailItem result) {
                        super.onSuccess2(result);
                        // item is the row from before the change, so its myPrivate value describes
                        // the old state and picks the toast for the new one.
                        if (item.myPrivate) {
                            ToastUtils.showShort("已公开这条显摆");
                        } else {
                            ToastUtils.showShort("已设为私密");
                        }
                        if (momentAdapter.getData().size() > position) {
                            momentAdapter.getData().set(position, result);
                            momentAdapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        super.onError(error);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingHelper.getInstance().dismiss(getActivity());
                    }
                };
                ApiCallback<Object> handDelete = new ApiCallback<Object>() {
                    @Override
                    public void onSuccess2(Object result) {
                        super.onSuccess2(result);
                        // Removing the last row clears the list. Otherwise the later rows are
                        // rebound, because their click handlers capture positions that have just
                        // shifted down by one.
                        if (adapter.getData().size() <= 1) {
                            adapter.getData().clear();
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.getData().remove(position);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, adapter.getData().size() - position);
                        }
                        // Paging is ended after a delete. If the list is now empty, loadMoments
                        // runs with offset -1, the response goes straight to onNoMoreData, and
                        // onFinish shows the empty view.
                        if (nextPageOffset != -1) {
                            nextPageOffset = -1;
                        }
                        if (adapter.getData().size() == 0) {
                            MomentListFragment.this.loadMoments();
                        }
                    }

                    @Override
                    public void onError(ApiResponse error) {
                        super.onError(error);
                        ToastUtils.showShort(error.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        LoadingHelper.getInstance().dismiss(getActivity());
                    }
                };
                Consumer<Object> handDismiss = new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        baseQuickAdapter.notifyItemChanged(position);
                    }
                };
                // 禁止马甲评论 / 允许马甲评论: the row keeps the new state (no comment toast)
                ApiCallback<MomentDetailItem> handAlias = new ApiCallback<MomentDetailItem>() {
                    @Override
                    public void onSuccess2(MomentDetailItem result) {
                        super.onSuccess2(result);
                        if (momentAdapter.getData().size() > position) {
                            momentAdapter.getData().set(position, result);
                            momentAdapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        LoadingHelper.getInstance().dismiss(getActivity());
                    }
                };
                MomentHelper.INSTANCE.showMomentMenu(getActivity(), false, item, handComment, handAlias, handPrivate, handDelete);
                return;
            case R.id.iv_moment_alias:
            case R.id.iv_moment_avatar:
            case R.id.iv_moment_user_gender:
            case R.id.tv_moment_user_summary:
            case R.id.tv_moment_user_name:
                // Official moments, the viewer's own moments and alias posters never open a
                // profile. The click is recorded for analytics only after the official check.
                if (item.official) {
                    ToastUtils.showShort("这是一条官方显摆");
                    return;
                }

                if (currentUser.isFemale()) {
                    AnalyticsEvents.trackEvent(getActivity(), AnalyticsEvents.SHOW_LADY_CLICK);
                } else {
                    AnalyticsEvents.trackEvent(getActivity(), AnalyticsEvents.SHOW_MAN_CLICK);
                }

                if (item.owner) {
                    ToastUtils.showShort("这是您本尊");
                    return;
                }
                if (item.user.isAlias()) {
                    ToastUtils.showShort("这是一个匿名马甲");
                    return;
                }
                MomentComponent.getMomentFlow();
                MomentNavigator.openUserProfile(this.getActivity(), item.user, currentUser);
                return;
            case R.id.ll_moment_list_comments_more:
                MomentComponent.getMomentFlow();
                MomentDetailActivity.start(getActivity(), item.id, adapter.coterieEnabled, param.momentLimitSelector == EnumMomentLimitSelector.NEARBY);
                return;
            case R.id.iv_moment_list_look_permission:
            case R.id.ll_moment_list_look_permission:
                MomentComponent.getMomentFlow();
                MomentNavigator.openLookPermissions(getActivity(), item.id);
                return;
            case R.id.ll_moment_list_group:
            case R.id.tv_moment_list_group:
                MomentComponent.getMomentFlow();
                GroupMomentActivity.start(getActivity(), item.coterieVO);
                return;
            case R.id.ll_moment_list_private:
                ToastUtils.showShort("这条显摆只有你自己可见");
                return;
            case R.id.ll_moment_post_audio_audio: {
                if (item.voices.get(0).fire && !currentUser.isCerted() && !item.owner) {
                    FragmentActivity activity = getActivity();
                    currentUser.isFemale();
                    IdentityDialogs.showVerifyHint(activity);
                    return;
                }

                ImageView audioIcon = (ImageView) view.findViewById(R.id.iv_moment_post_audio_audio);
                View audioProgress = view.findViewById(R.id.progress_moment_post_audio_audio);

                // A second tap on the row that is playing stops it. While the player is still
                // preparing, the tap falls through and starts playback again.
                if (AppApplicationLike.playAudioUtil.isPlaying() && AppApplicationLike.playAudioUtil.isUrlSource(item.id) &&
                        !AppApplicationLike.playAudioUtil.isPreparing()) {
                    AppApplicationLike.playAudioUtil.stop();
                    return;
                }

                // A voice that is already fired will not play again.
                if (item.voices.get(0).fired) {
                    return;
                }

                // playingMoment lets playStatusListener send the fire report for this moment once
                // it starts playing.
                playingMoment = item;
                this.audioIcon = audioIcon;
                audioProgressView = audioProgress;
                AppApplicationLike.playAudioUtil.addStatusListener(playAudioListener);
                AppApplicationLike.playAudioUtil.addStatusListener(playStatusListener);

                // Tagging the source with the moment id is what lets every listener find this row
                // through isUrlSource.
                AppApplicationLike.playAudioUtil.setUrlSource(item.id, null);
                AppApplicationLike.playAudioUtil.play(item.voices.get(0).url);
            }
            return;
            case R.id.moment_goto_more: {
                Intent i = new Intent(Constants.BroadcastActions.MOMENT_TAB_JUMP);
                i.putExtra(Constants.BroadcastActions.MOMENT_TAB_JUMP, EnumMomentMainTab.MORE.getValue());
                LocalBroadcastHelper.sendIntent(i);
            }
            return;
            case R.id.rl_moment_list_comments:
                // Closed comments do nothing. An OPEN status opens the detail page; any other
                // status opens the comment screen, passing the status and whether the viewer has a
                // named alias on this moment.
                if (!item.commentClosed) {
                    if (item.getCommentStatus() == EnumMomentCommentStatus.OPEN) {
                        MomentComponent.getMomentFlow();
                        MomentDetailActivity.start(getActivity(), selectedMomentId, adapter.coterieEnabled, param.momentLimitSelector == EnumMomentLimitSelector.NEARBY);
                        return;
                    }
                    MomentComponent.getMomentFlow().openCommentScreen(getActivity(), new MomentCommentActivityParam(selectedMomentId, item.owner, EnumMomentCommentStatus.getEnum(item.commentStatus), item.myAlias != null && !TextUtils.isEmpty(item.myAlias.name)));
                    return;
                }
                break;
            case R.id.rl_moment_list_like:
                // The like is shown at once. The count goes up by one, or down but never below 0.
                // The server reply is not used, so the row keeps the local state either way.
                view.setSelected(!view.isSelected());
                item.praised = view.isSelected();
                if (view.isSelected()) {
                    item.praiseCount++;
                } else {
                    if (item.praiseCount > 1) {
                        item.praiseCount--;
                    } else {
                        item.praiseCount = 0;
                    }
                }
                momentAdapter.notifyItemChanged(position);

                String momentId = item.id;
                boolean praised = item.praised;
                MomentComponent.getMomentController();
                MomentComponent.getMomentController().praiseMoment(momentId, praised, new ApiCallback<Object>() {
                    @Override
                    public void onSuccess2(Object result) {
                    }
                });
                return;
            // This id comes from the chat module's R class, not the app's.
            case com.obvatra.nim.R.id.cl_team_chat:
                NimComponents.getNimFlow().openTeamDetail(getActivity(), item.shareTeam.getTeamId());
                return;
            // 点击投票 shows the vote bar, the place opens its map, the words open the detail and the badge the profile
            case R.id.tv_vote_show:
            case R.id.tv_moment_location:
            case R.id.expandable_text:
            case R.id.iv_moment_authenticate:
                MomentHelper.INSTANCE.handleMomentClick(getActivity(), momentAdapter.showAlias, currentUser.isFemale(), item, view, false, true);
                return;
            default:
                break;
        }
    }

    @Override
    public final void onCommentClick(final int position, final SMomentItemVO item, final SMomentCommentItemVO comment) {
        selectedMomentId = comment.momentId;
        // _isOwner is worked out again on every click and read by the menu callbacks below.
        comment._isOwner = comment.user.isSelf(currentUser.id);

        switch (comment.getCommentType()) {
            case WORDS:
                // The menu is shown only to the moment's owner. For someone else's comment it
                // reads reply, delete, shut-up toggle, complain, cancel (indexes 0 to 4). For the
                // owner's own comment it reads delete, cancel. invoke turns the index back into a
                // label with the same layout, then acts on the label.
                if (item.owner) {
                    ArrayList<String> list = new ArrayList<>();
                    if (!comment._isOwner) {
                        list.add("回复评论");
                    }
                    list.add("删除评论");
                    if (!comment._isOwner) {
                        String gender;
                        if (comment.user.isFemale()) {
                            gender = "她";
                        } else {
                            gender = "他";
                        }
                        list.add(comment.shutup ? String.format("取消%s的评论限制", gender) : String.format("禁止%s评论", gender));
                        list.add("投诉");
                    }
                    list.add("取消");
                    SelectListDialog.showSelectList(getActivity(), list, new SelectListDialog.IntegerCallback() {
                        @Override
                        public void invoke(int num) {
                            String result = "取消";
                            if (!comment._isOwner) {
                                if (num == 0) {
                                    result = "回复评论";
                                } else if (num == 1) {
                                    result = "删除评论";
                                } else if (num == 2) {
                                    // Both labels checked below are fixed strings, so this choice
                                    // matches them whatever gender the menu showed.
                                    result = comment.shutup ? "取消他的评论限制" : "禁止他评论";
                                } else if (num == 3) {
                                    result = "投诉";
                                }
                            } else {
                                if (num == 0) {
                                    result = "删除评论";
                                }
                            }
                            if (result.equals("回复评论")) {
                                replyComment(comment, position, item);
                            } else if (result.equals("删除评论")) {
                                deleteComment(comment.id);
                            } else if (result.equals("禁止他评论") || result.equals("取消他的评论限制")) {
                                toggleShutup(item, comment);
                            } else if (result.equals("投诉")) {
                                // Complaints go to CommentMenuConsumer with choice 3.
                                new CommentMenuConsumer(MomentListFragment.this, comment, position, item).accept(3);
                            }
                        }
                    });
                    return;
                }
                // A viewer who does not own the moment deletes their own comment after confirming,
                // and replies to anyone else's.
                if (comment._isOwner) {
                    final String commentId = comment.id;
                    DeleteDialog.show(getActivity(), new DeleteDialog.DeleteListener() {
                        @Override
                        public void onConfirm() {
                            deleteComment(commentId);
                        }
                    });
                    return;
                }
                replyComment(comment, position, item);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onCommentAudioClick(final int position, final SMomentItemVO item, final VoiceViewHolder holder, final SMomentCommentItemVO comment) {
        selectedMomentId = comment.momentId;
        // Ownership falls back to the comment's self flag when the commenter has no id.
        if (!TextUtils.isEmpty(comment.user.id)) {
            comment._isOwner = comment.user.id.equals(currentUser.id);
        } else {
            comment._isOwner = comment.user.self;
        }
        // Tapping the comment voice that is playing stops it without showing a menu.
        if (AppApplicationLike.playAudioUtil.isPlaying() && AppApplicationLike.playAudioUtil.isUrlSource(comment.id)) {
            AppApplicationLike.playAudioUtil.stop();
            return;
        }

        // Owner menu: for someone else's comment, indexes 0 to 4 are play, reply, delete, shut-up
        // toggle, complain. For the owner's own comment, 0 is play and 1 is delete. Any other
        // index maps to cancel.
        if (item.owner) {
            ArrayList<String> list = new ArrayList<>();
            list.add("播放语音");
            if (!comment._isOwner) {
                list.add("回复评论");
            }
            list.add("删除评论");
            if (!comment._isOwner) {
                list.add(comment.shutup ? "取消他的评论限制" : "禁止他评论");
                list.add("投诉");
            }
            list.add("取消");
            SelectListDialog.showSelectList(getActivity(), list, new SelectListDialog.IntegerCallback() {
                @Override
                public void invoke(int num) {
                    String result = "取消";
                    if (!comment._isOwner) {
                        if (num == 0) {
                            result = "播放语音";
                        } else if (num == 1) {
                            result = "回复评论";
                        } else if (num == 2) {
                            result = "删除评论";
                        } else if (num == 3) {
                            result = comment.shutup ? "取消他的评论限制" : "禁止他评论";
                        } else if (num == 4) {
                            result = "投诉";
                        }
                    } else {
                        if (num == 0) {
                            result = "播放语音";
                        } else if (num == 1) {
                            result = "删除评论";
                        }
                    }
                    if (result.equals("删除评论")) {
                        deleteComment(comment.id);
                    } else if (result.equals("回复评论")) {
                        replyComment(comment, position, item);
                    } else if (result.equals("播放语音")) {
                        setAudioViews(holder.imageView, holder.container);
                        AppApplicationLike.playAudioUtil.setUrlSource(comment.id, null);
                        AppApplicationLike.playAudioUtil.play(comment.voiceComment.url);
                    } else if (result.equals("禁止他评论") || result.equals("取消他的评论限制")) {
                        toggleShutup(item, comment);
                    } else if (result.equals("投诉")) {
                        new CommentMenuConsumer(MomentListFragment.this, comment, position, item).accept(3);
                    }
                }
            });
            return;
        }
        // Non-owner menu: 0 plays, 1 deletes your own comment or replies to someone else's, 2
        // cancels.
        ArrayList<String> list = new ArrayList<>();
        list.add("播放");
        if (comment._isOwner) {
            list.add("删除评论");
        } else {
            list.add("回复评论");
        }
        list.add("取消");

        SelectListDialog.showSelectList(getActivity(), list, new SelectListDialog.IntegerCallback() {
            @Override
            public void invoke(int num) {
                if (num == 0) {
                    setAudioViews(holder.imageView, holder.container);
                    AppApplicationLike.playAudioUtil.setUrlSource(comment.id, null);
                    AppApplicationLike.playAudioUtil.play(comment.voiceComment.url);
                } else if (num == 1) {
                    if (comment._isOwner) {
                        deleteComment(comment.id);
                    } else {
                        replyComment(comment, position, item);
                    }
                }
            }
        });
    }

    /**
     * A long press on a comment: its menu at the touch, as the detail offers it, handled by CommentMenu.
     */
    @Override
    public final void onCommentLongClick(View view, SMomentItemVO item, SMomentCommentItemVO comment, int x, int y) {
        // Comments flagged unfriendly get no menu. The options depend on who owns the comment and
        // the moment, and copy is offered only for text comments.
        selectedMomentId = comment.momentId;
        comment._isOwner = comment.user.isSelf(currentUser.id);
        if (comment.unfriendly) {
            return;
        }
        ArrayList<String> list = new ArrayList<>();
        if (!comment._isOwner) {
            list.add("回复评论");
        }
        if (item.owner || comment._isOwner) {
            list.add("删除评论");
        }
        if (comment.getCommentType() == EnumCommentType.WORDS) {
            list.add("复制");
        }
        if (!comment._isOwner) {
            if (item.owner) {
                String gender = comment.user.isFemale() ? "她" : "他";
                list.add(comment.shutup ? String.format("取消%s的评论限制", gender) : String.format("禁止%s评论", gender));
            }
            list.add("举报");
        }
        // The popup opens at the touch coordinates. CommentMenu gets a copy of the same labels,
        // together with the comment and the moment.
        new SelectPopup(getActivity(), list, new CommentMenu(getActivity(), this, new ArrayList<Object>(list), comment, item)).showAt(view, x, y);
    }

    @Override
    public final void onUserLoaded(BaseUserVO user) {
        // Also replaces the user that loadIfReady fetched. The adapter keeps the user it was built
        // with.
        currentUser = user;
    }

    @Override
    public final void onPraiseUserClick(UserBrief user) {
        // Tapping yourself or an alias in the likes list shows a toast instead of a profile.
        if (user.isSelf(currentUser.id)) {
            ToastUtils.showShort("这是您本尊");
            return;
        }
        if (user.isAlias()) {
            ToastUtils.showShort("这是一个匿名马甲");
            return;
        }
        MomentComponent.getMomentFlow();
        MomentNavigator.openUserProfile(this.getActivity(), user, currentUser);
    }

    protected BaseUserVO currentUser;

    @Override
    public final void onPicClick(int position, ArrayList<MomentPic> pics) {
        // A fire-flagged picture needs a certified viewer unless the viewer posted it.
        if (pics.get(position).fire && !currentUser.isCerted() && !pics.get(position)._isMyPosted) {
            FragmentActivity activity = getActivity();
            currentUser.isFemale();
            IdentityDialogs.showVerifyHint(activity);
            return;
        }
        MomentComponent.getMomentFlow().openPhotoViewer(getActivity(), pics, position);
    }

    protected final void initAdapter() {
        // Built once. It needs currentUser, so it is only called after the user has loaded in
        // loadIfReady.
        if (adapter == null) {
            adapter = new MomentListAdapter(this, currentUser);
            adapter.setOnItemClickListener(this);
            adapter.setOnItemChildClickListener(this);
            adapter.setLimitSelector(param.momentLimitSelector);
            // the adapter reads the list's param on every bind (MomentListAdapter.setParam)
            adapter.setParam(param);
        }
    }

    void replyComment(SMomentCommentItemVO comment, int position, SMomentItemVO item) {
        MomentCommentActivityParam param;
        // Replies to a reply keep the parent comment as the thread root. A top-level comment is
        // passed as both root and target. The owner flag is read from the adapter row at position,
        // so the list must not have shifted since the tap.
        if ("subReply".equals(comment.replyType) || "reply".equals(comment.replyType)) {
            param = new MomentCommentActivityParam(EnumCommentLevel.REPLY_COMMENT_COMMENT, selectedMomentId, comment.parentId, comment.id, ((SMomentItemVO) adapter.getData().get(position)).owner, comment.user, item.getCommentStatus(), item.myAlias != null && !TextUtils.isEmpty(item.myAlias.name));
        } else {
            param = new MomentCommentActivityParam(EnumCommentLevel.COMMENT_COMMENT, selectedMomentId, comment.id, comment.id, ((SMomentItemVO) adapter.getData().get(position)).owner, comment.user, item.getCommentStatus(), item.myAlias != null && !TextUtils.isEmpty(item.myAlias.name));
        }
        MomentComponent.getMomentFlow().openCommentScreen(getActivity(), param);
    }

    void deleteComment(String commentId) {
        LoadingHelper.getInstance().show(getActivity());
        MomentComponent.getMomentController();
        MomentComponent.getMomentController().deleteComment(commentId, new ApiCallback<SDeleteCommentVO>() {
            @Override
            public void onSuccess2(SDeleteCommentVO result) {
                super.onSuccess2(result);
                // Success reloads the whole list rather than patching one row; onRefresh's guards
                // still apply.
                MomentListFragment.this.onRefresh();
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
                ToastUtils.showShort(error.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingHelper.getInstance().dismiss(getActivity());
            }
        });
    }

    void toggleShutup(final SMomentItemVO item, final SMomentCommentItemVO comment) {
        final PutMomentCommentShutup2Param shutupParam = new PutMomentCommentShutup2Param(selectedMomentId);
        // Alias commenters are identified by alias, others by user id as text. The request asks
        // for the opposite of the current shut-up state.
        if (comment.user.isAlias()) {
            shutupParam.setAlias(comment.user.alias);
        } else {
            shutupParam.setUserId("" + comment.user.id);
        }
        shutupParam.setMomentId(selectedMomentId);
        shutupParam.setShutup(!comment.shutup);
        MomentComponent.getMomentController().setCommentShutup(shutupParam, new ApiCallback<CommonResult>() {
            @Override
            public void onSuccess2(CommonResult result) {
                super.onSuccess2(result);
                comment.shutup = shutupParam.getShutup();
                // The row is found again by identity, since its position may have changed while
                // the request ran. The shut-up flag changes locally only on success.
                int index = adapter.getData().indexOf(item);
                if (index >= 0) {
                    adapter.notifyItemChanged(index);
                }
            }

            @Override
            public void onError(ApiResponse error) {
                super.onError(error);
                ToastUtils.showShort(error.getMessage());
            }
        });
    }

    /**
     * Used before a comment voice plays. It adds the progress listener, where the moment tap adds
     * playStatusListener, so comment playback never triggers the fire report.
     */
    void setAudioViews(ImageView icon, View progress) {
        audioIcon = icon;
        audioProgressView = progress;
        AppApplicationLike.playAudioUtil.addStatusListener(playAudioListener);
        AppApplicationLike.playAudioUtil.addStatusListener(playProgressListener);
    }

    /**
     * Walks rows first..last and asks the server to delete each official moment not yet in
     * deletedIds. An id joins deletedIds only when its delete succeeds. An error on one row is
     * logged and the loop moves on.
     */
    void removeOfficialMoments(int first, int last, final ArrayList<String> deletedIds) {
        if (hasMoments()) {
            for (; first <= last; first++) {
                try {
                    final SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(first));
                    if (item.official && !deletedIds.contains(item.id)) {
                        MomentComponent.getMomentController();
                        String id = item.id;
                        ApiCallback<CommonResult> callback = new ApiCallback<CommonResult>() {
                            @Override
                            public void onSuccess2(CommonResult result) {
                                super.onSuccess2(result);
                                deletedIds.add(item.id);
                            }
                        };
                        MomentComponent.getMomentController().deleteOfficialMoment(id, callback);
                    }
                } catch (Exception e) {
                    BuglyLog.e("BuglyLog", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks through rows first..last for the first one that is laid out, is type 236 and carries
     * an ExtMomentFeed. If that row's view is a FrameLayout, each TextView child is placed or
     * animated, after 100 ms the first time and at once after that. The method returns after the
     * first such row, and rows that are not on screen are skipped.
     */
    void animateCoterieFeed(int first, int last) {
        if (hasMoments()) {
            for (; first <= last; first++) {
                if (recyclerView.getLayoutManager().findViewByPosition(first) != null) {
                    final FrameLayout layout = recyclerView.getLayoutManager().findViewByPosition(first) instanceof FrameLayout ? (FrameLayout) recyclerView.getLayoutManager().findViewByPosition(first) : null;
                    SMomentItemVO item = ((SMomentItemVO) adapter.getData().get(first));
                    if (item._itemType == 236 && item.extData != null && item.extData instanceof ExtMomentFeed) {
                        final ExtMomentFeed extData = (ExtMomentFeed) item.extData;
                        if (layout != null) {
                            final int offset = AndroidUtils.dp2px(70.0F);
                            int delay;
                            if (extData.showedAnim) {
                                delay = 0;
                            } else {
                                delay = 100;
                            }
                            layout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int index = 0; index < layout.getChildCount(); index++) {
                                        if (layout.getChildAt(index) instanceof TextView) {
                                            TextView label = (TextView) layout.getChildAt(index);
                                            if (extData.showedAnim) {
                                                placeFeedLabel(index, label, offset);
                                            } else {
                                                animateFeedLabel(index, label, offset);
                                            }
                                        }
                                    }
                                    // Marking the feed as shown makes later scrolls place the
                                    // labels at once instead of animating them again.
                                    extData.showedAnim = true;
                                }
                            }, delay);
                        }
                        return;
                    }
                    continue;
                }
            }
        }
    }

    /**
     * Puts the label at its final spot with no animation; animateFeedLabel uses the same end
     * values.
     */
    static void placeFeedLabel(int index, TextView label, int offset) {
        label.setAlpha(1.0F);
        label.setTranslationX(getTextOffset(label, offset));
        label.setTranslationY(getArrowOffset(index));
    }

    /**
     * Fades the label in and slides it from its own spot to the offsets, all over 300 ms. Start
     * delay by index: 0 and 5 start at once, 3 and 4 after 100 ms, and every other index (1, 2, 6,
     * …) after 200 ms.
     */
    static void animateFeedLabel(int index, TextView label, int offset) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(label, "alpha", new float[]{0.0F, 1.0F});
        alphaAnimator.setDuration(300L);
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(label, "translationX", new float[]{0.0F, getTextOffset(label, offset)});
        translationXAnimator.setDuration(300L);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(label, "translationY", new float[]{0.0F, getArrowOffset(index)});
        translationYAnimator.setDuration(300L);
        if (index != 0) {
            switch (index) {
                case 3:
                case 4:
                    set.setStartDelay(100L);
                    break;
                case 5:
                    set.setStartDelay(0L);
                    break;
                default:
                    set.setStartDelay(200L);
                    break;
            }
        } else {
            set.setStartDelay(0L);
        }
        set.play(alphaAnimator).with(translationXAnimator).with(translationYAnimator);
        set.start();
    }

    private void loadIfReady() {
        // Runs the first load once the view exists and the page is visible. started is set before
        // the user request, so a second call meanwhile does nothing.
        if (this.viewCreated && this.visibleToUser && !this.started) {
            started = true;
            updateRangeVisibility();
            UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
                @Override
                public void onSuccess(BaseUserVO user) {
                    currentUser = user;
                    // The adapter is built and attached only once the user is known, because the
                    // rows render with that user.
                    initAdapter();
                    recyclerView.setAdapter(adapter);
                    // paging as the list's other version (UserLoadCallback) wires it: a negative offset has no next page
                    adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                        @Override
                        public void onLoadMoreRequested() {
                            if (nextPageOffset >= 0) loadMoments();
                        }
                    }, recyclerView);
                    // a group's or topic's list, or a user's (listType 2), has no user filter: it is flagged to refresh here (as UserLoadCallback does)
                    if (param.fromGroup || listType == 2) needsRefresh = true;
                    // a user's list starts through its reload, which fetches the user its empty view tells of
                    if (listType == 2) reload();
                    else MomentListFragment.this.onRefresh();
                }
            });
        }
    }

    /**
     * A hidden page never clears started, so showing it again does not reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            this.visibleToUser = true;
            this.loadIfReady();
        } else {
            this.visibleToUser = false;
        }
    }

    /**
     * For lists shown without a pager (a topic, the user's own moments): marks the page visible
     * and starts the first load once the view exists.
     */
    protected final void setVisibleToUser(boolean visible) {
        this.visibleToUser = visible;
        if (visible) {
            this.loadIfReady();
        }
    }

    /**
     * Asks the tab host, through a local broadcast, to switch to the world tab.
     */
    private static void openWorldTab() {
        Intent intent = new Intent(Constants.BroadcastActions.MOMENT_TAB_JUMP);
        intent.putExtra(Constants.BroadcastActions.MOMENT_TAB_JUMP, EnumMomentMainTab.WORLD.getValue());
        LocalBroadcastHelper.sendIntent(intent);
    }

    /**
     * Only NEARBY lists are touched: the range bar shows only with location permission. Other
     * lists keep whatever visibility bindListeners left.
     */
    private void updateRangeVisibility() {
        if (param == null) return;
        if (param.momentLimitSelector == EnumMomentLimitSelector.NEARBY) {
            if (locationGranted) {
                rootView.findViewById(R.id.ll_range).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.ll_range).setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onLocationPermission(boolean granted) {
        // Any permission answer makes the list refreshable and stores the grant. A grant also
        // allows the dialog to show again after a later denial.
        needsRefresh = true;
        locationGranted = granted;
        if (granted) {
            locationDialogShown = false;
        }
        // Once started, only a NEARBY list reloads and updates its range bar. Before that, the
        // answer may be what lets loadIfReady begin.
        if (started) {
            if (param.momentLimitSelector == EnumMomentLimitSelector.NEARBY) {
                onRefresh();
                updateRangeVisibility();
            }
        } else {
            loadIfReady();
        }
    }


    /**
     * Finds the previous first row in this page and inserts marker rows in front of it. Example:
     * found at i = 6 on the first page gives loadedCount = -1 + 7 = 6. For MINE_COTERIE with
     * recommendations, a type-236 card goes in at 6 and a type-235 row at 7. If it is not found,
     * loadedCount grows by the page size. Finding it at index 0 inserts nothing.
     */
    private ArrayList processMoments(ArrayList<SMomentItemVO> moments) {
        int founditemIndexId = -1;
        for (int i = 0; i < moments.size(); i++) {
            if (previousFirstMoment != null && moments.get(i).equals(previousFirstMoment)) {
                foundPrevious = true;
                loadedCount += i + 1;
                founditemIndexId = i;
            }
        }
        if (!foundPrevious) {
            loadedCount += moments.size();
        }
        if (founditemIndexId > 0 && loadedCount > 0) {
            if (loadedCount >= 5 && recommendCoteries != null && recommendCoteries.coteries != null && !recommendCoteries.coteries.isEmpty() && param != null && param.momentLimitSelector == EnumMomentLimitSelector.MINE_COTERIE) {
                // recommended coteries card
                SMomentItemVO coterieCard = new SMomentItemVO(236);
                ExtMomentFeed feed = new ExtMomentFeed();
                feed.userInfo = currentUser;
                feed.coteries = recommendCoteries;
                coterieCard.extData = feed;
                moments.add(founditemIndexId, coterieCard);
                founditemIndexId++;
            }
            SMomentItemVO item = new SMomentItemVO(235);
            moments.add(founditemIndexId, item);
        }
        // Only a first page sets firstMoment. The inserts above never use index 0, so the stored
        // row is always a real moment.
        if (nextPageOffset == 0 && !moments.isEmpty()) {
            firstMoment = moments.get(0);
        } else if (moments.isEmpty()) {
            firstMoment = null;
        }
        return moments;
    }


    /**
     * Hears the player start (PLAYING) and stop (any other status).
     */
    abstract static class PlayListener implements AudioPlayer.PlayStatusListener {
        /**
         * Splits the player's status into two calls: PLAYING goes to onPlayStarting, and every
         * other status goes to onPlayStopped.
         */
        @Override
        public void onPlayStatusChange(EnumPlayStatus status) {
            if (status == EnumPlayStatus.PLAYING) {
                onPlayStarting();
            } else {
                onPlayStopped();
            }
        }

        abstract void onPlayStarting();

        abstract void onPlayStopped();
    }
}
