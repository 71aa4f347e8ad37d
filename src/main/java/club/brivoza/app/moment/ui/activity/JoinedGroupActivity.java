/*
 * Shows the circles the user follows, with the server's specialFocus entries first and then
 * myCoteries, in a flow layout whose footer leads to more circles. The edit button switches to
 * edit mode; editing and adapter.showDelete turn on together, allowing drag reordering and
 * tap-to-remove. Special entries cannot be removed or used as a drop target. Leaving edit mode
 * after a change sends the remaining non-special ids in display order through editCoterie and
 * broadcasts EDIT_MY_GROUP. The list reloads from that broadcast only while the activity is not in
 * the foreground, so a reload follows changes made on other screens and not the activity's own
 * save.
 */
package club.brivoza.app.moment.ui.activity;

import com.ch.okhttp.ApiProxyFactory;
import club.brivoza.app.moment.MomentComponent;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.common.Constants;
import club.brivoza.app.moment.MomentApi;
import club.brivoza.app.moment.model.entity.SCoterieVO;
import club.brivoza.app.moment.model.request.PutCoterieEditParam;
import club.brivoza.app.moment.model.result.SFocusCoterieVO;
import club.brivoza.app.moment.ui.adapter.JoinedGroupAdapter;
import club.brivoza.app.moment.ui.view.SpaceItemDecoration;
import club.brivoza.app.ui.widget.FlowLayoutManager;

import com.ch.base.LocalBroadcastHelper;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiResponse;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.base.utils.AndroidUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class JoinedGroupActivity extends AppBaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private ImageView backButton;
    private RecyclerView recyclerView;
    JoinedGroupAdapter adapter;
    private TextView dragTips, editButton, addMoreTips;
    /**
     * Shown only when the adapter has no data after a load or a save finishes.
     */
    TextView emptyView;

    /**
     * The enter animation here pairs with the exit animation in the finish override.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, JoinedGroupActivity.class);
        context.startActivity(intent);
        //添加动画
        context.overridePendingTransition(R.anim.up_enter, 0);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_joined_group;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backButton = (ImageView) findViewById(R.id.iv_joined_group_back);
        recyclerView = (RecyclerView) findViewById(R.id.rv_joined_group_content);
        dragTips = (TextView) findViewById(R.id.tv_joined_group_drag_tips);
        editButton = (TextView) findViewById(R.id.tv_joined_group_edit);
        emptyView = (TextView) findViewById(R.id.tv_joined_group_empty);
        //设置layout manager
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.addItemDecoration(new SpaceItemDecoration(7.5f));

        adapter = new JoinedGroupAdapter();
        // The footer is built in code and hidden while editing, so no circles can be added during
        // editing.
        addMoreTips = new TextView(this);
        addMoreTips.setTextSize(16f);
        addMoreTips.setTextColor(Color.parseColor("#FF5856D6"));
        addMoreTips.setText("+添加更多圈子");
        addMoreTips.setPadding(AndroidUtils.dp2px(2f), 0, 0, AndroidUtils.dp2px(20f));
        addMoreTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到更多圈子
                MomentComponent.getMomentFlow();
                MoreGroupActivity.start(JoinedGroupActivity.this);
            }
        });
        // As a footer it sits after every data item, which is why onMove compares the target
        // position with the data size.
        adapter.addFooterView(addMoreTips);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Gives drag flags only in edit mode, and always 0 swipe flags, so items can never
                // be dismissed by swiping.
                if (editing) {
                    return makeMovementFlags(15, 0);
                }
                return 0;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolderTarget) {

                int positionStart = viewHolder.getAdapterPosition();
                int positionEnd = viewHolderTarget.getAdapterPosition();
                // A target at or beyond the data size is the footer, so the drop is refused.
                if (positionEnd >= adapter.getData().size()) {
                    return false;
                }
                // Special circles keep their place at the front; nothing can be dropped onto their
                // positions.
                if (specialFocus.contains(adapter.getData().get(positionEnd))) {
                    return false;
                }
                // Adjacent swaps shift the items in between by one. For example, moving 1 to 4
                // swaps 1-2, 2-3 and 3-4, so the dragged item ends at 4 and the former items 2 to
                // 4 move up to 1 to 3.
                if (positionStart < positionEnd) {
                    for (int i = positionStart; i < positionEnd; i++) {
                        Collections.swap(adapter.getData(), i, i + 1);
                    }
                } else {
                    for (int i = positionStart; i > positionEnd; i--) {
                        Collections.swap(adapter.getData(), i, i - 1);
                    }
                }
                adapter.notifyItemMoved(positionStart, positionEnd);
                // Marks that there is unsaved order to send when edit mode ends.
                changed = true;
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }
        });
        itemTouchHelper.attachToRecyclerView(recyclerView);
        // The adapter is bound after the touch helper is attached, and both use the same
        // RecyclerView.
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        adapter.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // loadData's onFinish hides this progress on both success and error.
        showProgress();
        loadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while another screen is in front, so broadcasts from there trigger a reload.
        resumed = false;
    }

    /**
     * Read by getMovementFlags; onClick always sets it together with adapter.showDelete.
     */
    boolean editing = false;
    /**
     * Set by a move or a removal and cleared only after a save succeeds, so a failed save is sent
     * again the next time edit mode ends.
     */
    boolean changed = false;
    private ArrayList<SCoterieVO> myCoteries;
    ArrayList<SCoterieVO> specialFocus;
    private ArrayList<SCoterieVO> merged;
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        // While this screen is in front, its own EDIT_MY_GROUP broadcast is ignored, so the edited
        // list is not reloaded over itself.
        resumed = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_joined_group_back:
                finish();
                break;
            case R.id.tv_joined_group_edit:
                // showDelete true means the user is leaving edit mode, so the button label, drag
                // tip and footer go back to normal.
                if (adapter.showDelete) {
                    editing = false;
                    adapter.showDelete = false;
                    dragTips.setVisibility(View.INVISIBLE);
                    editButton.setText("编辑");
                    addMoreTips.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    //如果改动则保存
                    if (changed) {

                        ArrayList<String> join = new ArrayList<>();
                        // Rebuilds myCoteries in the current display order and drops every entry
                        // found in specialFocus. For example, data [S1, B, A] after a reorder
                        // gives the ids [B, A], sent as the full new list.
                        myCoteries.clear();
                        myCoteries.addAll(adapter.getData());
                        myCoteries.removeAll(specialFocus);
                        for (SCoterieVO coterieVO : myCoteries) {
                            join.add(coterieVO.id);
                        }
                        showProgress();
                        MomentComponent.getMomentController();
                        PutCoterieEditParam param = new PutCoterieEditParam();
                        param.coterieIds = join;
                        MomentComponent.getMomentManager();
                        ApiProxyFactory.create(MomentApi.class).editCoterie(param, new ApiCallback<CommonResult>() {
                            @Override
                            public void onSuccess2(CommonResult result) {
                                super.onSuccess2(result);
                                changed = false;
                                LocalBroadcastHelper.sendAction(Constants.BroadcastActions.EDIT_MY_GROUP);
                            }

                            @Override
                            public void onError(ApiResponse response) {
                                super.onError(response);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                hideProgress();
                                // The empty view is updated after a save whether it succeeded or
                                // failed, because removals may have emptied the list.
                                if (adapter.getData().isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } else {
                    editing = true;
                    adapter.showDelete = true;
                    dragTips.setVisibility(View.VISIBLE);
                    editButton.setText("完成");
                    addMoreTips.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //如果处于编辑模式
        if (this.adapter.showDelete) {
            SCoterieVO coterieVO = (SCoterieVO) adapter.getData().get(position);
            // Special circles cannot be removed.
            if (specialFocus.contains(coterieVO)) {
                return;
            }
            adapter.getData().remove(position);
            adapter.notifyItemRemoved(position);
            changed = true;
        } else {
            SCoterieVO coterieVO = (SCoterieVO) adapter.getData().get(position);
            //特殊圈子不能显示关注按钮
            if(specialFocus.contains(coterieVO)){
                MomentComponent.getMomentFlow();
                GroupMomentActivity.startWithoutRight(this, (SCoterieVO) this.adapter.getData().get(position));
                return;
            }
            //跳转到动态
            MomentComponent.getMomentFlow();
            GroupMomentActivity.start(this, (SCoterieVO) this.adapter.getData().get(position));
        }
    }

    @Override
    public void finish() {
        // Runs for the back button and every other finish, so the exit animation is always
        // applied.
        super.finish();
        //添加动画
        overridePendingTransition(0, R.anim.up_exit);
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{Constants.BroadcastActions.EDIT_MY_GROUP};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        if (Constants.BroadcastActions.EDIT_MY_GROUP.equalsIgnoreCase(action)) {
            // Reloads only while the activity is not in the foreground, which ignores the
            // broadcast from its own save.
            if (!resumed) {
                loadData();
                //刷新数据
            }
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    /**
     * Replaces both source lists with the server's data and shows specialFocus followed by
     * myCoteries in a new merged list. specialFocus is also passed to the adapter through
     * setJoinedList. Any unsaved local edits are discarded.
     */
    private void loadData() {
        MomentComponent.getMomentController();
        MomentComponent.getMomentManager();
        ApiProxyFactory.create(MomentApi.class).getAllFocusMoments(new BaseTokenParam(), new ApiCallback<SFocusCoterieVO>() {
            @Override
            public void onSuccess2(SFocusCoterieVO result) {
                specialFocus = result.specialFocus;
                myCoteries = result.myCoteries;
                merged = new ArrayList<>();
                merged.addAll(specialFocus);
                merged.addAll(myCoteries);
                adapter.setNewData(merged);
                adapter.setJoinedList(specialFocus);
                super.onSuccess2(result);
            }

            @Override
            public void onError(ApiResponse response) {
                super.onError(response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
                // Runs after both success and error, so a failed first load shows the empty view.
                if (adapter.getData().isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }
}
