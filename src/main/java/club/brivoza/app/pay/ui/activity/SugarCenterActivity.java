/*
 * Loads pay options with requestPayInfo into a vertical RecyclerView backed by VipCenterAdapter,
 * spaced by a custom item decoration, and shows progress until the request finishes. The screen
 * closes itself shortly after a PAY_SUCCESS broadcast whose PAY_RESULT_WHAT extra is 2.
 */
package club.brivoza.app.pay.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.common.PayBroadcastActions;
import club.brivoza.app.usercenter.model.result.PayInfoResult;
import club.brivoza.app.usercenter.ui.adapter.VipCenterAdapter;

import com.ch.base.net.ApiCallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;

public class SugarCenterActivity extends AppBaseActivity {

    RecyclerView recyclerView;
    VipCenterAdapter adapter;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_sugar_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = mRootView.findViewById(R.id.recycler_view_sugar_center);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty and is filled by the callback in initData.
        recyclerView.setAdapter(adapter = new VipCenterAdapter());
        recyclerView.addItemDecoration(new SpaceItemDecoration());
    }

    @Override
    protected void initListener() {
        mRootView.findViewById(com.netease.nim.avchatkit.R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showProgress();
        // The list is replaced only when both the result and its payInfos are non-null; otherwise
        // it keeps its current contents.
        PayServiceHolder.getPayController().requestPayInfo(new ApiCallback<PayInfoResult>() {
            @Override
            public void onSuccess(PayInfoResult payInfoResult) {
                super.onSuccess(payInfoResult);
                if (payInfoResult != null && payInfoResult.payInfos != null) {
                    adapter.setNewData(payInfoResult.payInfos);
                }
            }

            @Override
            public void onFailed(APIStatus error) {
                super.onFailed(error);
                ToastUtils.showShort(error.getMessage());
            }

            // Runs after both success and failure, so progress is always hidden once the request
            // ends.
            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }
        });
    }

    @Override
    protected String[] provideBroadcastActions() {
        return new String[]{PayBroadcastActions.PAY_SUCCESS};
    }

    @Override
    protected void onReceiveBroadcast(String action, Intent intent) {
        // Matches on intent.getAction() rather than the action parameter.
        if (PayBroadcastActions.PAY_SUCCESS.equals(intent.getAction())) {
            int what = intent.getIntExtra("PAY_RESULT_WHAT", 0);

            // Only PAY_RESULT_WHAT equal to 2 reacts: a toast, then finish after 100 ms. Other
            // values, and a missing extra that reads as 0, are ignored.
            if (what == 2) {
                ToastUtils.showShort("充值糖果成功");
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 100);
            }
        } else {
            super.onReceiveBroadcast(action, intent);
        }
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(getActivity()).statusBarView(com.ch.base.R.id.immersion_status_bar_view).init();
    }

    /**
     * Gives the first item 20 dp above and below, and every other item 20 dp below only. With
     * three items that is top 20 and bottom 20, then bottom 20, then bottom 20.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int bottomSpace = AppUtils.dipToPx(20f);
        int topSpace = AppUtils.dipToPx(20f);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // When the adapter position is 0 the item gets 20dp above and below. A one-item list always
            // takes this branch, never the last-item one.
            if (parent.getChildAdapterPosition(view) == 0) { // first
                outRect.top = topSpace;
                outRect.bottom = bottomSpace;
            } else if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) { // last
                // topSpace equals bottomSpace (both 20 dp), so the last item gets the same gap as
                // a middle one.
                outRect.bottom = topSpace;
            } else {
                outRect.bottom = bottomSpace;
            }
        }
    }
}
