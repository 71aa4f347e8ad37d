// Stand-in for zyyoona7's PickerView (com.zyyoona7.picker, JitPack only, served by no registry): up to three
// linked wheels side by side; the second shows the sub-options of the first's pick and the third those of the
// second's; every settled change is reported with all three picks.
package com.zyyoona7.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zyyoona7.wheel.WheelView;

import java.util.List;

public class OptionsPickerView<T> extends LinearLayout {

    public interface OnOptionsSelectedListener<T> {
        void onOptionsSelected(int opt1Pos, T opt1Data, int opt2Pos, T opt2Data, int opt3Pos, T opt3Data);
    }

    private final WheelView<T> wheel1;
    private final WheelView<T> wheel2;
    private final WheelView<T> wheel3;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private OnOptionsSelectedListener<T> listener;

    public OptionsPickerView(Context context) {
        this(context, null);
    }

    public OptionsPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionsPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        wheel1 = addWheel(context);
        wheel2 = addWheel(context);
        wheel3 = addWheel(context);
        wheel1.setOnItemSelectedListener((wheel, data, position) -> {
            linkFrom1();
            notifySelected();
        });
        wheel2.setOnItemSelectedListener((wheel, data, position) -> {
            linkFrom2();
            notifySelected();
        });
        wheel3.setOnItemSelectedListener((wheel, data, position) -> notifySelected());
    }

    private WheelView<T> addWheel(Context context) {
        WheelView<T> wheel = new WheelView<>(context);
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    /** options2 holds the second wheel's items for each item of options1, options3 the third's; either may be null. */
    public void setLinkageData(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options2 = options2;
        this.options3 = options3;
        wheel1.setData(options1);
        wheel2.setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheel3.setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        linkFrom1();
    }

    private void linkFrom1() {
        int position = wheel1.getSelectedItemPosition();
        if (options2 != null && position < options2.size()) {
            wheel2.setData(options2.get(position));
        }
        linkFrom2();
    }

    private void linkFrom2() {
        int position1 = wheel1.getSelectedItemPosition();
        int position2 = wheel2.getSelectedItemPosition();
        if (options3 != null && position1 < options3.size() && position2 < options3.get(position1).size()) {
            wheel3.setData(options3.get(position1).get(position2));
        }
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onOptionsSelected(wheel1.getSelectedItemPosition(), wheel1.getSelectedItemData(),
                    wheel2.getSelectedItemPosition(), options2 == null ? null : wheel2.getSelectedItemData(),
                    wheel3.getSelectedItemPosition(), options3 == null ? null : wheel3.getSelectedItemData());
        }
    }

    public void setOnOptionsSelectedListener(OnOptionsSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void setOpt1SelectedPosition(int position) {
        wheel1.setSelectedItemPosition(position);
    }

    public void setOpt2SelectedPosition(int position) {
        wheel2.setSelectedItemPosition(position);
    }

    public void setOpt3SelectedPosition(int position) {
        wheel3.setSelectedItemPosition(position);
    }

    // The look of all three wheels at once (see WheelView).

    public void setVisibleItems(int visibleItems) {
        wheel1.setVisibleItems(visibleItems);
        wheel2.setVisibleItems(visibleItems);
        wheel3.setVisibleItems(visibleItems);
    }

    public void setResetSelectedPosition(boolean reset) {
        wheel1.setResetSelectedPosition(reset);
        wheel2.setResetSelectedPosition(reset);
        wheel3.setResetSelectedPosition(reset);
    }

    public void setDrawSelectedRect(boolean draw) {
        wheel1.setDrawSelectedRect(draw);
        wheel2.setDrawSelectedRect(draw);
        wheel3.setDrawSelectedRect(draw);
    }

    public void setSelectedRectColor(int color) {
        wheel1.setSelectedRectColor(color);
        wheel2.setSelectedRectColor(color);
        wheel3.setSelectedRectColor(color);
    }

    public void setNormalItemTextColor(int color) {
        wheel1.setNormalItemTextColor(color);
        wheel2.setNormalItemTextColor(color);
        wheel3.setNormalItemTextColor(color);
    }

    public void setSelectedItemTextColor(int color) {
        wheel1.setSelectedItemTextColor(color);
        wheel2.setSelectedItemTextColor(color);
        wheel3.setSelectedItemTextColor(color);
    }

    public void setTextSize(float textSize, boolean isSp) {
        wheel1.setTextSize(textSize, isSp);
        wheel2.setTextSize(textSize, isSp);
        wheel3.setTextSize(textSize, isSp);
    }

    public void setLineSpacing(float lineSpacing, boolean isDp) {
        wheel1.setLineSpacing(lineSpacing, isDp);
        wheel2.setLineSpacing(lineSpacing, isDp);
        wheel3.setLineSpacing(lineSpacing, isDp);
    }

    public void setCurved(boolean curved) {
        wheel1.setCurved(curved);
        wheel2.setCurved(curved);
        wheel3.setCurved(curved);
    }

    public void setRefractRatio(float refractRatio) {
        wheel1.setRefractRatio(refractRatio);
        wheel2.setRefractRatio(refractRatio);
        wheel3.setRefractRatio(refractRatio);
    }
}
