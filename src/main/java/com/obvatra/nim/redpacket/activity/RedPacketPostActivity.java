/*
 * Collects an amount and a title for a new red packet and passes them to the NIM controller's
 * payment flow. A TextWatcher on the amount field limits the integer part to four digits and the
 * fraction to two, and prefixes a leading dot with 0. It also shows the value as a formatted ￥
 * preview. The post button first requires the phone-binding check to pass, then sends the target
 * id and session type from the intent, with the amount converted to hundredths. finish is
 * overridden so each close path hides the soft keyboard first.
 */
package com.obvatra.nim.redpacket.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ch.base.BaseConfig;
import com.ch.base.utils.ToastUtils;
import com.ch.chui.ui.activity.BaseActivity;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.gyf.immersionbar.ImmersionBar;
import com.obvatra.nim.R;
import com.obvatra.nim.app.NimCreator;
import com.obvatra.nim.redpacket.RedPacketCallback;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.text.DecimalFormat;

public class RedPacketPostActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent keys for the target id, read as a string, and its SessionTypeEnum, read as a
     * serializable, both forwarded to doPayForRedPacket.
     */
    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";

    /**
     * Static hook set from outside; this class only clears it, in onDestroy.
     */
    public static RedPacketCallback callback;

    @Override
    protected int provideLayoutResId() {
        return R.layout.mp_activity_redpacket_post;
    }

    @Override
    protected void initView(Bundle bundle) {
        // These fields are used by the watcher added in initListener, so initView has to run
        // before initListener.
        tv_redpacket_price = (EditText) mRootView.findViewById(R.id.tv_redpacket_price);
        tv_redpacket_redPacketTitle = (EditText) mRootView.findViewById(R.id.tv_redpacket_redPacketTitle);
        tv_redpacket_price_show = (TextView) mRootView.findViewById(R.id.tv_redpacket_price_show);
        // Focus is requested 200 ms later from a Runnable posted on the amount field, after the
        // field is made focusable so requestFocus can take effect.
        tv_redpacket_price.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_redpacket_price.setFocusable(true);
                tv_redpacket_price.requestFocus();
                tv_redpacket_price.requestFocusFromTouch();
            }

        }, 200);

    }

    @Override
    protected void initListener() {

        mRootView.findViewById(R.id.btn_close).setOnClickListener(this);
        mRootView.findViewById(R.id.btn_redpacket_post).setOnClickListener(this);

        tv_redpacket_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // A leading dot is written back as "0." followed by the rest of the text.
                    // setText calls this watcher again with the new text, and the rest of this
                    // pass then works on the prefixed text.
                    if (s.subSequence(0, 1).toString().equals(".")) {//第一位是小数点
                        s = "0" + s;
                        tv_redpacket_price.setText(s);
                        tv_redpacket_price.setSelection(s.length());
                    }
                    // reset is set only when text was cut, and only then is the rebuilt string
                    // written back. Example: "12345.678" splits into "12345" and "678", which
                    // gives "1234" and then "1234.67".
                    boolean reset = false;
                    if (s.toString().indexOf(".") >= 0) {
                        // split drops trailing empty strings, so "12." gives one part and no
                        // fraction is appended. reset stays false, and the field keeps "12.".
                        String[] rs = s.toString().split("\\.");
                        if (rs.length > 0) {
                            if (rs[0].length() > 4) {
                                s = rs[0].substring(0, 4);
                                reset = true;
                            } else {
                                s = rs[0];
                            }
                        }
                        if (rs.length > 1) {
                            if (rs[1].length() > 2) {
                                s += "." + rs[1].substring(0, 2);
                                reset = true;
                            } else {
                                s += "." + rs[1];
                            }
                        }
                    } else {
                        // With no dot, anything past four characters is cut, so "123456" becomes
                        // "1234".
                        if (s.toString().length() > 4) {
                            s = s.subSequence(0, 4);
                            reset = true;
                        }
                    }
                    if (reset) {
                        tv_redpacket_price.setText(s);
                        tv_redpacket_price.setSelection(s.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is set right-to-left and a filled one left-to-right.
                if (TextUtils.isEmpty(s.toString())) {
                    tv_redpacket_price.setTextDirection(View.TEXT_DIRECTION_RTL);
                } else {
                    tv_redpacket_price.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
                // An empty field shows a zero preview without parsing.
                if (TextUtils.isEmpty(tv_redpacket_price.getText())) {
                    tv_redpacket_price_show.setText("￥0.00");
                } else {
                    try {
                        // The preview always has two decimals: "12.5" shows as ￥12.50 and "7" as
                        // ￥7.00. If parsing fails, the raw text is shown after the sign instead.
                        float f = Float.parseFloat(tv_redpacket_price.getText().toString());
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                        String p = decimalFormat.format(f);//format 返回的是字符串
                        tv_redpacket_price_show.setText(String.format("￥%1$s", p));
                    } catch (Exception e) {
                        tv_redpacket_price_show.setText(String.format("￥%1$s", tv_redpacket_price.getText()));
                    }
                }
            }
        });
    }

    @Override
    protected void initData(Bundle bundle) {

    }

    protected EditText tv_redpacket_price;
    protected EditText tv_redpacket_redPacketTitle;
    protected TextView tv_redpacket_price_show;

    @Instrumented
    @Override
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.btn_close) {
            finish();
        } else if (view.getId() == R.id.btn_redpacket_post) {
            // If the phone-binding check fails, nothing further happens on this tap.
            if (NimUIKit.getSugarAppProvider().checkUserBindPhone(getActivity(), String.valueOf(BaseConfig.uid))) {
                String postTitle = tv_redpacket_redPacketTitle.getText().toString();
                // The amount is sent in hundredths as an int, rounded to the nearest hundredth, so "12.5"
                // becomes 1250. A zero amount such as "0.00" shows the prompt instead.
                if (!TextUtils.isEmpty(tv_redpacket_price.getText()) && Math.round(Float.parseFloat(tv_redpacket_price.getText().toString()) * 100) > 0) {
                    showProgress();
                    // The target id and session type come from the intent extras, and the amount
                    // is the same rounded hundredths value checked above.
                    NimCreator.getNimController().doPayForRedPacket(getActivity(), getIntent().getStringExtra(EXTRA_ID),
                            (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_SESSION_TYPE), Math.round(Float.parseFloat(tv_redpacket_price.getText().toString()) * 100), postTitle);
                } else {
                    ToastUtils.showShort("请输入红包金额");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared static when this screen is destroyed.
        callback = null;
    }


    @Override
    public void finish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Skips hiding when the input method is inactive, nothing holds focus, or the focused view
        // has no window token.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        // Runs for every finish call, including the close button, after the keyboard has been
        // dealt with.
        super.finish();
    }

    @Override
    protected void initImmersionBar() {
        // Ties the immersion status bar to the immersion_status_bar_view placeholder in this
        // layout.
        ImmersionBar.with(getActivity()).statusBarView(R.id.immersion_status_bar_view).init();
    }
}
