/*
 * Shows a paged list of system messages for one category, read from the "key" argument, and routes
 * taps, child-view taps and long presses on them. Pages come from UserModule's getMessageList:
 * offset 0 replaces the list, later offsets append, and a server offset of -1 ends paging. reload
 * resets the offset and bumps loadGeneration, so callbacks from requests started earlier are
 * ignored. A new-message broadcast reloads at once if the page is visible, or sets a pending flag
 * that setUserVisibleHint acts on later. Long presses open a delete popup placed from the last
 * touch-down point, which the item touch listener records.
 */
package club.brivoza.app.user.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.common.tracking.EventNames;
import club.brivoza.app.common.tracking.GrowingTracker;
import club.brivoza.app.moment.MomentComponent;
import club.brivoza.app.moment.model.entity.MomentDetailComment;
import club.brivoza.app.moment.model.request.PutMomentCommentsPraiseParam;
import club.brivoza.app.push.PushJumpHandler;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.utils.SysMsgUnReadHelper;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.EntityMsgFastReplyParam;
import club.brivoza.app.user.model.entity.SMessageItemVO;
import club.brivoza.app.user.model.entity.SMessageMomentVO;
import club.brivoza.app.user.model.result.MessageListResult;
import club.brivoza.app.user.ui.activity.MsgFastReplyActivity;
import club.brivoza.app.user.ui.adapter.SysMsgAdapter;
import club.brivoza.app.usercenter.UserCenterProvider;
import club.brivoza.app.usercenter.model.entity.EnterPathEnum;
import club.brivoza.app.utils.ConfirmDialog;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.UrlUtils;
import com.ch.chui.ui.fragment.BaseFragment;
import com.ch.webview.WebHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zyyoona7.popup.EasyPopup;

import java.util.Collection;
import java.util.List;

/**
 * Acts as its own listener for adapter clicks, child clicks, long clicks, the adapter's message
 * long-click callback and pull-to-refresh.
 */
public class SysMsgFragment extends BaseFragment implements
        SysMsgAdapter.ItemLongClickListener,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener,
        com.scwang.smartrefresh.layout.listener.OnRefreshListener {

    RecyclerView recyclerView;
    SysMsgAdapter adapter;
    /**
     * Offset of the next page to request: 0 means the first page, whose result replaces the data;
     * -1, copied from a server result, means no more pages.
     */
    int offset = 0;
    /** Bumped by reload, so a reply to an earlier request is dropped. */
    int loadGeneration = 0;

    /**
     * 收到新消息时若页面不可见，待可见后再刷新列表。
     */
    boolean hasPendingRefresh = false;
    /**
     * Category string from the arguments; "admin_broadcast" changes the adapter constructor, lets
     * broadcast H5 links open in a web page, and turns off the long-press menu.
     */
    String msgType;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set to true before a cancel-fire request and to false on its failure; onFinish reads it to
     * decide whether to reload.
     */
    public boolean requestSucceeded = true;

    /**
     * x and y of the last ACTION_DOWN in RecyclerView coordinates, used to place the long-press
     * popup.
     */
    float[] touchDownPosition = new float[2];

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system_msg;
    }

    @Override
    protected void initView(View rootView) {
        // Requires arguments holding a non-null "key" string, because msgType is dereferenced with
        // equals throughout.
        msgType = getArguments().getString("key");
        refreshLayout = rootView.findViewById(R.id.refresh);
        refreshLayout.setOnRefreshListener(this);

        // Only categories other than the broadcast one pass this fragment to the adapter
        // constructor.
        if (msgType.equals("admin_broadcast")) {
            adapter = new SysMsgAdapter();
        } else {
            adapter = new SysMsgAdapter(this);
        }
        recyclerView = rootView.findViewById(R.id.sys_msg_recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // offset 为 -1 时表示没有更多数据
        adapter.setOnLoadMoreListener(() -> {
            if (offset >= 0) {
                loadMessages();
            }
        }, recyclerView);
    }

    @Override
    protected void bindListeners() {
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemLongClickListener(this);

        // Never intercepts (it returns false), so scrolling and clicks are unchanged; it only
        // records where the finger went down for showPopupMenu.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownPosition[0] = e.getX();
                        touchDownPosition[1] = e.getY();
                        break;
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    protected void initData(View rootView, Bundle mSavedInstance) {
        // Category and item width (screen width in pixels) are set on the adapter before the first
        // page is requested.
        adapter.category = msgType;
        adapter.itemWidth = getResources().getDisplayMetrics().widthPixels;
        loadMessages();
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{
                "Broadcast_MESSAGE_NEW_MSG",
                "Broadcast_UPDATE_MEMO_LIST"
        };
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Actions are compared case-insensitively. reload clears hasPendingRefresh, so the flag
        // stays set only while the page is hidden.
        if ("Broadcast_MESSAGE_NEW_MSG".equalsIgnoreCase(action)) {
            hasPendingRefresh = true;
            if (getUserVisibleHint()) {
                reload();
            }
        } else if ("Broadcast_UPDATE_MEMO_LIST".equalsIgnoreCase(action)) {
            // Redraws the current items without fetching them again.
            adapter.notifyDataSetChanged();
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    private void loadMessages() {
        if (offset == 0) {
            // the spinner only: the request is this one (a refresh would ask page 0 again, already read)
            refreshLayout.autoRefreshAnimationOnly();
        }
        // Captures the generation of this request. Example: a load-more at offset 20 is in flight
        // and the user pulls to refresh; loadGeneration goes 0→1, so the old reply fails the check
        // and cannot append to the new list.
        final int generation = loadGeneration;
        UserModule.sharedController().getMessageList(offset, msgType, new ApiCallback<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult o) {
                if (generation != loadGeneration) {
                    return;
                }
                handleMessageList((MessageListResult) o);
            }

            public void handleMessageList(MessageListResult result) {
                // The group is marked read on every successful reply, even one without a list.
                SysMsgUnReadHelper.Companion.getInstance().markMessageGroupRead(msgType);
                if (result != null && result.list != null) {
                    // Only the first page sets the unread marker position from unReadCount and
                    // replaces the data; later pages are appended.
                    if (offset == 0) {
                        adapter.setUnreadPosition(result.unReadCount);
                        adapter.setNewData(result.list);
                    } else {
                        adapter.addData((Collection) result.list);
                    }
                    // The next offset comes from the server, not from counting items, and -1 ends
                    // load-more.
                    offset = result.offset;
                    if (offset == -1) { // 没有更多了
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete(); // 复原为原始状态
                    }
                } else {
                    adapter.loadMoreFail();
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                adapter.loadMoreFail();
                super.onFailed(apiStatus);
            }

            @Override
            public void onFinish() {
                // Same stale check as onSuccess, so an old request cannot stop the spinner or set
                // the empty view for the current one.
                if (generation != loadGeneration) {
                    return;
                }
                refreshLayout.finishRefresh();
                // The empty-state view is inflated again each time a load finishes with no items.
                if (adapter.getData().isEmpty()) {
                    View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
                    TextView tips = emptyView.findViewById(R.id.empty_tips);
                    tips.setText("空空如也...");
                    adapter.setEmptyView(emptyView);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs a refresh that was put off because the broadcast arrived while the page was hidden.
        if (isVisibleToUser && hasPendingRefresh) {
            reload();
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        final SMessageItemVO entity = adapter.getItem(position);
        if (entity != null) {
            // A deleted moment only shows a toast; no navigation happens.
            if (entity.moment != null && Boolean.TRUE.equals(entity.moment.getMomentDeleted())) {
                ToastUtils.showMessage(getActivity(), "该显摆已删除");
                return;
            }
            // A broadcast item without an http URL falls through to the type switch like any other
            // item.
            if (msgType.equals("admin_broadcast")
                    && entity.broadcast != null
                    && UrlUtils.isHttpUrl(entity.broadcast.getH5Url())) {
                WebHelper.openUrl(getActivity(), entity.broadcast.getH5Url());
            } else {
                // The type must be non-null, because a switch on a null String throws a
                // NullPointerException.
                switch (entity.type) {
                    case "apply_view_fire":
                    case "photo_like":
                        viewPhoto(entity, view, position);
                        break;
                    case "cert_success":
                        UserModule.sharedFlow().openCertCenter(view.getContext());
                        break;
                    case "sugar_recharge":
                        UserModule.sharedFlow().openAccount(view.getContext());
                        break;
                    case "like":
                        if (entity.redirect != null)
                            UserModule.sharedFlow().openUserDetail(getActivity(), entity.redirect.userId, EnterPathEnum.other);
                        break;
                    default:
                        // Any other type goes to the push redirect handler with the item's
                        // redirect.
                        PushJumpHandler.dispatchRedirect(getActivity(), entity.redirect);
                        break;
                }
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        // The moment may be absent for items that are not about a moment; only the comment and
        // like branches dereference it.
        List<SMessageItemVO> datas = baseQuickAdapter.getData();
        SMessageItemVO entity = datas.get(position);
        SMessageMomentVO moment = entity.moment;

        switch (view.getId()) {
            case R.id.iv_moment_list_comments:
                // 显片评论
                if (moment.getCommentClosed() != null && moment.getCommentClosed()) {
                    ToastUtils.showShort("这条显摆已关闭评论");
                    return;
                }
                EntityMsgFastReplyParam replyParam = new EntityMsgFastReplyParam(
                        moment.getMomentId(),
                        moment.getParentCommentId(),
                        moment.getCommentId(),
                        entity.otherUserId,
                        entity.otherUserNickName,
                        moment.getMyAlias()
                );
                MsgFastReplyActivity.newInstance(getActivity(), replyParam);
                break;

            /**
             * 显摆评论赞
             */
            case R.id.tv_moment_comment_like:
                // togglePraise must run before the local flip, because it builds the request from
                // the current state. Example: praised false with count 3 sends praise=true, then
                // shows true with count 4 until the server reply overwrites both values.
                togglePraise(moment, position);
                moment.setPraised(moment.getPraised() == null || !moment.getPraised()); // 取反
                // A null count counts as 0, so un-praising from null shows -1.
                int praiseCount = moment.getPraiseCount() == null ? 0 : moment.getPraiseCount();
                if (moment.getPraised())
                    moment.setPraiseCount(praiseCount + 1);
                else
                    moment.setPraiseCount(praiseCount - 1);
                // 局部刷新
                baseQuickAdapter.notifyItemChanged(position);
                break;

            case R.id.tv_reset_fire:
                // The dialog appears only when imageId is non-empty and not "-1".
                showCancelFireDialog(entity.imageId);
                break;

            case R.id.msg_avater:
                // 非马甲，且有跳转link，直接跳转到link
                if (!entity.iconVest && entity.redirect != null && !TextUtils.isEmpty(entity.redirect.userId)) {
                    UserModule.sharedFlow().openUserDetail(getActivity(), entity.redirect.userId, EnterPathEnum.other);
                    break;
                }
                // 不处理
                if (entity.iconVest) {
                    ToastUtils.showShort("这是一个马甲");
                    break;
                }
                onItemClick(baseQuickAdapter, view, position);
                break;

            case R.id.msg_content:
                onItemClick(baseQuickAdapter, view, position);
                break;

            case R.id.msg_image:
                viewPhoto(entity, view, position);
                break;

            default:
                break;
        }
    }

    private void viewPhoto(SMessageItemVO entity, View view, int position) {
        // An empty imageId does nothing, and "-1" marks a deleted photo.
        if (TextUtils.isEmpty(entity.imageId)) {
            return;
        }
        if ("-1".equals(entity.imageId)) {
            ToastUtils.showMessage(getActivity(), "照片已被删除");
            return;
        }
        // Loads the current user on each tap and looks for the photo in that user's pics list.
        UserModule.sharedController().loadCurrentUser(new ApiCallback() {

            @Override
            public void onSuccess(Object extend) {
                handlePics((BaseUserVO) extend);
            }

            public void handlePics(BaseUserVO result) {
                if (result == null) return;

                if (result.pics == null || result.pics.isEmpty()) {
                    ToastUtils.showMessage(getActivity(), "照片已被删除");
                    return;
                }

                // Linear search by id. If no id matches, the index stays -1 and the photo counts
                // as deleted.
                int picIndex = -1;
                for (int j = 0; j < result.pics.size(); j++) {
                    if (entity.imageId.equals(result.pics.get(j).id)) {
                        picIndex = j;
                        break;
                    }
                }
                if (picIndex < 0) {
                    ToastUtils.showMessage(getActivity(), "照片已被删除");
                    return;
                }

                // Opens the gallery at the matched index, with the whole pics list of the current
                // user.
                UserModule.sharedFlow().openMyPhotoGallery(getActivity(), result.pics, picIndex, false);

            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                ToastUtils.showShort(apiStatus.getMessage());
            }
        });
    }

    /**
     * 显片、马甲评论赞请求
     */
    public void togglePraise(SMessageMomentVO moment, int position) {
        // Sends the opposite of the current praised state, with null counting as not praised.
        // Success replaces the local state with the server's values; failure flips it back.
        MomentComponent.getMomentController().praiseComment(
                new PutMomentCommentsPraiseParam(moment.getMomentId(),
                        moment.getCommentId(),
                        moment.getPraised() == null || !moment.getPraised()),
                new ApiCallback<MomentDetailComment>() {
                    @Override
                    public void onSuccess(MomentDetailComment extend) {
                        handlePraiseResult((MomentDetailComment) extend);
                    }

                    public void handlePraiseResult(MomentDetailComment result) {
                        super.onSuccess(result);
                        // Values from the server replace the optimistic ones set in
                        // onItemChildClick.
                        moment.setPraised(result.praised);
                        moment.setPraiseCount(result.praiseCount);
                        adapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                        ToastUtils.showShort(apiStatus.getMessage());
                        // Undoes the optimistic flip by flipping again and moving the count by
                        // one. Example: 3 and not praised became true with 4; on failure it
                        // returns to false with 3.
                        moment.setPraised(moment.getPraised() == null || !moment.getPraised()); // 取反
                        int praiseCount = moment.getPraiseCount() == null ? 0 : moment.getPraiseCount();
                        if (moment.getPraised())
                            moment.setPraiseCount(++praiseCount);
                        else
                            moment.setPraiseCount(--praiseCount);
                        adapter.notifyItemChanged(position);
                    }
                });
    }

    private void showCancelFireDialog(String photoID) {
        // Both the dialog and its tracking events are skipped for an empty or "-1" photo id.
        if (!TextUtils.isEmpty(photoID) && !"-1".equals(photoID)) {
            GrowingTracker.newEventBuilder(EventNames.CANCEL_FIRE_DIALOG_SHOW).track2();
            ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity())
                    .setMessage("取消阅后即焚后，其他用户查看这张照片将没有时间限制，取消后不可恢复。是否确定？")
                    .setConfirmButton("取消阅后即焚", (dialog, tag, isChecked) -> {
                        cancelFire(photoID);
                        GrowingTracker.newEventBuilder(EventNames.CANCEL_FIRE_CONFIRM).track2();
                        return true;
                    })
                    .setCancelText("再想想");
            confirmDialog.show();
            // Reports the dialog that was just shown to the GrowingIO agent.
            VdsAgent.showDialog((Dialog) confirmDialog);
        }
    }

    private void cancelFire(String photoId) {
        // Clears any failure from an earlier request. onFragmentShow here is paired with
        // onFragmentHide in onFinish.
        requestSucceeded = true;
        onFragmentShow();
        // Asks the user center to restore the image for the "fire" kind.
        UserCenterProvider.obtainController().restoreImage(photoId, "fire", new ApiCallback<CommonResult>() {

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                requestSucceeded = false;
                ToastUtils.showShort(apiStatus.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onFragmentHide();
                // Reloads only if onFailed did not run for this request.
                if (requestSucceeded) {
                    reload();
                }
            }
        });
    }

    /**
     * 下拉刷新.
     */
    @Override
    public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
        // Pull-to-refresh starts again from the first page.
        reload();
    }


    /**
     * Resets paging, drops any pending refresh and raises the generation so in-flight replies are
     * ignored, then requests page 0.
     */
    public void reload() {
        hasPendingRefresh = false;
        offset = 0;
        loadGeneration++;
        loadMessages();
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter baseAbAdapt, View view, int position) {
        SMessageItemVO item = (SMessageItemVO) baseAbAdapt.getData().get(position);
        if (msgType.equals("admin_broadcast")) {
            return true;
        }
        showPopupMenu(view, touchDownPosition, item);
        return true;
    }

    public void deleteMessage(String id) {
        onFragmentShow();
        // On success the whole list reloads from page 0 rather than removing one row.
        // onFragmentShow and onFragmentHide bracket the request.
        UserModule.sharedController().deleteMessage(id, new ApiCallback() {
            @Override
            public void onSuccess(Object extend) {
                handleDeleteResult((CommonResult) extend);
            }

            public void handleDeleteResult(CommonResult result) {
                reload();
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                ToastUtils.showShort(apiStatus.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                onFragmentHide();

            }
        });
    }

    public void showPopupMenu(View itemView, float[] touchDownPosition, SMessageItemVO item) {
        // By default the popup aligns to the bottom of the item, raised by two thirds of its
        // height. If the touch is in the top 20% of the screen height, it aligns to the top and
        // the offset turns positive. Example: a 150px item gives yoff -100, or +100 near the top.
        int yoff = -(int) (itemView.getHeight() * 0.6666667f);
        int vGravity = EasyPopup.VerticalGravity.ALIGN_BOTTOM;
        if (touchDownPosition[1] < AppUtils.getScreenHeight() * 0.2f) {
            vGravity = EasyPopup.VerticalGravity.ALIGN_TOP;
            yoff = -yoff;
        }
        // A touch in the left half of the item moves the popup right by its own 120dp width past
        // the touch x; otherwise the offset is the touch x.
        int xoff = touchDownPosition[0] < (itemView.getWidth() / 2.0f) ? (int) touchDownPosition[0] + AppUtils.dipToPx(120.0f) : (int) touchDownPosition[0];

        EasyPopup popupWindow = EasyPopup.create()
                .setContentView(getContext(), R.layout.nim_recent_contacts_pop)
                .setFocusAndOutsideEnable(true)
                .apply();

        LinearLayout buttonsView = (LinearLayout) popupWindow.findViewById(R.id.ll_btns);
        // The inflated layout's buttons are cleared and one 120×40dp delete button is added.
        buttonsView.removeAllViews();
        // 默认宽高
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtils.dipToPx(120.0f), AppUtils.dipToPx(40.0f));
        // 添加删除按钮
        TextView deleteBtnTxt = new TextView(itemView.getContext());
        deleteBtnTxt.setText("删除");
        deleteBtnTxt.setTextColor(Color.parseColor("#FF474766"));
        deleteBtnTxt.setGravity(Gravity.CENTER);
        deleteBtnTxt.setLayoutParams(params);
        deleteBtnTxt.setOnClickListener(v -> onPopupDeleteClick(popupWindow, item, v));
        buttonsView.addView(deleteBtnTxt);

        popupWindow.showAtAnchorView(itemView,
                vGravity, EasyPopup.HorizontalGravity.LEFT, xoff, yoff);
    }

    /**
     * 系统消息点击popupWindow删除操作响应
     */
    final void onPopupDeleteClick(EasyPopup popupWindow, SMessageItemVO item, View view) {
        // Dismisses the popup before deleting, so it closes whatever the request's outcome.
        popupWindow.dismiss();
        deleteMessage(item.id);
    }

    @Override
    public void onMessageLongClick(View itemView, int position, SMessageItemVO item) {
        // Reads the item from the adapter's data at position rather than using the item passed in,
        // then applies the same broadcast exclusion as onItemLongClick.
        final SMessageItemVO messageItemVO = adapter.getData().get(position);
        if (msgType.equals("admin_broadcast")) {
            return;
        }
        showPopupMenu(itemView, touchDownPosition, messageItemVO);
    }


}
