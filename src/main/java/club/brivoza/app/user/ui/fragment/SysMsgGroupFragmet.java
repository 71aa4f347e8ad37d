/*
 * Shows the system-message groups as a pull-to-refresh list, each row carrying a group's unread
 * count, and lets a long-press clear a group after confirmation. initData first fills the adapter
 * from the list cached in UserStorage, then registers two callbacks with SysMsgUnReadHelper under
 * this class's simple name: one replaces and re-caches the list when unread data arrives, the
 * other zeroes one group's count when it is read. onDestroy removes them by the same key. A
 * long-press uses the finger position recorded by the touch interceptor to place a one-button
 * popup, whose click goes through SysMsgGroupPopupClickListener to onClearClicked, the confirm
 * dialog and clearGroup.
 */
package club.brivoza.app.user.ui.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.utils.SysMsgUnReadHelper;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.entity.SUnReadDetailVO;
import club.brivoza.app.user.ui.adapter.SysMsgGroupAdapter;
import club.brivoza.app.utils.ConfirmDialog;
import club.brivoza.app.utils.UserStorage;

import com.ch.base.LocalBroadcasts;
import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.custom.LoadingHelper;
import com.ch.chui.ui.fragment.BaseFragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zyyoona7.popup.EasyPopup;

import java.util.ArrayList;

public class SysMsgGroupFragmet extends BaseFragment
        implements BaseQuickAdapter.OnItemLongClickListener, OnRefreshListener {

    SysMsgGroupAdapter adapter;
    RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    int page = 0;
    boolean female = false;
    /**
     * Last ACTION_DOWN position inside the RecyclerView as {x, y}; written by the touch
     * interceptor and read by onItemLongClick to anchor the popup.
     */
    float[] touchPoint = new float[2];

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static SysMsgGroupFragmet newInstance() {
        SysMsgGroupFragmet fragment = new SysMsgGroupFragmet();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_system_msg;
    }

    @Override
    protected void initView(View rootView) {
        refreshLayout = rootView.findViewById(R.id.smart_refresh);
        // Pull-down calls this fragment's onRefresh.
        refreshLayout.setOnRefreshListener(this);
        adapter = new SysMsgGroupAdapter();
        recyclerView = rootView.findViewById(R.id.dh_unread_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void bindListeners() {
        adapter.setOnItemLongClickListener(this);
        // The interceptor only records where each touch starts and returns false, so scrolling and
        // item clicks pass through unchanged; ACTION_DOWN arrives before the long-press fires, so
        // onItemLongClick sees the point where the press began.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchPoint[0] = e.getX();
                        touchPoint[1] = e.getY();
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    @Override
    protected void initData(View rootView, Bundle savedInstanceState) {
        // female stays false until onSuccess delivers a non-null user; a null user leaves it
        // unchanged.
        UserModule.sharedController().loadCurrentUser(new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                updateFemale((BaseUserVO) data);
            }

            public void updateFemale(BaseUserVO user) {
                if (user != null) {
                    female = user.isFemale();
                }
            }
        });
        // Cached groups are shown at once so the list is not blank while the helper fetches; the
        // cache holds the list last delivered or last changed by the callbacks below.
        if (UserStorage.INSTANCE.contains("SP_SYS_MSG_DETAIL_CACHE")) {
            ArrayList<SUnReadDetailVO> systemMsg = (ArrayList<SUnReadDetailVO>) UserStorage.INSTANCE.get("SP_SYS_MSG_DETAIL_CACHE");
            adapter.setNewData(systemMsg);
            adapter.loadMoreEnd(true);
        }
        // Registered under the class simple name, the same key onDestroy uses to remove it.
        SysMsgUnReadHelper.Companion.getInstance().addUnReadCallback(
                this.getClass().getSimpleName(), true, true, (success, apiStatus, result) -> {
            // Outcomes: success with a list replaces both data and cache; success with a null
            // result, or failure, calls loadMoreFail; success with a result whose list is null
            // leaves the shown rows untouched. Every path then ends in updateEmptyState, which
            // also stops the refresh animation.
            if (success) {
                    if (result != null) {
                        if (result.list != null) {
                            UserStorage.INSTANCE.put("SP_SYS_MSG_DETAIL_CACHE", result.list);
                            adapter.setNewData(result.list);
                            adapter.loadMoreEnd(true);
                        }

                    } else {
                        adapter.loadMoreFail();
                    }
            } else {
                adapter.loadMoreFail();
            }
            updateEmptyState();
            // Returning null satisfies the Kotlin function type, whose Unit result Java must still
            // return.
            return null;
        });

        // Runs when a group is marked read: matching rows drop to 0 and all counts are summed in
        // the same pass. Example: counts {A:3, B:2} with A read become {A:0, B:2}, total 2, so no
        // broadcast; reading B afterwards gives total 0 and sends it.
        SysMsgUnReadHelper.Companion.getInstance().addMessageGroupCallback(this.getClass().getSimpleName(), messageGroup -> {
            int unreadCount = 0;
            for (int i = 0; i < adapter.getData().size(); i++) {
                SUnReadDetailVO unreadDetail = (SUnReadDetailVO) adapter.getData().get(i);
                // Every row whose group matches is zeroed, not only the first.
                if (unreadDetail.messageGroup.equals(messageGroup)) {
                    unreadDetail.count = 0;
                }
                unreadCount += unreadDetail.count;
            }
            // The cache is rewritten only when the list has rows, so an empty adapter never
            // overwrites a previously cached list.
            if (adapter.getData().size() > 0) {
                UserStorage.INSTANCE.put("SP_SYS_MSG_DETAIL_CACHE", adapter.getData());
            }
            // Sent each time the sum is 0, which includes an empty list.
            if (unreadCount == 0) {
                LocalBroadcasts.sendAction("Broadcast_MESSAGE_CLEAN_SYS");
            }
            // Counts were changed in place on the adapter's own items, so a full rebind is needed
            // to redraw them.
            adapter.notifyDataSetChanged();


            return null;
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same key as both registrations in initData.
        SysMsgUnReadHelper.Companion.getInstance().removeCallbacks(this.getClass().getSimpleName());
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Within this fragment the list is replaced only by the unread callback from initData;
        // this completion just stops the refresh animation and re-checks for an empty list.
        SysMsgUnReadHelper.Companion.getInstance().refreshUnRead(true, () -> {
            updateEmptyState();
            return null;
        });
    }

    /**
     * Called after every load, refresh and clear: finishRefresh ends the pull-down animation even
     * when nothing changed, and the empty tip is set only when the adapter has no rows. A fresh
     * empty view is inflated on each such call.
     */
    private void updateEmptyState() {
        if (refreshLayout != null) {
            refreshLayout.finishRefresh();
        }
        if (adapter != null) {
            if (adapter.getData().isEmpty()) {
                View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_empty_view, null);
                TextView mEmptyTv = emptyView.findViewById(R.id.empty_tips);
                mEmptyTv.setText("空空如也...");
                adapter.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Shows the loading indicator, asks the server to clear the group, and on success re-runs the
     * unread refresh as onRefresh does. A failure shows the API message as a toast; onFinish
     * dismisses the indicator shown here.
     */
    public void clearGroup(String messageGroup) {
        LoadingHelper.getInstance().show(getActivity());
        UserModule.sharedController().clearGroupMessages(messageGroup, new ApiCallback() {
            @Override
            public void onSuccess(Object data) {
                onClearSuccess((CommonResult) data);
            }

            public void onClearSuccess(CommonResult dto) {
                SysMsgUnReadHelper.Companion.getInstance().refreshUnRead(true, () -> {
                    updateEmptyState();
                    return null;
                });
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
                ToastUtils.showShort(apiStatus.getMessage());
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingHelper.getInstance().dismiss(getActivity());
            }
        });
    }

    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        SUnReadDetailVO vo = (SUnReadDetailVO) adapter.getData().get(position);
        // Only rows with a message and outside the admin_broadcast group can be cleared; for other
        // rows no popup opens, but the long-press is still consumed by returning true.
        if (vo.messageDTO != null && !vo.messageGroup.equals("admin_broadcast")) {
            showPopupMenu(view, touchPoint, vo);
        }
        return true;
    }

    public void showClearDialog(SUnReadDetailVO vo) {
        // The message names the group and warns that clearing cannot be undone; the confirm button
        // starts clearGroup for this row's group.
        ConfirmDialog confirmDialog = ConfirmDialog.create(getActivity())
                .setMessage("这是" + vo.groupName + "，清空后不能恢复，是否确定清空？")
                .setConfirmButton("清空消息", (view, text, dialog) -> {
                    clearGroup(vo.messageGroup);
                    return true;
                })
                .setCancelText("取消");
        confirmDialog.show();
        // Reports the shown dialog to the GrowingIO agent after show().
        VdsAgent.showDialog((Dialog) confirmDialog);
    }


    public void showPopupMenu(View parentView, float[] touchPoint, SUnReadDetailVO vo) {
        // Default placement is ALIGN_BOTTOM pulled up by two thirds of the row height, flipped
        // near the top of the screen. Example: a 150 px row gives yoff = -100; a touch at y = 300
        // on a 2000 px screen is under the 400 px threshold, so gravity becomes ALIGN_TOP and yoff
        // = +100.
        int gravity = EasyPopup.VerticalGravity.ALIGN_BOTTOM;
        int yoff = 0;
        yoff = yoff - (int) (parentView.getHeight() * 0.6666667f);
        //如果是触点数组Y坐标小于0屏幕高度0.2 则向下弹动
        if (touchPoint[1] < AppUtils.getScreenHeight() * 0.2f) {
            gravity = EasyPopup.VerticalGravity.ALIGN_TOP;
            yoff = (-yoff);
        }
        // Example: on a 1000 px wide row a touch at x = 300 is under 500, giving xoff = 300 +
        // dipToPx(120); a touch at x = 700 gives xoff = 700.
        int xoff = 0;
        //如果触点X坐标小于控件宽度的1/2，X偏移再加120dp
        if (touchPoint[0] < parentView.getWidth() / 2f) {
            xoff = ((int) touchPoint[0]) + AppUtils.dipToPx(120f);
        } else {
            xoff = (int) touchPoint[0];
        }
        EasyPopup popupWindow = EasyPopup.create()
                .setContentView(getContext(), R.layout.nim_recent_contacts_pop)
                .setFocusAndOutsideEnable(true)
                .apply();
        LinearLayout buttonsView = (LinearLayout) popupWindow.findViewById(R.id.ll_btns);
        // The layout's own buttons are removed so the popup holds exactly one 120×40 dp clear
        // entry built below.
        buttonsView.removeAllViews();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtils.dipToPx(120f), AppUtils.dipToPx(40f));
        TextView clearButton = new TextView(parentView.getContext());
        clearButton.setText("清空");
        clearButton.setTextColor(Color.parseColor("#FF474766"));
        clearButton.setGravity(Gravity.CENTER);
        clearButton.setLayoutParams(lp);
        // The listener captures this popup and row and forwards the click to onClearClicked.
        clearButton.setOnClickListener(new SysMsgGroupPopupClickListener(this, popupWindow, vo));
        buttonsView.addView(clearButton);
        popupWindow.showAtAnchorView(parentView, gravity, EasyPopup.HorizontalGravity.LEFT, xoff, yoff);
    }

    /**
     * Package-private entry for SysMsgGroupPopupClickListener. It calls pop.dismiss() before opening the
     * confirm dialog.
     */
    final void onClearClicked(EasyPopup pop, SUnReadDetailVO vo, View view) {
        pop.dismiss();
        showClearDialog(vo);
    }
}
