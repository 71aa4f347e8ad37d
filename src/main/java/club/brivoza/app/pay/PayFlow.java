package club.brivoza.app.pay;

import android.content.Context;
import android.content.Intent;

import club.brivoza.app.pay.model.entity.SProductItemVO;
import club.brivoza.app.pay.model.entity.SugarPayParam;
import club.brivoza.app.pay.ui.activity.PayTypeActivity;
import club.brivoza.app.pay.ui.activity.SugarCenterActivity;
import club.brivoza.app.pay.ui.activity.SugarPayActivity;

public class PayFlow {
    public static final String PAY_RESULT_WHAT = "PAY_RESULT_WHAT";

    /**
     * The extra keys must match what the target activity reads; SProductItemVO must be Parcelable
     * or Serializable for putExtra.
     */
    public void showPayType(Context context, SProductItemVO record) {
        Intent intent = new Intent(context, PayTypeActivity.class);
        intent.putExtra("INTENT_PAY_RECORD", record);
        // A non-Activity context without FLAG_ACTIVITY_NEW_TASK can make startActivity fail.
        context.startActivity(intent);
    }

    public void showSugarPay(Context context, SugarPayParam param) {
        Intent intent = new Intent(context, SugarPayActivity.class);
        intent.putExtra("EXTRA_DATA", param);
        context.startActivity(intent);
    }

    public void enterSugarCenter(Context context) {
        Intent intent = new Intent(context, SugarCenterActivity.class);
        context.startActivity(intent);
    }
}
