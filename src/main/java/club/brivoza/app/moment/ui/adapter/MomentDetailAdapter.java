/*
 * Binds a moment detail list in which the header row shows the moment itself, with its praise
 * avatars and godComments, and the rows below show comments, fold rows and a load-end footer.
 * convert picks a binder by view type. Each comment row builds a fresh nested reply adapter, and
 * the header builds a nested instance of this same adapter for godComments. Taps that need the
 * host screen go out through MomentDetailListener. One shared ReplyItemListener routes touches
 * inside every reply list back to the comment that owns it by looking up that list's adapter.
 * Voice comments read and drive the app-wide audio player held on AppApplicationLike.
 */
package club.brivoza.app.moment.ui.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import club.brivoza.app.AppApplicationLike;
import club.brivoza.app.R;
import club.brivoza.app.common.ui.LoadMoreEndView;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.ui.activity.AllPraiseUsersActivity;
import club.brivoza.app.moment.MomentDetailIDataInterface;
import club.brivoza.app.moment.model.entity.BetweenCommentFoldEntity;
import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.model.entity.MomentDetailItem;
import club.brivoza.app.moment.model.entity.SAliasVO;
import club.brivoza.app.moment.model.entity.SMomentItemVO;
import club.brivoza.app.moment.model.entity.UserBrief;
import club.brivoza.app.moment.model.menum.EnumCommentType;
import club.brivoza.app.moment.utils.ClickSpanMovementMethod;
import club.brivoza.app.moment.utils.MentionUtils;
import club.brivoza.app.moment.utils.MomentHelper;
import club.brivoza.app.moment.utils.MomentItemClickListener;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.utils.DateUtils;
import club.brivoza.app.utils.KotlinUtilsKt;

import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.ch.chui.widget.FlowLayout;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.SimpleClickListener;
import com.netease.nim.uikit.common.ui.imageview.CircleImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Multi-type adapter whose items implement MomentDetailIDataInterface; convert handles only the
 * three view types registered in the constructor and binds nothing for any other.
 */
public class MomentDetailAdapter extends BaseMultiItemQuickAdapter<MomentDetailIDataInterface, BaseViewHolder> {
    // the detail screen shows the moment's coterie / its distance (set from the opening intent)
    public boolean showGroup;
    public boolean showDistance;
    /**
     * Forwarded unchanged to MomentHelper when the header binds the moment body; the nested
     * godComments adapter keeps the default false.
     */
    public boolean isMine = false;
    /**
     * Also forwarded to MomentHelper.bindMomentItemWithTime for the header, and likewise left
     * false in the nested godComments adapter.
     */
    public boolean isGuest = false;
    /**
     * The viewer's own user. When it is null, the header loads it before binding the moment body.
     * Comment text compares mention ids against its id to flag mentions of the viewer.
     */
    public BaseUserVO currentUser;
    /**
     * Adapter position of a comment to flash once, with -1 meaning none. bindComment resets it to
     * -1 after starting the animation, so a later rebind of that row does not flash again.
     */
    private int jumpPosition = -1;
    private MomentDetailListener listener;
    /**
     * Handed to each new reply adapter as myAlias when a comment row binds, so it must be set
     * before rows bind to reach them.
     */
    public SAliasVO alias = null;
    /**
     * One listener instance is shared by every comment's reply list, and it tells the lists apart
     * by their adapter.
     */
    private ReplyItemListener replyItemListener = new ReplyItemListener();

    /**
     * Uses a fresh mutable list as backing data, registers the three row layouts by view type and
     * installs the custom load-end footer. listener must not be null, because praise-user taps,
     * godComment taps and reply long clicks call it without a check.
     */
    public MomentDetailAdapter(MomentDetailListener listener) {
        super(new ArrayList<MomentDetailIDataInterface>());
        int type = 0;
        addItemType(type, R.layout.adapter_moment_detail_header);
        type = 234;
        addItemType(type, R.layout.view_moment_comment_item);
        type = 236;
        addItemType(type, R.layout.view_moment_comment_fold_item);
        setLoadMoreView(new LoadEndProvider());
        this.listener = listener;
    }

    @Override
    protected void convert(final BaseViewHolder holder, MomentDetailIDataInterface data) {
        switch (holder.getItemViewType()) {
            case 0: {
                MomentDetailItem item = (MomentDetailItem) data;
                bindHeader(holder, item);
                break;
            }
            case 236: {
                BetweenCommentFoldEntity entity = (BetweenCommentFoldEntity) data;
                // A fold row shows either its normal content or its loading indicator, never both;
                // in this holder API, setGone(id, true) makes the view visible and false hides it.
                if (entity.isLoading()) {
                    holder.setGone(R.id.ll_comment_fold_item, false);
                    holder.setGone(R.id.cl_comment_fold_item_loading, true);
                } else {
                    holder.setGone(R.id.ll_comment_fold_item, true);
                    holder.setGone(R.id.cl_comment_fold_item_loading, false);
                }
                break;
            }
            case 234: {
                MomentDetailComment detailComment = (MomentDetailComment) data;
                bindComment(holder, detailComment);
                break;
            }
        }
    }

    /**
     * Binds the moment header: user info, moment body, visibility and private badges, comment
     * headings, the nested godComments list and, for the owner, the praise avatars, and then
     * registers the header's clickable child views.
     */
    private void bindHeader(final BaseViewHolder holder, final MomentDetailItem item) {
        Context context = holder.itemView.getContext();
        MomentHelper.INSTANCE.bindUserHeader(holder, item, true);
        // With no current user yet, this call binds the moment body only when the load callback
        // fires, and the loaded user is then kept in currentUser so later binds skip the load.
        if (this.currentUser == null) {
            UserModule.sharedController().loadCurrentUser(new ApiCallback<BaseUserVO>() {
                @Override
                public void onSuccess(BaseUserVO data) {
                    super.onSuccess(data);
                    currentUser = data;
                    MomentHelper.INSTANCE.bindMomentItemWithTime(holder, item, isMine, currentUser.id, true, isGuest);
                }
            });
        } else {

            MomentHelper.INSTANCE.bindMomentItemWithTime(holder, item, isMine, currentUser.id, true, isGuest);
        }

        holder.setText(R.id.tv_moment_detail_comment_order, item._commentOrder);
        //显示可见人
        if (item.owner && (item.didVisibleSet) && !item.myPrivate) {
            // The visibility panel shows only for the owner's moment when visibility was set and
            // the moment is not private; the private check below can hide it again.
            holder.setGone(R.id.ll_moment_detail_look_permission, true);
        } else {
            holder.setGone(R.id.ll_moment_detail_look_permission, false);
        }

        //专属
        if (item.owner && item.myPrivate) {
            // For the owner's private moment, the private badge shows and the visibility panel is
            // forced off, overriding the check above.
            holder.setGone(R.id.ll_moment_detail_private, true);
            holder.setGone(R.id.ll_moment_detail_look_permission, false);
        } else {
            holder.setGone(R.id.ll_moment_detail_private, false);
        }

        // The comments heading appears when either the server count is positive or the loaded
        // comment list is non-empty; its text is filled from commentCount.
        if (item.commentCount > 0 || item.comments.size() > 0) {
            holder.setGone(R.id.frame_moment_detail_comments_header, true);
            holder.setText(R.id.tv_moment_detail_comment_conunt, String.format("评论列表(%s)", item.commentCount));
        } else {
            holder.setGone(R.id.frame_moment_detail_comments_header, false);
        }

        // godComments render as a nested instance of this adapter inside the header, and a new
        // nested adapter is built on every header bind.
        if (item.godComments != null && item.godComments.size() > 0) {
            holder.setGone(R.id.frame_moment_detail_godComments_header, true);
            holder.setGone(R.id.frame_moment_detail_godComments_content, true);
            RecyclerView recyclerView = holder.getView(R.id.frame_moment_detail_godComments_content);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            // The nested adapter shares this listener but keeps the default isMine, isGuest, alias
            // and jumpPosition; currentUser is copied in afterwards and is still null if the user
            // load above has not returned.
            MomentDetailAdapter adapter = new MomentDetailAdapter(listener);

            recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
            adapter.bindToRecyclerView(recyclerView);
            adapter.currentUser = this.currentUser;
            ArrayList<MomentDetailIDataInterface> data = new ArrayList<>();
            for (int i = 0; i < item.godComments.size(); i++) {
                // Each godComment is forced to view type 234, so the nested adapter binds it as an
                // ordinary comment row through bindComment.
                item.godComments.get(i).setItemtype(234);
                data.add(item.godComments.get(i));
            }
            adapter.setNewData(data);
            // Row taps and child-view taps in the nested list go straight to the host through
            // listener, not through this adapter's own click listeners.
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    MomentDetailComment detailComment = (MomentDetailComment) adapter.getData().get(position);
                    listener.onClickGodCommentItem(detailComment);
                }
            });
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    listener.onClickGodCommentChildItem(adapter, view, position);
                }
            });
        } else {
            holder.setGone(R.id.frame_moment_detail_godComments_header, false);
            holder.setGone(R.id.frame_moment_detail_godComments_content, false);
        }

        //更多头像不显示
        holder.setGone(R.id.ll_moment_detail_lick_users_avatar, false);
        // Both avatar rows start hidden on every bind. The praise row reappears only for the owner
        // when there is at least one praise user, and the more-avatars row stays hidden here.
        holder.setGone(R.id.ll_moment_detail_more_users_avatar, false);
        if (item.owner) {
            if (item.praiseUsers != null && item.praiseUsers.size() > 0) {
                holder.setGone(R.id.ll_moment_detail_lick_users_avatar, true);
                bindPraiseUsers(context, holder, item);
            }
        }
        // Registering these ids makes taps on them reach the item-child click listener the host
        // sets on this adapter, with the header's position.
        holder.addOnClickListener(R.id.iv_moment_avatar);
        holder.addOnClickListener(R.id.tv_moment_user_name);
        holder.addOnClickListener(R.id.iv_moment_detail_look_permission);
        holder.addOnClickListener(R.id.ll_moment_detail_look_permission);
        holder.addOnClickListener(R.id.ll_moment_detail_private);
        holder.addOnClickListener(R.id.iv_moment_user_gender);
        holder.addOnClickListener(R.id.tv_moment_user_summary);

        holder.addOnClickListener(R.id.ll_moment_post_audio_audio);
        holder.addOnClickListener(R.id.frame_moment_video);
        holder.addOnClickListener(R.id.ll_moment_detail_more_users_avatar);
        holder.addOnClickListener(R.id.tv_moment_detail_comment_order);
        holder.addOnClickListener(R.id.iv_moment_alias);
        holder.addOnClickListener(R.id.iv_moment_authenticate);
    }

    /**
     * Binds one comment row: jump highlight, name and badges, nested replies, like state, time,
     * avatar, and then either the text with mention spans or the voice player state.
     */
    private void bindComment(final BaseViewHolder holder, final MomentDetailComment commentVO) {
        if (commentVO == null) {
            return;
        }
        final Context context = holder.itemView.getContext();
        // Only the row whose adapter position equals jumpPosition plays the highlight animation.
        if (holder.getAdapterPosition() == jumpPosition) {
            ImageView jumpCommentBg = holder.getView(R.id.iv_jump_comment_bg);
            ObjectAnimator show = ObjectAnimator.ofFloat(jumpCommentBg, "alpha", 0, 1);
            show.setDuration(600);
            ObjectAnimator hide = ObjectAnimator.ofFloat(jumpCommentBg, "alpha", 1, 0);
            hide.setDuration(600);
            hide.setStartDelay(800);
            AnimatorSet animatorSet = new AnimatorSet();
            // Fades in over 600 ms, waits a further 800 ms, then fades out over 600 ms. The whole
            // set starts after 1000 ms, so the highlight begins at 1.0 s, is fully visible at 1.6
            // s and is gone at 3.0 s.
            animatorSet.play(show).before(hide);
            animatorSet.setStartDelay(1000);
            animatorSet.start();
            jumpPosition = -1;
        } else {
            // Every other row resets the highlight to transparent, so a recycled view never
            // carries it over.
            holder.setAlpha(R.id.iv_jump_comment_bg, 0f);
        }
        ((TextView) holder.getView(R.id.tv_moment_comment_user_name)).setText(commentVO.user.getShowName());
        // The default nickname colour is set on every bind because holders are recycled, and alias
        // users then get a gender colour instead.
        holder.setTextColor(R.id.tv_moment_comment_user_name, ContextCompat.getColor(context, R.color.moment_nickname_color1));
        if (commentVO.user.isAlias()) {
            if (commentVO.user.isFemale()) {
                holder.setTextColor(R.id.tv_moment_comment_user_name, ContextCompat.getColor(context, R.color.moment_nickname_color_female));
            } else {
                holder.setTextColor(R.id.tv_moment_comment_user_name, ContextCompat.getColor(context, R.color.moment_nickname_color_man));
            }
        }
        if (commentVO.user.isFemale()) {
            holder.setImageResource(R.id.iv_moment_comment_user_gender, R.mipmap.ic_femalebox);
        } else {
            holder.setImageResource(R.id.iv_moment_comment_user_gender, R.mipmap.ic_malebox);
        }
        // The reply block and its more link start hidden and are reopened below only when replies
        // exist.
        holder.setGone(R.id.ll_moment_comment_reply_comment, false);
        holder.setGone(R.id.ll_moment_comment_reply_comment_more, false);
        // The alias badge is visible exactly when the comment's user is an alias.
        holder.setGone(R.id.iv_moment_comment_alias, commentVO.user.isAlias());
        MomentHelper.INSTANCE.setCertIcon(commentVO.user.certMode, holder.getView(R.id.iv_moment_comment_authenticate));

        RecyclerView recyclerView = holder.getView(R.id.recycler_moment_comment_reply_comment);
        recyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext()));
        // A new reply adapter is built on every bind, and its own item click reports the tapped
        // reply position together with the parent comment.
        MomentDetailReplyAdapter adapter = new MomentDetailReplyAdapter(new MomentItemClickListener() {
            @Override
            public void onItemClick(int position, SMomentItemVO item) {
                listener.onMomentReplyClick(position, commentVO);
            }
        });
        replyItemListener.replyInfos.remove(recyclerView.getAdapter());
        adapter.bindToRecyclerView(recyclerView);
        adapter.setNewData(commentVO.replys);
        adapter.myAlias = this.alias;
        // Removing the shared listener first keeps at most one registration of it per reply list
        // across rebinds, because RecyclerView would otherwise hold it twice; it is added back
        // only when replies are shown.
        recyclerView.removeOnItemTouchListener(replyItemListener);
        if (commentVO.replyCount > 0 && KotlinUtilsKt.isNotEmptyList(commentVO.replys)) {
            holder.setGone(R.id.ll_moment_comment_reply_comment, true);
            // The more link appears only when there are more than three replies and shows the full
            // replyCount. For example, 5 replies show the link with 5, while exactly 3 add
            // nothing.
            if (commentVO.replyCount > 3) {
                holder.setGone(R.id.ll_moment_comment_reply_comment_more, true);
                holder.setText(R.id.tv_moment_comment_reply_comment_more, String.format("查看本评论所有回复(%s)", commentVO.replyCount));
            }

            // Reply clicks are resolved by the adapter instance. A new MomentDetailReplyAdapter is
            // built on every bind, so each bind adds a new entry for it; the entry for the
            // RecyclerView's previous adapter is removed before it is rebound.
            replyItemListener.bindReply(adapter, holder, recyclerView, commentVO);
            recyclerView.addOnItemTouchListener(replyItemListener);
        }
        final TextView textView = holder.getView(R.id.tv_moment_comment_content);

        textView.setMovementMethod(ClickSpanMovementMethod.obtain());
        // Stores the press position in the view's tag as a map with touchX and touchY. Returning
        // false lets the movement method and click spans still receive the event.
        textView.setOnTouchListener((v, event) -> {
            HashMap<String, Integer> map = new HashMap<>();
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            map.put("touchX", touchX);
            map.put("touchY", touchY);
            v.setTag(map);
            return false;
        });
        final LinearLayout itemRecorderLength = holder.getView(R.id.item_recorder_length);
        final TextView tvItemRecorderTime = holder.getView(R.id.tv_item_recorder_time);
        // 点赞状态
        Drawable drawable;
        // The like icon follows the comment's praised flag.
        if (commentVO.praised) {
            drawable = context.getResources().getDrawable(R.mipmap.ic_thumb_a);
        } else {
            drawable = context.getResources().getDrawable(R.mipmap.ic_thumb);
        }
        // setCompoundDrawables uses the drawable's own bounds, unlike
        // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set to its minimum size first
        // or the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView tvMomentCommentLike = holder.getView(R.id.tv_moment_comment_like);
        tvMomentCommentLike.setCompoundDrawables(drawable, null, null, null);
        // A zero count shows the fallback label instead of 0, and a count of 12 shows 12.
        holder.setText(R.id.tv_moment_comment_like, commentVO.praiseCount > 0 ? commentVO.praiseCount + "" : "赞");

        // Comments for which DateUtils.isFutureYear is true get the pattern with the year, and
        // others show month, day and time only.
        holder.setText(R.id.tv_moment_comment_publish_time, DateUtils.formatDateZh(commentVO.releaseTime, DateUtils.isFutureYear(commentVO.releaseTime) ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm"));


        bindAvatar(holder.itemView.getContext(), commentVO.user, holder.getView(R.id.civ_moment_comment_avatar));

        // Only WORDS and VOICE change the text and voice views here.
        switch (commentVO.getCommentType()) {
            //      文字
            case WORDS:
                itemRecorderLength.setVisibility(View.GONE);
                textView.setVisibility(View.VISIBLE);
                HashMap<String, String> atMap;
                // A copy of atMap is used, so the splitting and formatting below work on this map
                // rather than on the comment's own.
                if (commentVO.atMap != null) {
                    atMap = new HashMap<>(commentVO.atMap);
                } else {
                    atMap = null;
                }
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                if (atMap != null) {
                    List<String> strings = MentionUtils.INSTANCE.splitByKeywords(commentVO.comment, atMap);
                    for (String string : strings) {
                        // The user id is read from the raw piece before formatMentionText rewrites
                        // it.
                        String userId = MentionUtils.INSTANCE.extractUserId(string);
                        boolean show = false;
                        // A piece counts as a mention only when its trimmed text is a key of
                        // atMap; every other piece is treated as plain text.
                        if (atMap.containsKey(string.trim())) {
                            show = true;
                            string = MentionUtils.INSTANCE.formatMentionText(string, atMap);
                        }

                        int start = stringBuilder.length();
                        // Each piece is followed by a space, but the span covers only the piece
                        // itself, so the added spaces do not respond to taps.
                        stringBuilder.append(string).append(" ");
                        // A piece that is a known key and contains @ gets a user span, with the
                        // flag true when the mentioned id equals the viewer's id; every other
                        // piece becomes clickable text that reports a tap on the whole comment.
                        if (string.contains("@") && show) {
                            stringBuilder.setSpan(MentionUtils.INSTANCE.createUserSpan(holder.itemView.getContext(), userId,
                                    currentUser != null && userId.equals(currentUser.id)), start, start + string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // 添加一个 ClickableSpan，用于响应点击事件
                            stringBuilder.setSpan(new ClickableSpan() {
                                @Override
                                public void onClick(View view) {
                                    if (listener != null) {
                                        listener.onClickText(commentVO);
                                    }
                                }

                                // Plain comment text keeps a fixed colour and no underline,
                                // overriding the link styling that ClickableSpan applies by
                                // default.
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(Color.parseColor("#474766"));
                                    ds.setUnderlineText(false);
                                }
                            }, start, start + string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                    textView.setText(stringBuilder);
                } else {
                    // Without atMap, the whole comment becomes a single clickable span that runs
                    // from its start to its end.
                    int start = stringBuilder.length();
                    stringBuilder.append(commentVO.comment);
                    // 添加一个 ClickableSpan，用于响应点击事件
                    stringBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onClickText(commentVO);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.parseColor("#474766"));
                            ds.setUnderlineText(false);
                        }
                    }, start, start + commentVO.comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textView.setText(stringBuilder);
                }
                break;

            //      语音
            case VOICE:
                textView.setVisibility(View.GONE);
                // The duration is shown with a trailing double quote, so a time of 15 shows as
                // 15".
                tvItemRecorderTime.setText(String.format("%s\"", commentVO.voiceComment.time));
                itemRecorderLength.setVisibility(View.VISIBLE);
                ImageView iv_recorder_anim = holder.getView(R.id.iv_recorder_anim);
                // A recycled holder may still hold a running play animation, so it is stopped and
                // the static icon restored before this row's own state is applied.
                if (iv_recorder_anim.getDrawable() instanceof AnimationDrawable) {
                    AnimationDrawable mAnim = (AnimationDrawable) iv_recorder_anim.getDrawable();
                    mAnim.stop();
                }
                iv_recorder_anim.setImageResource(R.drawable.ic_contentvoice1);
                holder.setGone(R.id.pro_recorder_anim, false);
                // Only the comment that matches the player's current source, while audio is
                // playing and not paused, gets the animated icon.
                if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isFilePathSource(commentVO.id) && !AppApplicationLike.playAudioUtil.isPaused()) {
                    final AnimationDrawable mAnim = (AnimationDrawable) holder.itemView.getContext().getResources().getDrawable(R.drawable.play_ainm);
                    iv_recorder_anim.setImageDrawable(mAnim);
                    // Starting is posted to the current thread's looper, so the AnimationDrawable
                    // begins after this bind returns rather than during it.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            mAnim.start();
                        }
                    });
                }

                // The progress spinner shows while the player is still loading this comment's
                // audio and is not paused.
                if (AppApplicationLike.playAudioUtil != null && AppApplicationLike.playAudioUtil.isLoading() && AppApplicationLike.playAudioUtil.isFilePathSource(commentVO.id) && !AppApplicationLike.playAudioUtil.isPaused()) {
                    holder.setGone(R.id.pro_recorder_anim, true);
                }

                break;
        }
        // These child ids reach the host's item-child click listener, and the reply block also
        // reports long clicks.
        holder.addOnClickListener(R.id.civ_moment_comment_avatar);
        holder.addOnClickListener(R.id.tv_moment_comment_user_name);
        holder.addOnClickListener(R.id.item_recorder_length);
        holder.addOnClickListener(R.id.ll_moment_comment_reply_comment);
        holder.addOnClickListener(R.id.ll_moment_comment_reply_comment_more);
        holder.addOnClickListener(R.id.tv_moment_comment_like);
        holder.addOnClickListener(R.id.iv_moment_comment_alias);
        holder.addOnClickListener(R.id.iv_moment_comment_authenticate);
        holder.addOnClickListener(R.id.tv_moment_comment_content);

        holder.addOnLongClickListener(R.id.ll_moment_comment_reply_comment);
    }

    /**
     * Fills the flow layout with praise avatars. A blank UserBrief placed at index 0 stands for
     * the like-circle icon and gets no click handler, so real praise users begin at index 1.
     */
    private void bindPraiseUsers(Context context, BaseViewHolder holder, final SMomentItemVO item) {
        final FlowLayout flowLayout = holder.getView(R.id.flow_likes);
        flowLayout.setChildSpacing(AppUtils.dipToPx(10));
        flowLayout.setRowSpacing((float) AppUtils.dipToPx(10));
        // Children are cleared on every bind so avatars from earlier binds do not pile up.
        flowLayout.removeAllViews();
        ArrayList<UserBrief> praiseUsers = new ArrayList<>();
        praiseUsers.add(new UserBrief());
        praiseUsers.addAll(item.praiseUsers);
        int rowCount = 0;
        int total = 0; // 确保 total 是 int 类型
        // Counts how many 34 dp icons with 10 dp gaps fit across the screen. If dipToPx gives 102
        // and 30 on a 1080 px screen, total steps 102, 234 and so on up to 1026, and then 1158
        // exceeds the width, so rowCount ends at 8 - 1 = 7.
        while (true) {
            total += AppUtils.dipToPx(34);
            if (total > AppUtils.getScreenWidth()) {
                rowCount--; // 自减
                break;
            } else if (total == AppUtils.getScreenWidth()) {
                rowCount++; // 自增
                break;
            }

            total += AppUtils.dipToPx(10);
            rowCount++; // 自增
        }

        // Allows five rows of rowCount icons. For example, 7 per row gives 35 slots, the first of
        // which is taken by the like-circle icon.
        int maxCount = rowCount * 5;
        for (int i = 0; i < praiseUsers.size() && i < maxCount; i++) {
            final UserBrief praiseUser = praiseUsers.get(i);
            View childView = LayoutInflater.from(context).inflate(R.layout.adapter_moment_praise_icon_item, null);
            CircleImageView ivMomentPraiseIcon = childView.findViewById(R.id.iv_moment_praise_icon);
            CircleImageView ivMomentPraiseIconMask = childView.findViewById(R.id.iv_moment_praise_icon_mask);
            TextView tvMomentPraiseCount = childView.findViewById(R.id.tv_moment_praise_count);
            ivMomentPraiseIconMask.setVisibility(View.GONE);
            tvMomentPraiseCount.setVisibility(View.GONE);
            if (i == 0) {
                ivMomentPraiseIcon.setImageResource(R.mipmap.ic_likecircle);
            } else {
                GlideImageLoader.INSTANCE.loadImageWithDefault(context, praiseUser.icon, R.drawable.avatar, ivMomentPraiseIcon);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at tap time from holder.getAdapterPosition, not
                        // fixed at bind time.
                        listener.onMomentPraiseUserClick(holder.getAdapterPosition(), praiseUser, item);
                    }
                });
            }
            flowLayout.addView(childView);
        }

        // When users are cut off, the last shown avatar gets a mask and a plus label, and tapping
        // it opens the full praise list.
        if (maxCount > 0 && maxCount < praiseUsers.size()) {
            View view = flowLayout.getChildAt(maxCount - 1);
            CircleImageView ivMomentPraiseIconMask = view.findViewById(R.id.iv_moment_praise_icon_mask);
            ivMomentPraiseIconMask.setVisibility(View.VISIBLE);
            TextView tvMomentPraiseCount = view.findViewById(R.id.tv_moment_praise_count);
            tvMomentPraiseCount.setVisibility(View.VISIBLE);
            // Below 1000, the label counts the users not shown: praiseCount 50 with maxCount 35
            // gives 50 - 35 + 1 = 16, shown as +16.
            String praiseCountText = "" + (item.praiseCount - maxCount + 1);
            // From 1000 up, the label shows the whole praiseCount in thousands, rounded down to
            // one decimal place: 1234 becomes 1.2K and 1000 becomes 1K, because the #.# pattern
            // drops a trailing zero.
            if (item.praiseCount >= 1000) {
                double count = ((double) item.praiseCount) / 1000;
                BigDecimal bigDecimal = new BigDecimal(Double.toString(count));
                BigDecimal setScale = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
                DecimalFormat decimalFormat = new DecimalFormat("#.#");
                praiseCountText = decimalFormat.format(setScale) + "K";
            }
            tvMomentPraiseCount.setText(String.format("+%s", praiseCountText));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AllPraiseUsersActivity.newInstance(context, item.id);
                }
            });
        }
    }

    /**
     * Shows the avatar, and the placeholder depends on whether alias is non-null and, for alias
     * users, on gender.
     */
    private void bindAvatar(Context context, UserBrief userBrief, ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        if (userBrief.alias != null) {
            if (userBrief.isFemale()) {
                GlideImageLoader.INSTANCE.loadImageWithDefault(context, userBrief.icon, R.mipmap.img_hiddenavatarfemale, imageView);
            } else {
                GlideImageLoader.INSTANCE.loadImageWithDefault(context, userBrief.icon, R.mipmap.img_hiddenavatarmale, imageView);
            }
        } else {
            GlideImageLoader.INSTANCE.loadImageWithDefault(context, userBrief.icon, R.mipmap.img_defaultimg, imageView);
        }

    }

    /**
     * Supplies this list's own load-end layout to the load-more footer.
     */
    class LoadEndProvider extends LoadMoreEndView {
        @Override
        public int getLayoutId() {
            return R.layout.view_moment_list_load_end;
        }
    }

    /**
     * The value is compared with holder.getAdapterPosition() during binding, so it must be an
     * adapter position, and it takes effect the next time that row binds.
     */
    public void setJumpPosition(int jumpPosition) {
        this.jumpPosition = jumpPosition;
    }

    /**
     * Touch listener attached to every reply list that has replies. It resolves the owning comment
     * from the adapter that fired the event and forwards voice taps, row clicks and text long
     * presses.
     */
    class ReplyItemListener extends SimpleClickListener {
        /**
         * Keyed by reply adapter. bindReply adds entries, and bindComment removes the entry of a
         * list's old adapter before rebinding that list.
         */
        HashMap<BaseQuickAdapter, ReplyInfo> replyInfos = new HashMap<>();
        /**
         * Raw screen coordinates of the latest intercepted touch, passed to the host on a long
         * press.
         */
        float rawX, rawY;

        public void bindReply(BaseQuickAdapter adapter, BaseViewHolder holder, View itemView, MomentDetailComment comment) {
            replyInfos.put(adapter, new ReplyInfo(holder, itemView, comment));
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            // Coordinates are captured before delegating, so a long press detected from this
            // gesture sees them.
            rawX = e.getRawX();
            rawY = e.getRawY();
            return super.onInterceptTouchEvent(rv, e);
        }

        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.item_recorder_length_first_line:
                case R.id.item_recorder_length: {
                    ReplyInfo info = replyInfos.get(adapter);
                    if (info != null) {
                        // The position indexes info.comment.replys, the same list handed to the
                        // reply adapter, so positions line up.
                        MomentDetailComment reply = info.comment.replys.get(position);
                        // Tapping the reply that is already the playing source stops playback; any
                        // other tap loads this reply as the source and plays its voice URL.
                        if (AppApplicationLike.isAudioPlaying() && AppApplicationLike.playAudioUtil.isFilePathSource(reply.id)) {
                            AppApplicationLike.stopAudio();
                        } else {
                            AppApplicationLike.playAudioUtil.setUrlSource(reply.momentId, reply.id);
                            AppApplicationLike.playAudioUtil.play(reply.voiceComment.url);
                        }
                    }
                    break;
                }
            }
        }

        @Override
        public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
            ReplyInfo info = replyInfos.get(adapter);
            // Only text replies forward long presses, and itemView here is the reply list view
            // passed in by bindComment.
            if (info != null && info.comment.replys.get(position).getCommentType() == EnumCommentType.WORDS) {
                listener.onMomentReplyLongClick(position, info.itemView, info.comment, (int) rawX, (int) rawY);
            }
        }

        @Override
        public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
        }

        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // A row tap reports the reply position along with the parent comment to the host.
            ReplyInfo info = replyInfos.get(adapter);
            if (info != null) {
                listener.onMomentReplyClick(position, info.comment);
            }
        }

        /**
         * Holds what a reply event needs: the comment row's holder, the reply list view and the
         * parent comment.
         */
        class ReplyInfo {
            BaseViewHolder holder;
            View itemView;
            MomentDetailComment comment;

            public ReplyInfo(BaseViewHolder holder, View itemView, MomentDetailComment comment) {
                this.holder = holder;
                this.itemView = itemView;
                this.comment = comment;
            }
        }
    }

    /**
     * Callbacks to the host screen. Each momentId parameter receives a MomentDetailComment, not an
     * id.
     */
    public interface MomentDetailListener {
        void onClickText(MomentDetailComment momentId);

        void onClickGodCommentItem(MomentDetailComment momentId);

        void onClickGodCommentChildItem(BaseQuickAdapter adapter, View view, int position);

        void onMomentReplyClick(int position, MomentDetailComment item);

        void onMomentReplyLongClick(int position, View itemView, MomentDetailComment item, int rawX, int rawY);

        void onMomentPraiseUserClick(int position, UserBrief item, SMomentItemVO moment);
    }
}
