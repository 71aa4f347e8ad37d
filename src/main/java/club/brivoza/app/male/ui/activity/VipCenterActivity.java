/*
 * VIP screen listing purchasable product items in a RecyclerView with a linear layout manager and
 * VipCenterAdapter. initView builds the list, adapter and spacing decoration; initData then
 * fetches the VIP payment items and hands them to that same adapter, so it relies on initView
 * having run. Failures show the server message as a toast and progress is hidden in onFinish.
 */
package club.brivoza.app.male.ui.activity;

import android.graphics.Rect;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.male.MaleCreator;
import club.brivoza.app.male.model.result.PayInfoResult;
import club.brivoza.app.male.ui.adapter.VipCenterAdapter;

import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.utils.AndroidUtils;
import com.ch.base.utils.ToastUtils;

/**
 * VIP中心
 */
public class VipCenterActivity extends AppBaseActivity {
    RecyclerView rv_list;
    VipCenterAdapter adapter;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_vip_center;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        rv_list = mRootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_list.setAdapter(adapter = new VipCenterAdapter());
        rv_list.addItemDecoration(new VipDecoration());
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showProgress();
        MaleCreator.getAppController().getVipPayinfos(new APICallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                PayInfoResult result = (PayInfoResult) data;
                // A null result or list leaves the adapter's current data untouched.
                if (result != null && result.payInfos != null) {
                    adapter.setNewData(result.payInfos);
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
        });
    }

    /**
     * Row offsets: the first row gets top dp2px(30) and bottom dp2px(20), the last row bottom
     * dp2px(30), and every other row bottom dp2px(20). With three rows that is 0: top 30 and
     * bottom 20, 1: bottom 20, 2: bottom 30, all before the dp2px conversion.
     */
    private class VipDecoration extends RecyclerView.ItemDecoration {
        int cPadding = AndroidUtils.dp2px(20);
        int ePadding = AndroidUtils.dp2px(30);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The first-row check runs before the last-row check, so a single row gets top 30 and
            // bottom 20, not bottom 30.
            if (parent.getChildLayoutPosition(view) == 0) {
                outRect.top = ePadding;
                outRect.bottom = cPadding;
            } else if (parent.getChildLayoutPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.bottom = ePadding;
            } else {
                outRect.bottom = cPadding;
            }
        }
    }
}
