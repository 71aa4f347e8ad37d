/*
 * Click listener for showSchoolDatePicker's right button. It holds the start and end year wheels,
 * the range listener and the dialog. On each click it notifies VdsAgent and passes them to
 * DialogUtils.confirmYearRange, which parses both wheels' texts into years, with -1 for the open
 * end, and cancels the dialog.
 */
package club.brivoza.app.utils;

import android.app.Dialog;
import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zyyoona7.wheel.WheelView;

final class YearRangeConfirmListener implements View.OnClickListener {
    private final WheelView startYear;
    private final WheelView endYear;
    private final DialogUtils.OnYearRangeSelectListener callback;
    private final Dialog dialog;

    YearRangeConfirmListener(WheelView startYear, WheelView endYear, DialogUtils.OnYearRangeSelectListener callback, Dialog dialog) {
        this.startYear = startYear;
        this.endYear = endYear;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        DialogUtils.confirmYearRange(startYear, endYear, callback, dialog, v);
    }
}
