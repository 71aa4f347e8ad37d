/*
 * Opens the pay screens. Each method either builds an explicit Intent itself or hands off to the
 * target activity's newInstance, so callers never handle extra keys.
 */
package club.brivoza.app.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import club.brivoza.app.config.model.entity.EnumSweetActions;
import club.brivoza.app.pay.model.entity.MybHouse;
import club.brivoza.app.pay.model.entity.SBuySweetPreVO;
import club.brivoza.app.pay.model.entity.SugarPayParam;
import club.brivoza.app.pay.model.result.OrderResult;
import club.brivoza.app.pay.ui.activity.ExchangeSweetActivity;
import club.brivoza.app.pay.ui.activity.PayTypeActivity;
import club.brivoza.app.pay.ui.activity.SugarCenterActivity;
import club.brivoza.app.pay.ui.activity.SugarPayActivity;
import club.brivoza.app.pay.ui.activity.SweetPayActivity;
import club.brivoza.app.user.ui.activity.CandyRecodeActivity;

public class PayNavigator {


    //通过  OrderResult 传数据
    public void openPayType(Context context, OrderResult orderResult, boolean hasWallet) {
        // PayTypeActivity must read these same two keys. putExtra accepts OrderResult only because
        // it is Serializable or Parcelable.
        Intent intent = new Intent(context, PayTypeActivity.class);
        intent.putExtra("INTENT_PAY_RECORD", orderResult);
        intent.putExtra("INTENT_HAS_WALLET", hasWallet);

        context.startActivity(intent);
    }

    /**
     * from and via are passed unchanged to SugarPayActivity.newInstance, which decides how they
     * are carried.
     */
    public void openSugarPay(Activity activity, SugarPayParam payParam, int from, int via) {
        SugarPayActivity.newInstance(activity, payParam, from, via);
    }

    public void openSweetPay(Activity activity, SBuySweetPreVO buySweetPreVO, EnumSweetActions sweetActions) {
        SweetPayActivity.newInstance(activity, buySweetPreVO, sweetActions);
    }

    public void openSugarCenter(Context context) {
        Intent intent = new Intent(context, SugarCenterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Uses the activity itself as the Context, while openSugarCenter accepts any Context.
     */
    public void openCandyRecord(Activity activity) {
        Intent intent = new Intent(activity, CandyRecodeActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Started for a result, so the outcome returns to the activity's onActivityResult under
     * requestCode. mybHouse travels under the key "DATA".
     */
    public void openExchangeSweet(Activity activity, int requestCode, MybHouse mybHouse) {
        Intent intent = new Intent(activity, ExchangeSweetActivity.class);
        intent.putExtra("DATA", mybHouse);
        activity.startActivityForResult(intent, requestCode);
    }
}
