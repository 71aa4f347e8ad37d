// Stand-in for zyyoona7's PickerView (com.zyyoona7.picker, JitPack only, served by no registry): a wheel of years.
package com.zyyoona7.picker.ex;

import android.content.Context;
import android.util.AttributeSet;

import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearWheelView extends WheelView<Integer> {

    private int startYear;

    public YearWheelView(Context context) {
        this(context, null);
    }

    public YearWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YearWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setYearRange(1900, Calendar.getInstance().get(Calendar.YEAR));
    }

    public void setYearRange(int startYear, int endYear) {
        this.startYear = startYear;
        List<Integer> years = new ArrayList<>();
        for (int year = startYear; year <= endYear; year++) {
            years.add(year);
        }
        setData(years);
    }

    public void setSelectedYear(int year) {
        setSelectedItemPosition(year - startYear);
    }

    public int getSelectedYear() {
        Integer year = getSelectedItemData();
        return year == null ? startYear : year;
    }
}
