/*
 * Binds a feed of mixed rows: moment cards under view type 0, plus fixed rows under types 234 and
 * 235 that need no data, a coterie prompt under 236 and a topic card under 237. For a moment card,
 * convert runs MomentHelper's header, body and description binders, then resets and sets every
 * marker, the comment button, the praiser avatar grid, the Lottie like animation and a nested
 * comment list. The nested list reuses one MomentDetailReplyAdapter per RecyclerView, and a single
 * ReplyItemTouchListener turns taps on it into MomentActionListener calls. A praiser avatar
 * reports through PraiseIconClickListener into onPraiseIconClick, and the "+N" avatar opens the
 * moment's detail screen. setParam must be called before any moment row binds.
 */
package club.brivoza.app.moment.ui.adapter;

import android.app.Activity;
import club.brivoza.app.moment.ui.activity.MomentDetailActivity;
import club.brivoza.app.moment.MomentComponent;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.common.ui.LoadMoreEndView;
import club.brivoza.app.config.model.entity.EnumMomentCommentStatus;
import club.brivoza.app.moment.MomentListDataInterface;
import club.brivoza.app.moment.model.entity.ExtMomentFeed;
import club.brivoza.app.moment.model.entity.MomentListFragmentParam;
import club.brivoza.app.moment.model.entity.MomentPic;
import club.brivoza.app.moment.model.entity.SMomentCommentItemVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.STopicItemVO;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.moment.utils.MomentItemClickListener;
import club.brivoza.app.moment.model.menum.EnumMomentLimitSelector;
import club.brivoza.app.moment.utils.TopicItemBinder;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.audio.VoiceViewHolder;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieTask;
import com.ch.base.BaseConfig;
import com.ch.base.log.Logger2;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.widget.FlowLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 动态-列表适配器
 *
 */
public class MomentListAdapter extends BaseMultiItemQuickAdapter<MomentListDataInterface, BaseViewHolder> {
    private MomentActionListener listener;
    /**
     * Handed to bindDescription, so the expanded state of a description outlives the rebinding of
     * its row.
     */
    private SparseBooleanArray expandedPositions = new SparseBooleanArray();
    public boolean showAlias = false;
    public boolean showMomentTips = false;
    public boolean highlightClose = false;

    public TopicItemBinder topicBinder = new TopicItemBinder();

    /**
     * One instance serves every nested comment list; it stores the raw coordinates of the latest
     * touch for long-click reports.
     */
    private ReplyItemTouchListener touchListener = new ReplyItemTouchListener();
    private MomentListFragmentParam param;
    /**
     * Loaded once per adapter on the first moment bind; every row's like animation gets its
     * composition from this one task.
     */
    private LottieTask<LottieComposition> likeComposition;

    public MomentListAdapter(MomentActionListener listener) {
        super(new ArrayList<>());
        // The integers registered here are the ones convert tests, so each item's type has to
        // match one of them.
        addItemType(0, R.layout.adapter_moment_list_base_item);
        addItemType(234, R.layout.adapter_moment_list_goto_world_item);
        addItemType(235, R.layout.adapter_moment_list_lasttime_item);
        addItemType(236, R.layout.adapter_moment_list_more_coterie_item);
        addItemType(237, R.layout.adapter_topic_list);
        this.listener = listener;
        // Replaces the default load-more end view with the moment list's own layout.
        setLoadMoreView(new MomentLoadEndFooter());
    }

    /**
     * A list screen's actions: a praiser's avatar opens that user, a tap on a nested comment goes
     * to the screen's comment handling.
     */
    public MomentListAdapter(final OnMomentActionListener actions, BaseUserVO currentUser) {
        this(new MomentActionListener() {
            @Override
            public void onPraiseClick(int position, UserBrief user, SMomentItemVO vo) {
                actions.onPraiseUserClick(user);
            }

            @Override
            public void onReplyClick(int position, SMomentItemVO vo, SMomentCommentItemVO replyVO) {
                actions.onCommentClick(position, vo, replyVO);
            }

            @Override
            public void onReplyLongClick(View view, SMomentItemVO vo, SMomentCommentItemVO replyVO, int rx, int ry) {
                actions.onCommentLongClick(view, vo, replyVO, rx, ry);
            }

            @Override
            public void onVoiceClick(int position, SMomentItemVO vo, SMomentCommentItemVO replyVO) {
                // Voice taps are passed on with a VoiceViewHolder built from two nulls.
                actions.onCommentAudioClick(position, vo, new VoiceViewHolder(null, null), replyVO);
            }
        });
    }

    public boolean coterieEnabled = false;

    /**
     * Moments opened from the "mine_coterie" list show their coterie.
     */
    public void setLimitSelector(EnumMomentLimitSelector limitSelector) {
        // True only for MINE_COTERIE; any other selector, including null, sets it false.
        coterieEnabled = limitSelector == EnumMomentLimitSelector.MINE_COTERIE;
    }

    public void setParam(MomentListFragmentParam param) {
        this.param = param;
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MomentListDataInterface item) {
        // Types 234 and 235 have static layouts and need no binding.
        if (holder.getItemViewType() == 234) {
            return;
        }
        if (holder.getItemViewType() == 235) {
            return;
        }

        Context context = holder.itemView.getContext();

        if (holder.getItemViewType() == 236) {
            // A 236 row has to be an SMomentItemVO whose extData is an ExtMomentFeed, or the casts
            // throw.
            bindCoterie(context, holder, (ExtMomentFeed) ((SMomentItemVO) item).extData);
            return;
        }

        if (holder.getItemViewType() == 237) {
            bindTopic(holder, (STopicItemVO) item);
            return;
        }

        // Every type not handled above, including 0, is cast to SMomentItemVO.
        final SMomentItemVO vo = (SMomentItemVO) item;

        MomentHelper.INSTANCE.bindUserHeader(holder, vo, showMomentTips);
        // param is dereferenced here, so it throws if setParam was never called; the flag passed
        // is true for both the cert list and the topic list.
        MomentHelper.INSTANCE.bindMomentItem(holder, vo, showAlias, BaseConfig.uid, param.isOpenCert() || param.isTopicMomentList(), param.isNearby());
        MomentHelper.INSTANCE.bindDescription(holder, vo, expandedPositions, BaseConfig.uid);

        // With this library's setGone, true shows the view and false sets it GONE, so the fold tip
        // appears only when foldTips is not empty.
        holder.setGone(R.id.tv_moment_list_violation_tip, !TextUtils.isEmpty(vo.foldTips));
        holder.setText(R.id.tv_moment_list_violation_tip, vo.foldTips);

        // The close button shows only on moments that are neither owned nor official.
        holder.setGone(R.id.iv_moment_close, !vo.owner && !vo.official);

        if (highlightClose) {
            holder.setImageResource(R.id.iv_moment_close, R.drawable.btn_reduceappear_pitch);
        } else {
            holder.setImageResource(R.id.iv_moment_close, R.drawable.btn_reduceappear);
        }

        // The more button is hidden on official moments and shown on all others.
        if (vo.official) {
            holder.setGone(R.id.ib_moment_list_more, false);
        } else {
            holder.setGone(R.id.ib_moment_list_more, true);
        }

        if (vo.owner && vo.didVisibleSet && vo.myPrivate == false) {
            holder.setGone(R.id.ll_moment_list_look_permission, true);
        } else {
            holder.setGone(R.id.ll_moment_list_look_permission, false);
        }

        // This block runs after the permission block, so that for the owner's private moments it
        // can hide the permission row the earlier block may have shown.
        if (vo.owner && vo.myPrivate) {
            holder.setGone(R.id.ll_moment_list_private, true);
            holder.setGone(R.id.ll_moment_list_look_permission, false);
        } else {
            holder.setGone(R.id.ll_moment_list_private, false);
        }

        // The comment button is reset to its open look on every bind, because a recycled row may
        // still carry the dimmed closed state.
        holder.getView(R.id.rl_moment_list_comments).setSelected(true);
        holder.setGone(R.id.iv_moment_list_comments, true);
        holder.setAlpha(R.id.rl_moment_list_comments, 1.0f);

        holder.setText(R.id.tv_moment_list_comments, "评论");

        if (vo.getCommentStatus() == EnumMomentCommentStatus.OPEN) {
            // With 12 comments the label reads "12"; with zero it falls back to the word for
            // comment.
            holder.setText(R.id.tv_moment_list_comments, String.format("%s", vo.commentCount > 0 ? vo.commentCount : "评论"));
        } else {
            holder.setText(R.id.tv_moment_list_comments, "私密评论");
        }

        // A closed thread overrides the label chosen above, hides the icon, deselects the button
        // and dims it to half opacity.
        if (vo.commentClosed) {
            holder.setGone(R.id.iv_moment_list_comments, false);
            holder.setText(R.id.tv_moment_list_comments, "评论已关闭");
            holder.getView(R.id.rl_moment_list_comments).setSelected(false);
            holder.setAlpha(R.id.rl_moment_list_comments, 0.5f);
        }

        // The praise grid and its divider stay hidden unless the owner's moment has at least one
        // praiser.
        holder.setGone(R.id.flow_likes, false);
        holder.setGone(R.id.v_line_comments, false);

        if (vo.owner && vo.praiseUsers != null && vo.praiseUsers.size() > 0) {
            holder.setGone(R.id.flow_likes, true);

            // 计算一行可容纳的点赞头像数
            int p = (int) ((int) AppUtils.dipToPxFloat(34) + AppUtils.dipToPxFloat(10));
            // Counts the 44dp avatar-plus-gap slots that fit in the screen width minus 64dp; at
            // density 3 on a 1080px screen, p starts at 132 against a limit of 888 and reaches 924
            // after six steps, so c is 6.
            int c = 0;
            while (p <= AppUtils.getScreenWidth() - AppUtils.dipToPxFloat(64)) {
                c++;
                p = (int) ((int) (p + AppUtils.dipToPxFloat(34)) + AppUtils.dipToPxFloat(10));
            }

            boolean skipBind = false;
            // While the like view is animating and the flow already holds five full rows (c * 5
            // children), the avatars are left as they are instead of being rebuilt.
            if (((LottieAnimationView) holder.getView(R.id.lav_moment_list_like)).isAnimating()) {
                // 判断当前Flow布局控件的child数量，跳过重新绑定
                int wholeRowChildCount = c * 5;
                FlowLayout fl = (FlowLayout) holder.getView(R.id.flow_likes);
                int childCount = fl.getChildCount();
                if (childCount >= wholeRowChildCount) {
                    skipBind = true;
                }
            }

            if (!skipBind) {
                bindPraiseIcons(context, holder, vo);
            }

            holder.setGone(R.id.v_line_comments, true);
        }

        // The task is created on the first moment bind and kept for the adapter's life.
        if (likeComposition == null) {
            likeComposition = LottieCompositionFactory.fromAsset(context, "显摆点赞动效.json");
        }

        final ConstraintLayout likeLay = (ConstraintLayout) holder.getView(R.id.rl_moment_list_like);
        LottieAnimationView lav = (LottieAnimationView) holder.getView(R.id.lav_moment_list_like);

        // This is skipped for a view whose composition is already set; the task hands it over once
        // loaded.
        if (lav.getComposition() == null) {
            likeComposition.addListener(lav::setComposition);
        }

        // A praised moment always shows its count, the selected like button and the second
        // background.
        if (vo.praised) {
            holder.setText(R.id.tv_moment_list_like, String.valueOf(vo.praiseCount));
            holder.setGone(R.id.iv_moment_list_like, false);
            holder.setGone(R.id.iv_moment_list_like_bg2, true);
            likeLay.setSelected(true);

            // Jumping to the last frame shows the liked state on a rebound row without replaying
            // the animation, unless a play is already running.
            if (!lav.isAnimating()) {
                final float progress = lav.getProgress();
                lav.setProgress(1f);
                lav.setVisibility(View.VISIBLE);
            }

            // Margins depend on how many digits the count has; for 150 the spacer gets a 4dp right
            // margin and the animation a 6dp left margin.
            ConstraintLayout.LayoutParams params_p = (ConstraintLayout.LayoutParams) holder.getView(R.id.space_p).getLayoutParams();

            // A fallback is built when the view has no layout params yet, so the margin writes
            // below have a target.
            if (params_p == null) {
                params_p = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
            }

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) lav.getLayoutParams();

            if (params == null) {
                params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
            }

            // Margins are zeroed first so a recycled row does not keep the offsets of a longer
            // count; a praised count of 0 keeps them all at zero.
            params_p.leftMargin = 0;
            params_p.rightMargin = 0;

            params.leftMargin = 0;
            if (vo.praiseCount > 999) {
                params_p.rightMargin = (int) AppUtils.dipToPxFloat(12);
                params.leftMargin = (int) AppUtils.dipToPxFloat(2);
            } else if (vo.praiseCount > 99) {
                params_p.rightMargin = (int) AppUtils.dipToPxFloat(4);
                params.leftMargin = (int) AppUtils.dipToPxFloat(6);
            } else if (vo.praiseCount > 9) {
                params_p.rightMargin = (int) AppUtils.dipToPxFloat(1);
                params.leftMargin = (int) AppUtils.dipToPxFloat(8);
            } else if (vo.praiseCount > 0) {
                params_p.leftMargin = (int) AppUtils.dipToPxFloat(8);
                params.leftMargin = (int) AppUtils.dipToPxFloat(12);
            }

            holder.getView(R.id.space_p).setLayoutParams(params_p);

            lav.setLayoutParams(params);
        } else {
            // Not praised: any running animation is stopped, rewound to frame 0 and hidden, so a
            // recycled row never shows a stale like.
            lav.cancelAnimation();
            lav.setFrame(0);
            lav.setVisibility(View.INVISIBLE);

            likeLay.setSelected(false);
            holder.setGone(R.id.iv_moment_list_like, true);
            holder.setGone(R.id.iv_moment_list_like_bg2, false);

            ConstraintLayout.LayoutParams params_p = (ConstraintLayout.LayoutParams) holder.getView(R.id.space_p).getLayoutParams();

            if (params_p == null) {
                params_p = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT);
            }

            params_p.leftMargin = 0;
            params_p.rightMargin = 0;

            // Same digit bands as the praised branch, minus the animation margin, with an extra
            // 8dp right margin when the count is zero and the label shows the word for like.
            if (vo.praiseCount > 999) {
                params_p.rightMargin = (int) AppUtils.dipToPxFloat(12);
            } else if (vo.praiseCount > 99) {
                params_p.rightMargin = (int) AppUtils.dipToPxFloat(4);
            } else if (vo.praiseCount > 9) {
                params_p.rightMargin = (int) AppUtils.dipToPxFloat(1);
            } else if (vo.praiseCount > 0) {
                params_p.leftMargin = (int) AppUtils.dipToPxFloat(8);
            } else {
                params_p.rightMargin = (int) AppUtils.dipToPxFloat(8);
            }

            holder.getView(R.id.space_p).setLayoutParams(params_p);

            if (vo.praiseCount > 0) {
                holder.setText(R.id.tv_moment_list_like, String.valueOf(vo.praiseCount));
            } else {
                holder.setText(R.id.tv_moment_list_like, "点赞");
            }
        }

        if (vo.moreComments) {
            holder.setGone(R.id.ll_moment_list_comments_more, true);
        } else {
            holder.setGone(R.id.ll_moment_list_comments_more, false);
        }

        // The nested list is hidden by default and shown only when the moment carries comments.
        holder.setGone(R.id.ll_moment_list_comments, false);
        if (vo.comments != null && vo.comments.size() > 0) {
            holder.setGone(R.id.ll_moment_list_comments, true);

            RecyclerView rv = (RecyclerView) holder.getView(R.id.rv_moment_comment);
            MomentDetailReplyAdapter adapter;
            // The layout manager and adapter are created only on the first bind of this
            // RecyclerView; later binds of the recycled row only swap in the new moment.
            if (rv.getAdapter() == null) {
                final LinearLayoutManager layoutManager = new LinearLayoutManager(holder.itemView.getContext());
                rv.setLayoutManager(layoutManager);
                rv.setNestedScrollingEnabled(false);
                // The callback's vo parameter shadows the outer moment, and the index is checked
                // against that moment's comments before it is passed on.
                adapter = new MomentDetailReplyAdapter(new MomentItemClickListener() {
                    @Override
                    public void onItemClick(int position, SMomentItemVO vo) {
                        if (vo != null && position >= 0 && position < vo.comments.size()) {
                            listener.onReplyClick(position, vo, vo.comments.get(position));
                        }
                    }
                });
                // Must be set before setMoment so the first bind already uses the full comment
                // binding with the moment.
                adapter.showMoment = true;
                adapter.bindToRecyclerView(rv);
                adapter.setMoment(vo);
                // Removing first keeps the shared listener from being registered twice on the same
                // RecyclerView.
                rv.removeOnItemTouchListener(touchListener);
                rv.addOnItemTouchListener(touchListener);
            } else {
                adapter = (MomentDetailReplyAdapter) rv.getAdapter();
                adapter.setMoment(vo);
            }
        }

        // Runs after both the praise grid and the comment list are decided, since the bottom
        // divider shows when either of them is visible.
        if (holder.getView(R.id.flow_likes).getVisibility() == View.VISIBLE
                || holder.getView(R.id.ll_moment_list_comments).getVisibility() == View.VISIBLE) {
            holder.setGone(R.id.v_comment_bottom, true);
        } else {
            holder.setGone(R.id.v_comment_bottom, false);
        }

        // These ids are registered for the adapter's child-click callback, which receives each tap
        // on them.
        holder.addOnClickListener(R.id.rl_moment_list_like);
        holder.addOnClickListener(R.id.rl_moment_list_comments);
        holder.addOnClickListener(R.id.ib_moment_list_more);
        holder.addOnClickListener(R.id.ll_moment_list_comments_more);
        holder.addOnClickListener(R.id.iv_moment_list_look_permission);
        holder.addOnClickListener(R.id.ll_moment_list_look_permission);
        holder.addOnClickListener(R.id.ll_moment_list_private);
        holder.addOnClickListener(R.id.iv_moment_close);
    }

    /**
     * The topic icon is forced to the local avatar drawable before binding, and the close button
     * is always shown and clickable.
     */
    private void bindTopic(BaseViewHolder holder, STopicItemVO topicItemVO) {
        topicItemVO.set_icon(R.drawable.img_topicavatar);
        topicBinder.bindItem(holder, topicItemVO);
        holder.setGone(R.id.iv_topic_close, true);
        holder.addOnClickListener(R.id.iv_topic_close);
    }

    /**
     * moment.userInfo and moment.coteries must be non-null, since both are read without checks.
     */
    private void bindCoterie(Context context, BaseViewHolder holder, ExtMomentFeed moment) {
        holder.addOnClickListener(R.id.moment_goto_more);
        GlideImageLoader.INSTANCE.loadImageWithDefault(context, moment.userInfo.icon, R.mipmap.img_defaultimg, (ImageView) holder.getView(R.id.iv_moment_avatar));

        // An empty title leaves whatever text the view already holds.
        if (!TextUtils.isEmpty(moment.coteries.title)) {
            holder.setText(R.id.moment_coterie_tips, moment.coteries.title);
        }

        FrameLayout fl_root = (FrameLayout) holder.getView(R.id.fl_root);
        // Until showedAnim is true every child of the root is fully transparent; afterwards they
        // are fully opaque.
        for (int i = 0; i < fl_root.getChildCount(); i++) {
            fl_root.getChildAt(i).setAlpha(moment.showedAnim ? 1f : 0f);
        }
    }

    /**
     * Rebuilds the praise grid from scratch on every call, removing all old avatar views first.
     */
    private void bindPraiseIcons(final Context context, final BaseViewHolder holder, final SMomentItemVO vo) {
        FlowLayout flowLayout = (FlowLayout) holder.getView(R.id.flow_likes);

        // set spacing
        flowLayout.setChildSpacing((int) AppUtils.dipToPxFloat(10));
        flowLayout.setRowSpacing(AppUtils.dipToPxFloat(10));
        flowLayout.removeAllViews();

        List<UserBrief> praiseUsers = new ArrayList<>();
        // A blank entry at index 0 takes the place of the like icon, so the list is one longer
        // than the praiser list, and index 0 never gets a click listener.
        UserBrief myself = new UserBrief();
        praiseUsers.add(myself);
        praiseUsers.addAll(vo.praiseUsers);

        int p = (int) ((int) AppUtils.dipToPxFloat(34) + AppUtils.dipToPxFloat(10));
        int c = 0;
        while (p <= AppUtils.getScreenWidth() - AppUtils.dipToPxFloat(64)) {
            c++;
            p = (int) ((int) (p + AppUtils.dipToPxFloat(34)) + AppUtils.dipToPxFloat(10));
        }

        // Five full rows at most; with c of 6 the grid holds 30 views, so 40 praisers plus the
        // like icon give 41 entries and only 30 are added.
        int wholeRowChildCount = c * 5;

        for (int i = 0; i < praiseUsers.size(); i++) {
            if (i >= wholeRowChildCount) {
                break;
            }

            UserBrief user = praiseUsers.get(i);
            View iconView = LayoutInflater.from(context).inflate(R.layout.adapter_moment_praise_icon_item, null);
            CircleImageView icon = (CircleImageView) iconView.findViewById(R.id.iv_moment_praise_icon);
            CircleImageView iconMask = (CircleImageView) iconView.findViewById(R.id.iv_moment_praise_icon_mask);
            TextView tvPraiseCount = (TextView) iconView.findViewById(R.id.tv_moment_praise_count);
            iconMask.setVisibility(View.GONE);
            tvPraiseCount.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvPraiseCount, View.GONE);

            if (i == 0) {
                icon.setImageResource(R.mipmap.ic_likecircle);
            } else {
                // The default image differs for praisers that carry an alias.
                if (user.alias != null) {
                    GlideImageLoader.INSTANCE.loadImageWithDefault(context, user.icon, R.drawable.img_myavatar, icon);
                } else {
                    GlideImageLoader.INSTANCE.loadImageWithDefault(context, user.icon, R.mipmap.img_defaultimg, icon);
                }
                iconView.setOnClickListener(new PraiseIconClickListener(this, holder, user, vo));
            }

            flowLayout.addView(iconView);
        }

        // Runs only when entries were cut off; the last added view gets the mask and the "+N"
        // count, and its click opens the moment instead of a user.
        if (wholeRowChildCount > 0 && wholeRowChildCount < praiseUsers.size()) {
            View lastView = flowLayout.getChildAt(wholeRowChildCount - 1);
            CircleImageView iconMask = (CircleImageView) lastView.findViewById(R.id.iv_moment_praise_icon_mask);
            iconMask.setVisibility(View.VISIBLE);
            TextView tvPraiseCount = (TextView) lastView.findViewById(R.id.tv_moment_praise_count);
            tvPraiseCount.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvPraiseCount, View.VISIBLE);

            // With praiseCount 40 and a cap of 30 this gives 40 - 30 + 1 = 11, shown as "+11".
            String num = "" + (vo.praiseCount - wholeRowChildCount + 1);
            // From 1000 up the total itself is shown in thousands, cut to one decimal with
            // ROUND_DOWN: 1250 gives "+1.2K", and 1000 gives "+1K" because the "#.#" pattern drops
            // a zero decimal.
            if (vo.praiseCount >= 1000) {
                DecimalFormat df = new DecimalFormat("#.#");
                BigDecimal bd = new BigDecimal(Double.toString(vo.praiseCount / 1000.0));
                bd = bd.setScale(1, 1);
                num = df.format(bd) + "K";
            }
            num = String.format("+%s", num);
            tvPraiseCount.setText(num);

            lastView.setOnClickListener(new MomentOpenClickListener(context, vo));
        }
    }

    /**
     * The context must be an Activity, since it is cast to one to start the detail screen.
     */
    static final void openMomentDetail(Context context, SMomentItemVO vo,
                                       final View view) {
        MomentDetailActivity.start((Activity) context, vo.id, false, false);
    }

    /**
     * The position is read when the click happens, so it follows the row's current place in the
     * list; a row no longer in the list gives NO_POSITION.
     */
    final void onPraiseIconClick(BaseViewHolder holder, UserBrief user, SMomentItemVO vo, final View view) {
        listener.onPraiseClick(holder.getAdapterPosition(), user, vo);
    }

    /**
     * Only ever attached to RecyclerViews driven by a MomentDetailReplyAdapter, which the casts in
     * each handler rely on.
     */
    class ReplyItemTouchListener extends SimpleClickListener {
        float touchRawX;
        float touchRawY;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Stored on every intercepted event so a later long click can report where on the
            // screen the finger was.
            touchRawX = e.getRawX();
            touchRawY = e.getRawY();
            return super.onInterceptTouchEvent(rv, e);
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Each handler reads the moment from the nested adapter and checks the index against
            // that moment's comments before calling the listener.
            SMomentItemVO vo = ((MomentDetailReplyAdapter) adapter).getMoment();

            if (position >= 0 && position < vo.comments.size()) {
                listener.onReplyClick(position, vo, vo.comments.get(position));
            }
        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
            // Long clicks on child views are only logged.
            Logger2.info("jdoe", "onItemChildLongClick: ");
        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            SMomentItemVO vo = ((MomentDetailReplyAdapter) adapter).getMoment();

            if (position >= 0 && position < vo.comments.size()) {
                listener.onReplyLongClick(view, vo, vo.comments.get(position), (int) touchRawX, (int) touchRawY);
            }
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            SMomentItemVO vo = ((MomentDetailReplyAdapter) adapter).getMoment();

            // Only taps on the two voice-length views are passed on; taps on any other child are
            // ignored.
            switch (view.getId()) {
                case R.id.item_recorder_length_first_line:
                case R.id.item_recorder_length:
                    if (position >= 0 && position < vo.comments.size()) {
                        listener.onVoiceClick(position, vo, vo.comments.get(position));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    class MomentLoadEndFooter extends LoadMoreEndView {
        @Override
        public int getLayoutId() {
            return R.layout.view_moment_list_load_end;
        }
    }

    public interface MomentActionListener {
        void onPraiseClick(int position, UserBrief user, SMomentItemVO vo);

        void onReplyClick(int position, SMomentItemVO vo, SMomentCommentItemVO replyVO);

        void onReplyLongClick(View view, SMomentItemVO vo, SMomentCommentItemVO replyVO, int rx, int ry);

        void onVoiceClick(int position, SMomentItemVO vo, SMomentCommentItemVO replyVO);
    }

    /**
     * What a moment list screen does for a tap on a comment, a comment's voice, a praiser or a
     * picture.
     */
    public interface OnMomentActionListener {
        void onCommentClick(int position, SMomentItemVO item, SMomentCommentItemVO comment);

        void onCommentAudioClick(int position, SMomentItemVO item, VoiceViewHolder holder, SMomentCommentItemVO comment);

        void onCommentLongClick(View view, SMomentItemVO item, SMomentCommentItemVO comment, int x, int y);

        void onPraiseUserClick(UserBrief user);

        void onPicClick(int position, ArrayList<MomentPic> pics);
    }
}
