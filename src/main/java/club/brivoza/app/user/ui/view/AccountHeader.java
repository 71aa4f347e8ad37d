/*
 * A header showing the user's balance with two buttons into the payment flow: one opens the
 * recharge center, the other the record screen, both through PayServiceHolder's pay flow.
 * showBalance writes the count into accountNumText.
 */
package club.brivoza.app.user.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import club.brivoza.app.R;
import club.brivoza.app.pay.PayServiceHolder;
import club.brivoza.app.user.model.entity.BaseUserVO;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AccountHeader extends ConstraintLayout implements View.OnClickListener {

    TextView accountNumText;
    TextView tipText;

    public AccountHeader(Context context) {
        super(context);

        initViews(context);
    }

    public AccountHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public AccountHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Both buttons share this view as their click handler and are told apart by id in onClick.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_account_header, this);

        accountNumText = findViewById(R.id.account_num);
        tipText = findViewById(R.id.account_tip1);
        findViewById(R.id.myb_recharge).setOnClickListener(this);
        findViewById(R.id.myb_recode).setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.myb_recharge:
                PayServiceHolder.getPayFlow().openSugarCenter(getContext());
                break;
            case R.id.myb_recode:
                // openCandyRecord needs an Activity, so this header must be inflated with an Activity
                // context. openSugarCenter accepts any Context.
                PayServiceHolder.getPayFlow().openCandyRecord((Activity) getContext());
                break;
        }
    }

    /**
     * A null user leaves the previously shown text in place. The count is followed by the unit
     * "颗", so myb = 25 shows "25颗".
     */
    public void showBalance(BaseUserVO baseUserVO) {
        if (baseUserVO != null) accountNumText.setText(baseUserVO.myb + "颗");
    }
}
