/*
 * Shows a paged list of redeemable items from the pay controller and lets the user open an
 * exchange screen for one of them once the refreshed balance covers its price. initData shows
 * progress and loads from offset 0. The load callback fills or extends houses, hands the list to
 * the adapter and stores the offset the server returns, where -1 marks the end. Tapping an item's
 * exchange button refreshes the user, compares balance and price as integers, and starts the
 * exchange flow with request code 888. If that returns RESULT_OK, this activity passes RESULT_OK
 * on to its own caller.
 */
package club.brivoza.app.pay.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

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

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.ToastUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;

/**
 * 糖果屋
 */
public class CandyHouseActivity extends AppBaseActivity implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener {
    private RecyclerView recyclerView;
    private RelativeLayout backLayout;

    private CandyHouseAdapter adapter;

    /**
     * Paging cursor passed to loadMyBHouseList: 0 asks for the first page, after each non-empty
     * page it takes result.getOffset(), and -1 means no more pages.
     */
    private int offset = 0;

    //糖果屋列表
    private ArrayList<MybHouse> houses = new ArrayList<>();

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_candy_house;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.rv_candy_house_content);
        backLayout = findViewById(R.id.rl_candy_house_back);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CandyHouseAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // The adapter only reports child clicks for views it registered with addOnClickListener,
        // which is the exchange button.
        adapter.setOnItemChildClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(getActivity())
                .statusBarView(com.ch.base.R.id.immersion_status_bar_view)
                .init();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The progress shown here is hidden in the load callback's onFinish.
        showProgress();
        loadHouses();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 888 is the one passed to openExchangeSweet. A successful exchange is
        // forwarded as this activity's own RESULT_OK.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 888:
                    setResult(RESULT_OK);
                    break;
            }
        }
    }

    /**
     * 加载糖果屋
     */
    private void loadHouses() {
        PayServiceHolder.getPayController().loadMyBHouseList(offset, new ApiCallback<GetMyBHouseListResult>() {

            @Override
            public void onSuccess(GetMyBHouseListResult o) {
                // Delegates to onHousesLoaded, which calls super.onSuccess itself, so the base
                // callback still runs once.
                onHousesLoaded((GetMyBHouseListResult) o);
            }

            public void onHousesLoaded(GetMyBHouseListResult result) {
                super.onSuccess(result);
                // The first page replaces the list reference. Later pages append, and an empty later
                // page marks the end.
                if (offset == 0) {
                    // From here on houses is the result's own list object, so later pages are
                    // appended into it.
                    houses = result.getData();
                }else{
                    if(result.getData().isEmpty()){
                        // Returning here skips setNewData and the offset update, so the adapter
                        // keeps the rows it already shows.
                        offset = -1;
                        adapter.loadMoreEnd();
                        return;
                    }else {
                        houses.addAll(result.getData());
                    }
                }
                // The same houses list is passed on every load, holding all pages seen so far.
                adapter.setNewData(houses);
                // Example: the first call with offset 0 gets 10 items and offset 10, so it shows
                // the 10 rows and calls loadMoreComplete. The next call with offset 10 gets an
                // empty page, so offset becomes -1 and loadMoreEnd is called.
                offset = result.getOffset();
                // The server can also end paging with offset -1 on a non-empty page, so its rows
                // are shown and loading stops.
                if(offset == -1){
                    adapter.loadMoreEnd();
                }else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the progress opened in initData.
                hideProgress();
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The item is read from the adapter's data at the clicked position, not from the houses
        // field.
        MybHouse house = (MybHouse) adapter.getData().get(position);
        switch (view.getId()) {
            //兑换糖果
            case R.id.tv_candy_house_item_exchange:
                // The balance is fetched fresh before each exchange rather than read from a cached
                // value.
                UserModule.sharedController().refreshUser(new ApiCallback() {

                    @Override
                    public void onSuccess(Object o) {
                        onUserLoaded((BaseUserVO) o);
                    }

                    public void onUserLoaded(BaseUserVO user) {
                        super.onSuccess(user);
                        // Both balance and price are strings parsed as int, and a non-numeric
                        // value throws NumberFormatException. Example: balance "50" and price "80"
                        // shows the toast, while "80" and "80" passes because the check is
                        // strictly less-than.
                        if (Integer.parseInt(user.myb) < Integer.parseInt(house.getPrice())) {
                            ToastUtils.showShort("你的糖果数量不够兑换哦");
                        } else {
                            // The 888 here is matched in onActivityResult.
                            PayServiceHolder.getPayFlow().openExchangeSweet(getActivity(), 888, house);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                    }
                });
                break;
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the VdsAgent instrumentation before the view id is handled.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_candy_house_back:
                // The back area closes the screen without setting a result.
                finish();
                break;
        }
    }
}
