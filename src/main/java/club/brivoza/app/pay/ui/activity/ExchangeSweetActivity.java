/*
 * Shows one item passed in the intent, collects a recipient name, address and phone, and places a
 * redemption order for it. initData reads the item, refreshes the user, and only when a user
 * arrives fills in the image, title, price and a tip with the current balance and the cost.
 * Confirm checks the three fields in order, then calls placeMybHouseOrder. On success it stores
 * the returned balance in the cached user, sets RESULT_OK and finishes. On failure it shows the
 * status message. Progress is shown before each request and hidden in that request's onFinish.
 */
package club.brivoza.app.pay.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import club.brivoza.app.AppBaseActivity;
import club.brivoza.app.R;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.pay.model.entity.MybHouse;
import club.brivoza.app.pay.model.entity.SMybHousePlaceOrderVO;
import club.brivoza.app.user.UserModule;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.ch.base.net.APIStatus;
import com.ch.base.net.ApiCallback;
import com.ch.base.utils.AppUtils;
import com.ch.base.utils.ToastUtils;
import com.ch.base.utils.glide.GlideImageLoader;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 兑换糖果
 */
public class ExchangeSweetActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key. Its value must be a Serializable MybHouse, which initData casts it to.
     */
    public static final String DATA = "DATA";
    private RelativeLayout backLayout;
    private FrameLayout imageContainer;
    private ImageView image;
    private TextView title;
    private TextView price;
    private TextView recipient;
    private TextView address;
    private TextView phone;
    private TextView confirmTips;
    private TextView confirmButton;

    private MybHouse house;

    private boolean loading = false;

    @Override
    protected int provideLayoutResId() {
        return R.layout.activity_exchange_sweet;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        backLayout = findViewById(R.id.rl_exchange_sweet_back);
        image = findViewById(R.id.iv_exchange_sweet_image);
        imageContainer = findViewById(R.id.fl_exchange_sweet_image);
        title = findViewById(R.id.tv_exchange_sweet_title);
        price = findViewById(R.id.tv_candy_house_item_price);
        recipient = findViewById(R.id.et_exchange_sweet_recipient);
        address = findViewById(R.id.et_exchange_sweet_address);
        phone = findViewById(R.id.et_exchange_sweet_phone);
        confirmTips = findViewById(R.id.tv_exchange_sweet_confirm_tips);
        confirmButton = findViewById(R.id.tv_exchange_sweet_confirm);
        // The cast needs the container's parent to be a ConstraintLayout, or it throws
        // ClassCastException.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageContainer.getLayoutParams();
        // The image area's height is set to the screen width as reported by AppUtils.
        layoutParams.height = AppUtils.getScreenWidth();
        imageContainer.setLayoutParams(layoutParams);
    }

    @Override
    protected void initListener() {
        confirmButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    protected void initImmersionBar() {
        // keyboardEnable lets ImmersionBar react to the soft keyboard that opens over the three
        // input fields.
        ImmersionBar.with(getActivity())
                .statusBarView(com.ch.base.R.id.immersion_status_bar_view)
                .keyboardEnable(true)
                .init();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Callers must supply the item under DATA. house is used in the user callback and again on
        // confirm, so a missing extra fails there.
        house = (MybHouse) getIntent().getSerializableExtra(DATA);
        showProgress();
        UserModule.sharedController().refreshUser(new ApiCallback() {

            @Override
            public void onSuccess(Object o) {
                onUserLoaded((BaseUserVO) o);
            }

            public void onUserLoaded(BaseUserVO user) {
                super.onSuccess(user);
                // Item details are only drawn when the refreshed user is non-null, otherwise the
                // screen stays unfilled.
                if (user != null) {
                    GlideImageLoader.INSTANCE.loadImageSimple(getActivity(),house.getImage(),image);
                    title.setText(house.getName());
                    price.setText(String.format("%s糖果", house.getPrice()));
                    // The first %s is the balance and the second is the price. Example: balance
                    // "120" and price "80" gives a tip showing 120 owned with "80颗" emphasised in
                    // the highlight colour.
                    String htmlFormat = "你有%s颗糖果，将消耗<strong><font color=\"#5856D6\" sty>%s颗</strong>糖果";
                    String html = String.format(htmlFormat, user.myb,house.getPrice());
                    // Html.fromHtml turns the strong and font tags into styled text for the
                    // TextView.
                    confirmTips.setText(Html.fromHtml(html));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideProgress();
            }

            @Override
            public void onFailed(APIStatus apiStatus) {
                super.onFailed(apiStatus);
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.rl_exchange_sweet_back:
                finish();
                break;
            case R.id.tv_exchange_sweet_confirm:
                // The values are not trimmed, so a field holding only spaces passes the isEmpty
                // checks below.
                String recipient = this.recipient.getText().toString();
                String address = this.address.getText().toString();
                String phone = this.phone.getText().toString();
                // Fields are checked in the order name, address, phone. The first empty one shows
                // its toast and stops the order.
                if (TextUtils.isEmpty(recipient)) {
                    ToastUtils.showShort("请输入收货人姓名");
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtils.showShort("请输入收货人地址");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showShort("请输入收货人电话");
                    return;
                }
                // Shown before the order request and hidden in its onFinish.
                showProgress();
                PayServiceHolder.getPayController().placeMybHouseOrder(house.getId(), recipient, address, phone, new ApiCallback<SMybHousePlaceOrderVO>() {

                    @Override
                    public void onSuccess(SMybHousePlaceOrderVO o) {
                        // Delegates to onOrderPlaced, which calls super.onSuccess itself.
                        onOrderPlaced((SMybHousePlaceOrderVO) o);
                    }

                    public void onOrderPlaced(SMybHousePlaceOrderVO orderVO) {
                        super.onSuccess(orderVO);
                        ToastUtils.showShort("兑换成功");
                        // Overwrites the cached user's balance with the one the order returns, so
                        // it matches the server without another refresh.
                        UserModule.sharedController().getUser().myb = orderVO.getMyb();
                        // The launching activity receives RESULT_OK. CandyHouseActivity forwards
                        // it for request code 888.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        hideProgress();
                    }

                    @Override
                    public void onFailed(APIStatus apiStatus) {
                        super.onFailed(apiStatus);
                        // Shows the server's failure message after the base handling runs.
                        ToastUtils.showShort(apiStatus.getMessage());
                    }
                });
                break;
        }
    }
}
