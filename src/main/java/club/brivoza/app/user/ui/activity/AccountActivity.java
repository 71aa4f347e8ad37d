/*
 * Shows the user's candy balance in a list header above a paged list of candy-house items that can
 * be exchanged for candies. initData loads the current user first, and loadHouses fetches the
 * first page only after that succeeds. Later pages come from the adapter's load-more hook, which
 * uses the shared offset field; each reply advances it, and -1 marks the list as exhausted.
 * Tapping an item's exchange button reloads the user, compares the balance with the price, and
 * then opens the exchange flow with request code 888. An OK result from that flow is passed back
 * to this activity's caller.
 */
package club.brivoza.app.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.model.entity.MybHouse;
import club.brivoza.app.pay.model.result.GetMyBHouseListResult;
import club.brivoza.app.pay.ui.adapter.CandyHouseAdapter;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.ui.view.AccountHeader;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class AccountActivity extends AppBaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {

    private CandyHouseAdapter adapter;
    AccountHeader header;
    RecyclerView recyclerView;
    private BaseUserVO user;
    /**
     * Paging cursor sent with every list request. 0 means the first page, which replaces the list.
     * A value from the server continues paging, and -1 means no pages remain, so load-more
     * requests are ignored.
     */
    int offset = 0;

    /**
     * Backing list given to the adapter. The first page replaces it and later pages are appended
     * to it.
     */
    private ArrayList<MybHouse> houses = new ArrayList<>();

    /**
     * The intent carries no extras; the screen loads all of its data itself in initData.
     */
    public static void newInstance(Activity activity) {
        Intent intent = new Intent(activity, AccountActivity.class);

        activity.startActivity(intent);
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_account;
    }

    @Override
    protected void initView(@Nullable Bundle bundle) {

        // The header is added to the adapter after the load-more listener is set, so it shows as
        // the list's header view above the houses.
        header = new AccountHeader(getActivity());

        adapter = new CandyHouseAdapter();
        recyclerView = findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // The listener is bound to this RecyclerView so the adapter can ask for more when the end
        // is reached. The offset check stops further requests once offset has been set to -1.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){
            @Override
            public void onLoadMoreRequested() {
                if (offset >= 0) {
                    loadHouses();
                }
            }
        } , recyclerView);
        adapter.addHeaderView(header);
    }

    @Override
    protected void initListener() {
        adapter.setOnItemChildClickListener(this);
    }

    @Override
    protected void initData(@Nullable Bundle bundle) {
        if (this.hasSDKTitleBar()) {
            this.mSDKTitleBar.setTitle("糖果屋");
        }

        showProgress();

        // The houses request starts only from the success branch. If loading the user fails, no
        // list is requested and the header shows no balance.
        UserModule.sharedController().loadCurrentUser(new ApiCallback() {
            @Override
            public void onSuccess(Object o) {
                handleUser((BaseUserVO) o);
            }

            public void handleUser(BaseUserVO result) {
                user = result;

                header.showBalance(user);

                loadHouses();
            }

            @Override
            public void onFailed(APIStatus status) {
                super.onFailed(status);
            }

            @Override
            public void onFinish() {
                // After a success the house list's own onFinish hides it.
                if (user == null) {
                    hideProgress();
                }
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
    }

    /**
     * Only request code 888, which is the exchange flow started from an item, with RESULT_OK is
     * forwarded. It marks this activity's own result as OK for the screen that started it; all
     * other results are ignored.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 888:
                    setResult(Activity.RESULT_OK);
                    break;
            }
        }
    }

    /**
     * @param adapter  The adapter.
     * @param view     The view that was clicked.
     * @param position The position of the view int the adapter.
     */
    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        final MybHouse house = (MybHouse) adapter.getData().get(position);
        switch (view.getId()) {
            case R.id.tv_candy_house_item_exchange:
                // The balance is fetched again on every tap instead of reading the cached user
                // field, so the check uses the current candy count.
                UserModule.sharedController().loadCurrentUser(new ApiCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleUser((BaseUserVO) o);
                    }

                    public void handleUser(BaseUserVO result) {
                        super.onSuccess(result);

                        // Both myb and the price are strings parsed as ints. For example, a
                        // balance of "30" against a price of "50" shows the not-enough toast,
                        // while "50" against "50" opens the exchange. A non-numeric string throws
                        // NumberFormatException.
                        if (Integer.parseInt(result.myb) < Integer.parseInt(house.getPrice())) {
                            ToastUtils.showShort("你的糖果数量不够兑换哦");
                        } else {
                            PayServiceHolder.getPayFlow().openExchangeSweet(getActivity(), 888, house);
                        }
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
                break;
        }
    }

    /**
     * Requests one page at the current offset and merges it into houses. onFinish hides the
     * progress shown in initData, which is why the user callback hides it only when no user was
     * loaded.
     */
    private void loadHouses() {

        PayServiceHolder.getPayController().loadMyBHouseList(offset, new ApiCallback<GetMyBHouseListResult>() {
            @Override
            public void onSuccess(GetMyBHouseListResult o) {
                handleResult((GetMyBHouseListResult) o);
            }

            public void handleResult(GetMyBHouseListResult result) {
                super.onSuccess(result);
                // The first page replaces the list. On later pages, an empty reply ends paging at
                // once by setting offset to -1 and returns before setNewData, so the list shown is
                // left as it was.
                if (offset == 0) {
                    houses = result.getData();
                } else {
                    if (result.getData().isEmpty()) {
                        offset = -1;
                        adapter.loadMoreEnd();
                        return;
                    } else {
                        houses.addAll(result.getData());
                    }
                }

                adapter.setNewData(houses);
                // The reply's offset becomes the cursor for the next load-more. For example, a
                // reply with offset 20 makes the next request start from 20, while -1 tells the
                // adapter that no more data remains.
                offset = result.getOffset();

                if (offset == -1) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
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
        });
    }
}
