/*
 * Click listener for showWheelDialog's right button. It keeps the caller's Consumer, the wheel's
 * item listener, the wheel and the dialog given at construction. On each click it notifies
 * VdsAgent and passes them to DialogUtils.confirmWheel, which reports the wheel's current item and
 * RIGHT before cancelling the dialog.
 */
package club.brivoza.app.utils;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zyyoona7.wheel.WheelView;

import io.reactivex.functions.Consumer;

final class WheelConfirmListener implements View.OnClickListener {
    private final Consumer listener;
    private final WheelView.OnItemSelectedListener wheelCallback;
    private final WheelView wv;
    private final Dialog dialog;

    WheelConfirmListener(Consumer listener, WheelView.OnItemSelectedListener wheelCallback, WheelView wv, Dialog dialog) {
        this.listener = listener;
        this.wheelCallback = wheelCallback;
        this.wv = wv;
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        DialogUtils.confirmWheel(listener, wheelCallback, wv, dialog, v);
    }
}
