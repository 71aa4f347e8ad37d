/*
 * A settings row for one account login method: phone, WeChat, QQ, Weibo or Apple. updateBindState
 * picks the icon and label for the mode and, from the user's bind flags, shows one of three
 * sub-layouts: the bind prompt, the bound indicator or the phone layout. Taps are routed by view
 * id: the bind and bound areas report the stored mode to the BindItemListener, while the password
 * and phone-change buttons open screens through the session navigator.
 */
package club.brivoza.app.user.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.R;
import club.brivoza.app.session.SessionComponent;
import club.brivoza.app.user.ui.activity.AccountBindActivity;
import club.brivoza.app.user.model.entity.BaseUserVO;
import club.brivoza.app.user.model.menum.EnumRegisterMode;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AccountBindItemView extends RelativeLayout implements View.OnClickListener {
    ImageView icon;
    TextView nameText;

    View bindLayout;
    View hasBindLayout;
    View phoneLayout;
    TextView valueText;
    TextView actionText;

    View bindArrow;
    private EnumRegisterMode registerMode;
    private BaseUserVO user;
    /**
     * Assigned only by the constructor that takes a BindItemListener; onClick calls it for the
     * bind and bound areas.
     */
    private BindItemListener listener;

    public interface BindItemListener {
        void onBindClick(EnumRegisterMode registerMode);

        void onHasBindClick(EnumRegisterMode registerMode);
    }

    public AccountBindItemView(Context context, BindItemListener listener) {
        super(context);

        initViews(context);
        this.listener = listener;
    }

    public AccountBindItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public AccountBindItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }


    /**
     * Click handling is attached here, before any state is set, so a tap before updateBindState
     * reports a null mode to the listener.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.view_account_bind_item, this);

        icon = findViewById(R.id.bind_can_icon);
        nameText = findViewById(R.id.bind_can_name);
        valueText = findViewById(R.id.bind_can_value);
        bindLayout = findViewById(R.id.ll_can_bind);
        phoneLayout = findViewById(R.id.ll_can_phone);
        bindArrow = findViewById(R.id.ll_can_bind_arrow);
        actionText = findViewById(R.id.ll_can_bind_text);
        hasBindLayout = findViewById(R.id.ll_has_bind);
        findViewById(R.id.ll_has_bind).setOnClickListener(this);
        findViewById(R.id.ll_can_bind_root).setOnClickListener(this);
        findViewById(R.id.bind_can_pwd).setOnClickListener(this);
        findViewById(R.id.bind_can_del).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // The two navigator branches cast the context to Activity, so this view must be created
        // with an Activity context or those taps throw ClassCastException.
        switch (v.getId()) {
            case R.id.ll_can_bind_root:
                listener.onBindClick(registerMode);
                break;
            case R.id.ll_has_bind:
                listener.onHasBindClick(registerMode);
                break;
            case R.id.bind_can_pwd:
                SessionComponent.getNavigator().startModifyPassword((Activity) getContext());
                break;
            case R.id.bind_can_del:
                // AccountBindActivity.FROM_CHANGE_PHONE is passed as the code for this for-result
                // launch.
                SessionComponent.getNavigator().startChangePhoneForResult((Activity) getContext(), AccountBindActivity.FROM_CHANGE_PHONE);
                break;
        }
    }

    /**
     * Both arguments must be non-null: switching on a null enum throws NullPointerException and
     * every branch reads the user. The mode is stored so later taps report it.
     */
    public void updateBindState(EnumRegisterMode registerMode, BaseUserVO user) {
        this.registerMode = registerMode;
        this.user = user;
        switch (registerMode) {
            // Phone uses its own layout instead of the shared helpers: unbound shows the bind
            // prompt, bound shows the number and the phone layout in place of the prompt; the
            // bound indicator is not touched here.
            case PHONE:
                icon.setImageResource(R.drawable.ic_phone);
                nameText.setText("手机号码");
                if (!user.isBindPhone()) {
                    valueText.setText("未绑定");
                    bindLayout.setVisibility(View.VISIBLE);
                    // Every visibility change in this class is followed by the matching VdsAgent
                    // report to the GrowingIO agent.
                    VdsAgent.onSetViewVisibility(bindLayout, View.VISIBLE);
                    phoneLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(phoneLayout, View.GONE);
                } else {
                    valueText.setText(user.getSPhone());
                    bindLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(bindLayout, View.GONE);
                    phoneLayout.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(phoneLayout, View.VISIBLE);
                }
                break;
            case WECHAT:
                icon.setImageResource(R.drawable.ic_wechat);
                nameText.setText("微信");
                if (!user.isBindWechat()) {
                    showUnboundState();
                } else {
                    // The value text is set before showBoundState because that helper changes only
                    // visibility.
                    valueText.setText(user.wxName);
                    showBoundState();
                }
                break;
            case QQ:
                icon.setImageResource(R.drawable.ic_qq);
                nameText.setText("QQ");
                if (!user.isBindQQ()) {
                    showUnboundState();
                } else {
                    valueText.setText(user.qqName);
                    showBoundState();
                }

                break;
            case WEIBO:
                icon.setImageResource(R.drawable.ic_weibo);
                nameText.setText("微博");
                if (!user.isBindWeibo()) {
                    showUnboundState();
                } else {
                    valueText.setText(user.wbName);
                    showBoundState();
                }

                break;
            case APPLE:
                icon.setImageResource(R.drawable.ic_apple);
                nameText.setText("苹果账号");
                // Apple has no bind prompt: when unbound the whole row is set GONE, which removes
                // it from layout.
                if (!user.isBindApple()) {
                    setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(this, GONE);
                } else {
                    valueText.setText(user.appleName);
                    showBoundState();
                }
                break;
        }
    }

    /**
     * Unbound look for the third-party modes: "not bound" as value, "bind" as action text with the
     * arrow, the bind prompt visible and the other two layouts gone.
     */
    private void showUnboundState() {
        valueText.setText("未绑定");
        actionText.setText("绑定");
        bindArrow.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bindArrow, View.VISIBLE);
        bindLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(bindLayout, View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(phoneLayout, View.GONE);
        hasBindLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(hasBindLayout, View.GONE);
    }

    /**
     * Changes only visibility, so callers write the account name into the value text first.
     */
    private void showBoundState() {
        hasBindLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(hasBindLayout, View.VISIBLE);
        bindLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bindLayout, View.GONE);
        phoneLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(phoneLayout, View.GONE);
    }
}
