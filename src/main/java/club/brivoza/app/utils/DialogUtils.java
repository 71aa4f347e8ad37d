/*
 * Builds and shows bottom-anchored selection dialogs and an anchored popup list: plain, titled and
 * noticed string lists, a linked options picker, a date picker, a year-range picker and a single
 * wheel picker. The list entry points narrow down to showListDialog, filling in empty title or
 * notice strings and a fixed adapter type. Each picker builds its own Dialog, sets up its window
 * and wheels the same way, and reports the choice through the caller's listener or Consumer before
 * cancelling. The year-range and single-wheel confirm buttons go through small listener classes
 * that call back into the package-private static helpers here.
 */
package club.brivoza.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import club.brivoza.app.R;
import club.brivoza.app.common.adapter.SelectDialogAdapter;
import club.brivoza.app.common.adapter.SelectItem;
import club.brivoza.app.common.adapter.SelectListAdapter;

import com.ch.base.utils.AppUtils;
import com.ch.chui.dialog.EnumConfirmDialogButton;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.zyyoona7.picker.OptionsPickerView;
import com.zyyoona7.picker.ex.DayWheelView;
import com.zyyoona7.picker.ex.MonthWheelView;
import com.zyyoona7.picker.ex.YearWheelView;
import com.zyyoona7.popup.EasyPopup;
import com.zyyoona7.wheel.WheelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DialogUtils {
    /**
     * Shows a list with neither title nor notice; the chain ends in showListDialog with type 2 and
     * selected index 0.
     */
    public static void showSimpleList(Context context, ArrayList<String> itemNames, Consumer<String> callback) {
        showTitledList(context, "", itemNames, callback);
    }

    /**
     * Behaves the same as showTitledList; the title bar appears only when title is non-empty.
     */
    public static void showMenu(Context context, String title, ArrayList<String> itemNames, Consumer<String> callback) {
        showTitledList(context, title, itemNames, callback);
    }

    /**
     * Same as showNoticeList with an empty notice, so the notice line is hidden.
     */
    public static void showTitledList(Context context, String title, ArrayList<String> itemNames, Consumer<String> callback) {
        showNoticeList(context, title, "", itemNames, callback);
    }

    /**
     * A list under a message, as showNoticeList lays it out.
     */
    public static void showMenuWithMessage(Context context, String message, String title, ArrayList<String> itemNames, Consumer<String> callback) {
        // The message argument comes first here but is passed on as showNoticeList's notice, so
        // swapping the two arguments moves text between the notice line and the title bar.
        showNoticeList(context, title, message, itemNames, callback);
    }

    /**
     * Passes type 2 and index 0 to the adapter; showSelectableList is the only entry here that
     * passes type 1 with a caller-chosen index.
     */
    public static void showNoticeList(Context context, String title, String notice, ArrayList<String> itemNames, Consumer<String> callback) {
        showListDialog(context, title, notice, itemNames, 2, 0, callback);
    }

    /**
     * selectedIndex goes to the adapter as is; it is not checked against the size of itemNames
     * here.
     */
    public static void showSelectableList(Context context, String title, ArrayList<String> itemNames, int selectedIndex, Consumer<String> callback) {
        showListDialog(context, title, "", itemNames, 1, selectedIndex, callback);
    }

    /**
     * Builds a full-width bottom dialog, hides the title bar and notice when their strings are
     * empty, fills a RecyclerView through SelectListAdapter, and on an item click hands that
     * item's string to callback and cancels the dialog. type and selectedIndex are passed to the
     * adapter unchanged.
     */
    public static void showListDialog(Context context, String title, String notice, ArrayList<String> itemNames, int type, int selectedIndex, Consumer<String> callback) {
        // Holds the subscriptions made by item clicks so the dialog's cancel listener can dispose
        // them all at once.
        CompositeDisposable disposable = new CompositeDisposable();
        Dialog dialog = new Dialog(context, R.style.Theme_SelectDialog);
        // Touching outside cancels rather than dismisses, so the cancel listener set below runs in
        // that case too.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // 10 dp on the left, right and bottom with none on top, so the sheet sits inset from the
        // screen sides and bottom.
        window.getDecorView().setPadding(AppUtils.dipToPx(10.0F), 0, AppUtils.dipToPx(10.0F), AppUtils.dipToPx(10.0F));
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width plus bottom gravity lay the dialog out as a sheet along the bottom of the
        // screen; the same window setup repeats in each picker below.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        View view = View.inflate(context, R.layout.dialog_select_list_common, null);
        TextView tvTitle = view.findViewById(R.id.tv_dialog_select_list_common_title);
        TextView tvNotice = view.findViewById(R.id.tv_dialog_select_list_common_notice);
        // TextUtils.isEmpty treats null like an empty string, so a null title also hides the title
        // bar and its divider line.
        if (TextUtils.isEmpty(title)) {
            View layout = view.findViewById(R.id.lay_dialog_select_list_common_title);
            layout.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(layout, View.GONE);
            View divider = view.findViewById(R.id.view_line);
            divider.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(divider, View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvTitle, View.VISIBLE);
            tvTitle.setText(title);
            View layout = view.findViewById(R.id.lay_dialog_select_list_common_title);
            layout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(layout, View.VISIBLE);
            View divider = view.findViewById(R.id.view_line);
            divider.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(divider, View.VISIBLE);
        }
        // A null or empty notice hides the notice text entirely.
        if (TextUtils.isEmpty(notice)) {
            tvNotice.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvNotice, View.GONE);
        } else {
            tvNotice.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvNotice, View.VISIBLE);
            tvNotice.setText(notice);
        }

        RecyclerView rv = view.findViewById(R.id.recycler_select_list_common_content);
        rv.setLayoutManager(new LinearLayoutManager(context));

        // type and selectedIndex are handed to the adapter unchanged; how they affect each row is
        // decided by the adapter.
        SelectListAdapter adapter = new SelectListAdapter(type, selectedIndex);
        adapter.bindToRecyclerView(rv);
        adapter.setNewData(itemNames);
        dialog.setContentView(view);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked string is read back from the adapter's data by position, which is
                // itemNames as set above.
                String s = (String) adapter.getData().get(position);
                // deliver the chosen item on the main thread
                disposable.add(Observable.just(s)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(callback));
                if (dialog != null && dialog.isShowing()) {
                    dialog.cancel();
                }
            }
        });
        // Runs on every cancel, whether from an item click, an outside touch or the back key, and
        // disposes all subscriptions held in the disposable.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                disposable.dispose();
            }
        });
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Shows a titled three-level linked wheel picker. listener receives selection changes from the
     * picker; callback receives RIGHT only when the right button is pressed.
     */
    public static <T> void showOptionsPicker(Context context, String title, List<T> options1Items,
                                             List<List<T>> options2Items, List<List<List<T>>> options3Items,
                                             int selectedOption1, int selectedOption2, int selectedOption3, OptionsPickerView.OnOptionsSelectedListener<T> listener,
                                             Consumer<EnumConfirmDialogButton> callback) {
        Dialog dialog = new Dialog(context, R.style.Theme_SelectDialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(AppUtils.dipToPx(10.0F), 0, AppUtils.dipToPx(10.0F), AppUtils.dipToPx(10.0F));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        View view = View.inflate(context, R.layout.dialog_optionspickerview, null);
        // The left button cancels without calling callback.
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A null callback is allowed; an exception thrown by it is printed and the dialog
                // still cancels.
                if (callback != null) {
                    try {
                        callback.accept(EnumConfirmDialogButton.RIGHT);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.cancel();
            }
        });
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        OptionsPickerView opv = view.findViewById(R.id.opv);
        // Levels two and three are lists per option of the level above, in setLinkageData's shape:
        // options2Items.get(i) holds the second-level choices for first-level option i.
        opv.setLinkageData(options1Items, options2Items, options3Items);

        // Seven rows visible; the same styling values repeat for every wheel in this class.
        opv.setVisibleItems(7);
        // listener is handed to the picker itself, so it fires on wheel changes, not on the
        // buttons.
        opv.setOnOptionsSelectedListener(listener);
        opv.setResetSelectedPosition(true);
        opv.setDrawSelectedRect(true);
        opv.setSelectedRectColor(Color.parseColor("#F2F2F5"));
        opv.setNormalItemTextColor(Color.parseColor("#474766"));
        opv.setSelectedItemTextColor(Color.parseColor("#5856D6"));
        opv.setTextSize(16.0F, true);
        opv.setCurved(false);
        opv.setLineSpacing(20.0F, true);
        opv.setRefractRatio(1.0F);

        // apply the initial selection once the picker is laid out
        opv.post(new Runnable() {
            @Override
            public void run() {
                opv.setOpt1SelectedPosition(selectedOption1);
                opv.setOpt2SelectedPosition(selectedOption2);
                opv.setOpt3SelectedPosition(selectedOption3);
            }
        });
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Receives the year, month and day wheels' selected values when the right button of
     * showDatePicker is pressed.
     */
    public interface OnDateSelectListener {
        void onDateSelected(int year, int month, int date);
    }

    /**
     * Shows year, month and day wheels and reports the chosen date through listener on the right
     * button. currentYear, currentMonth and currentDate give the starting selection.
     */
    public static void showDatePicker(Context context, int currentYear, int currentMonth, int currentDate, OnDateSelectListener listener) {
        Dialog dialog = new Dialog(context, R.style.Theme_SelectDialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(AppUtils.dipToPx(10.0F), 0, AppUtils.dipToPx(10.0F), AppUtils.dipToPx(10.0F));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        View view = View.inflate(context, R.layout.dialog_date, null);
        Calendar calendar = Calendar.getInstance();

        YearWheelView wv_year = view.findViewById(R.id.wvYear);
        // The year wheel covers 1960 up to the device's current year, read from the clock each
        // time the dialog opens.
        wv_year.setYearRange(1960, calendar.get(Calendar.YEAR));
        wv_year.setVisibleItems(7);
        wv_year.setDrawSelectedRect(true);
        wv_year.setSelectedRectColor(Color.parseColor("#F2F2F5"));
        wv_year.setNormalItemTextColor(Color.parseColor("#474766"));
        wv_year.setSelectedItemTextColor(Color.parseColor("#5856D6"));
        wv_year.setTextSize(16.0F, true);
        wv_year.setCurved(false);
        wv_year.setLineSpacing(20.0F, true);
        wv_year.setRefractRatio(1.0F);

        MonthWheelView wv_month = view.findViewById(R.id.wvMonth);
        wv_month.setVisibleItems(7);
        wv_month.setDrawSelectedRect(true);
        wv_month.setSelectedRectColor(Color.parseColor("#F2F2F5"));
        wv_month.setNormalItemTextColor(Color.parseColor("#474766"));
        wv_month.setSelectedItemTextColor(Color.parseColor("#5856D6"));
        wv_month.setTextSize(16.0F, true);
        wv_month.setCurved(false);
        wv_month.setLineSpacing(20.0F, true);
        wv_month.setRefractRatio(1.0F);

        DayWheelView wv_day = view.findViewById(R.id.wvDay);
        // The day is set first; the year and month it belongs to are applied later in the posted
        // task.
        wv_day.setSelectedDay(currentDate);
        wv_day.setVisibleItems(7);
        wv_day.setDrawSelectedRect(true);
        wv_day.setSelectedRectColor(Color.parseColor("#F2F2F5"));
        wv_day.setNormalItemTextColor(Color.parseColor("#474766"));
        wv_day.setSelectedItemTextColor(Color.parseColor("#5856D6"));
        wv_day.setTextSize(16.0F, true);
        wv_day.setCurved(false);
        wv_day.setLineSpacing(20.0F, true);
        wv_day.setRefractRatio(1.0F);

        // The format strings add a suffix to each number; month and day are zero-padded to two
        // digits, so 3 shows as "03月".
        wv_year.setIntegerNeedFormat("%d年");
        wv_month.setIntegerNeedFormat("%02d月");
        wv_day.setIntegerNeedFormat("%02d日");
        // Each new month is passed to the day wheel, and the year listener below does the same for
        // the year, so the day wheel is kept in step with both wheels.
        wv_month.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<Integer>() {
            @Override
            public void onItemSelected(WheelView<Integer> wheel, Integer data, int position) {
                wv_day.setMonth(data);
            }
        });
        wv_year.setOnItemSelectedListener(new WheelView.OnItemSelectedListener<Integer>() {
            @Override
            public void onItemSelected(WheelView<Integer> wheel, Integer data, int position) {
                wv_day.setYear(data);
            }
        });

        // apply the initial date once the wheels are laid out
        wv_year.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The day wheel gets year and month together before the year and month wheels are
                // moved.
                wv_day.setYearAndMonth(currentYear, currentMonth);
                wv_year.setSelectedYear(currentYear);
                wv_month.setSelectedMonth(currentMonth);
            }
        }, 200);
        view.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.cancel();
            }
        });
        view.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // listener is called with no null check, so callers must pass one; the dialog
                // cancels only after it returns.
                listener.onDateSelected(wv_year.getSelectedYear(), wv_month.getSelectedMonth(), wv_day.getSelectedDay());
                dialog.cancel();
            }
        });
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }


    /**
     * endYear is -1 when the end wheel is on its final "至今" entry; otherwise both values are plain
     * years.
     */
    public interface OnYearRangeSelectListener {
        void onYearRangeSelected(int startYear, int endYear);
    }

    /**
     * Shows start and end year wheels and reports the range through listener. An endYear of -1
     * selects the trailing "至今" entry; any other value is taken as a year from 1900 up to the
     * current year.
     */
    public static void showSchoolDatePicker(Context context, int startYear, int endYear, OnYearRangeSelectListener listener) {
        Dialog dialog = new Dialog(context, R.style.Theme_SelectDialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // Insets here are 15 dp against 10 dp in the other dialogs.
        window.getDecorView().setPadding(AppUtils.dipToPx(15.0F), 0, AppUtils.dipToPx(15.0F), AppUtils.dipToPx(15.0F));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        View view = View.inflate(context, R.layout.dialog_school_date, null);
        Calendar calendar = Calendar.getInstance();

        // One entry per year from minYear to the current year inclusive, each with "年" appended,
        // so a year's index is its offset from minYear.
        ArrayList<String> years = new ArrayList<>();
        int minYear = 1900;
        int maxYear = calendar.get(Calendar.YEAR);
        for (int year = minYear; year <= maxYear; year++) {
            years.add(year + "年");
        }
        WheelView wv_start_year = view.findViewById(R.id.ywv_start_year);
        wv_start_year.setData(years);
        wv_start_year.setVisibleItems(7);
        wv_start_year.setDrawSelectedRect(true);
        wv_start_year.setSelectedRectColor(Color.parseColor("#F2F2F5"));
        wv_start_year.setNormalItemTextColor(Color.parseColor("#474766"));
        wv_start_year.setSelectedItemTextColor(Color.parseColor("#5856D6"));
        wv_start_year.setTextSize(16.0F, true);
        wv_start_year.setCurved(false);
        wv_start_year.setLineSpacing(20.0F, true);
        wv_start_year.setRefractRatio(1.0F);

        ArrayList<String> endYears = new ArrayList<>();
        for (int year = minYear; year <= maxYear; year++) {
            endYears.add(year + "年");
        }
        // The extra entry sits one past the last year, so endYears is one longer than years while
        // both share the same index for every real year.
        endYears.add("至今");
        WheelView wv_end_year = view.findViewById(R.id.ywv_end_year);
        wv_end_year.setData(endYears);
        wv_end_year.setVisibleItems(7);
        wv_end_year.setDrawSelectedRect(true);
        wv_end_year.setSelectedRectColor(Color.parseColor("#F2F2F5"));
        wv_end_year.setNormalItemTextColor(Color.parseColor("#474766"));
        wv_end_year.setSelectedItemTextColor(Color.parseColor("#5856D6"));
        wv_end_year.setTextSize(16.0F, true);
        wv_end_year.setCurved(false);
        wv_end_year.setLineSpacing(20.0F, true);
        wv_end_year.setRefractRatio(1.0F);

        // A year maps to its offset: startYear 1950 gives index 50. With n years listed, endYears
        // has n + 1 entries, so endYear -1 gives endIndex n, the "至今" entry.
        int startIndex = startYear - minYear;
        int endIndex;
        if (endYear == -1) {
            endIndex = endYears.size() - 1;
        } else {
            endIndex = endYear - minYear;
        }
        wv_start_year.setSelectedItemPosition(startIndex, true);
        wv_end_year.setSelectedItemPosition(endIndex, true);
        // keep the end year from falling before the start year
        wv_start_year.setOnItemSelectedListener((wheel, year, position) -> {
            // While the end wheel shows "至今" the start moves freely; otherwise a start moved past
            // the end drags the end wheel to the same position, which holds the same year because
            // both lists share indices.
            if (!"至今".equals(wv_end_year.getSelectedItemData())) {
                // Selections landing on the initial startIndex are not checked.
                if (startIndex != position) {
                    if (position > wv_end_year.getSelectedItemPosition()) {
                        wv_end_year.setSelectedItemPosition(position, true);
                    }
                }
            }
        });
        // The lambda needs an effectively final copy because endIndex is assigned in two branches.
        int finalEndIndex = endIndex;
        wv_end_year.setOnItemSelectedListener((wheel, data, position) -> {
            // If the end is moved before the start it snaps back to the start's position; for
            // example, start at index 100 and end scrolled to 90 puts the end back at 100.
            // Selections at the initial end index skip this check.
            if (finalEndIndex != position) {
                int currentItem = wv_start_year.getSelectedItemPosition();
                if (currentItem > position) {
                    wv_end_year.setSelectedItemPosition(currentItem, true);
                }
            }
        });

        // A one-entry wheel holding only "至", set up with the same row count, text size and
        // spacing as the year wheels.
        WheelView wv_to_text = view.findViewById(R.id.wv_text);
        ArrayList<String> texts = new ArrayList<>();
        texts.add("至");
        wv_to_text.setData(texts);
        wv_to_text.setVisibleItems(7);
        wv_to_text.setResetSelectedPosition(true);
        wv_to_text.setDrawSelectedRect(true);
        wv_to_text.setSelectedRectColor(Color.parseColor("#F2F2F5"));
        wv_to_text.setNormalItemTextColor(Color.parseColor("#474766"));
        wv_to_text.setSelectedItemTextColor(Color.parseColor("#FF474766"));
        wv_to_text.setTextSize(16.0F, true);
        wv_to_text.setCurved(false);
        wv_to_text.setLineSpacing(20.0F, true);
        wv_to_text.setRefractRatio(1.0F);

        // The left button cancels through DialogCancelListener; the right goes through
        // YearRangeConfirmListener to confirmYearRange.
        view.findViewById(R.id.btnLeft).setOnClickListener(new DialogCancelListener(dialog));
        view.findViewById(R.id.btnRight).setOnClickListener(
            new YearRangeConfirmListener(wv_start_year, wv_end_year, listener,
                dialog));
        dialog.setContentView(view);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    /**
     * Called from DialogCancelListener; it uses cancel, so any cancel listener on the dialog runs.
     */
    static final void cancelDialog(Dialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * 确认年度范围选择
     *
     * @param startYear 起始年份选择器
     * @param endYear   结束年份选择器
     * @param listener  监听器
     * @param dialog    弹框
     * @param v         确认按钮
     */
    static final void confirmYearRange(WheelView startYear, WheelView endYear,
        OnYearRangeSelectListener listener, Dialog dialog, View v) {
        // Each wheel's text is stripped of "年" and parsed, so "1950年" gives 1950; an end of "至今"
        // gives -1, the same value showSchoolDatePicker accepts as endYear. listener must be
        // non-null.
        listener.onYearRangeSelected(Integer.parseInt(((String) startYear.getSelectedItemData()).replace("年", "")),
            "至今".equals(endYear.getSelectedItemData()) ? -1 :Integer.parseInt(((String) endYear.getSelectedItemData()).replace("年", "")));
        dialog.cancel();
    }

    /**
     * Shows one titled wheel over data starting at initIndex. The right button goes through
     * WheelConfirmListener to confirmWheel, which reports the current item to listener and then
     * RIGHT to callback; the left button only cancels.
     */
    public static <T> void showWheelDialog(Context context, String title, List<T> data, int initIndex, WheelView.OnItemSelectedListener<T> listener,
                                           Consumer<EnumConfirmDialogButton> callback) {
        Dialog dialog = new Dialog(context, R.style.Theme_SelectDialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(AppUtils.dipToPx(10.0F), 0, AppUtils.dipToPx(10.0F), AppUtils.dipToPx(10.0F));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);
        View view = View.inflate(context, R.layout.dialog_wheelview, null);

        view.findViewById(R.id.btnLeft).setOnClickListener(new DialogDismissListener(dialog));
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(title);

        WheelView wv = view.findViewById(R.id.wv);
        wv.setData(data);
        wv.setVisibleItems(7);
        wv.setResetSelectedPosition(true);
        wv.setDrawSelectedRect(true);
        wv.setSelectedRectColor(Color.parseColor("#F2F2F5"));
        wv.setNormalItemTextColor(Color.parseColor("#474766"));
        wv.setSelectedItemTextColor(Color.parseColor("#5856D6"));
        wv.setTextSize(16.0F, true);
        wv.setCurved(false);
        wv.setLineSpacing(20.0F, true);
        wv.setRefractRatio(1.0F);
        // initIndex is a position in data, not a value from it.
        wv.setSelectedItemPosition(initIndex, true);

        dialog.setContentView(view);

        dialog.show();
        VdsAgent.showDialog(dialog);

        // The right button's listener is attached after show, while the left one was set before.
        view.findViewById(R.id.btnRight).setOnClickListener(new WheelConfirmListener(callback, listener, wv, dialog));
    }

    /**
     * 关闭弹框
     *
     * @param dialog 弹框
     * @param v      关闭按钮
     */
    static final void dismissDialog(Dialog dialog, View v) {
        // Calls cancel, the same as cancelDialog, so any cancel listener on the dialog runs.
        dialog.cancel();
    }

    /**
     * 确认选择
     *
     * @param callback      选择回调
     * @param wheelCallback 选择事件
     * @param wv            选择器
     * @param dialog        弹框
     * @param v             确认按钮
     */
    static final void confirmWheel(Consumer callback, WheelView.OnItemSelectedListener wheelCallback, WheelView wv, Dialog dialog, View v) {
        // Both calls are skipped when callback is null, so wheelCallback then hears nothing
        // either; if wheelCallback throws, RIGHT is not sent, the trace is printed and the dialog
        // still cancels.
        if (callback != null) {
            try {
                wheelCallback.onItemSelected(wv, wv.getSelectedItemData(), wv.getSelectedItemPosition());
                callback.accept(EnumConfirmDialogButton.RIGHT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.cancel();
    }

    /**
     * Uses an empty title and zero offsets.
     */
    public static EasyPopup showPopupList(Activity activity, View anchorView, ArrayList<String> items, Consumer<String> callback) {
        return showPopupList(activity, anchorView, items, "", callback);
    }

    public static EasyPopup showPopupList(Activity activity, View anchorView, ArrayList<String> items, String title, Consumer<String> callback) {
        ArrayList<SelectItem<Object>> selectItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // Each string becomes a SelectItem with null as its first argument and the string as
            // its text, which is what the click handler reads back.
            SelectItem item = new SelectItem(null, items.get(i));
            selectItems.add(item);
        }
        return showPopupListWithOffset(activity, anchorView, 0, 0, selectItems, title, callback);
    }

    /**
     * Creates a focusable popup that closes on outside touch, lists items through
     * SelectDialogAdapter and anchors it below anchorView, right-aligned and shifted by offsetX
     * and offsetY. The popup is returned so the caller can dismiss it.
     */
    public static <T> EasyPopup showPopupListWithOffset(Activity activity, View anchorView, int offsetX, int offsetY, ArrayList<SelectItem<T>> items, String title, Consumer<String> callback) {
        EasyPopup pop = EasyPopup.create().setContentView(activity, R.layout.pop_select_dialog).setFocusAndOutsideEnable(true).apply();
        View view = pop.getContentView();
        RecyclerView rvContent = view.findViewById(R.id.rv_pop_select_content);
        rvContent.setLayoutManager(new LinearLayoutManager(activity));
        SelectDialogAdapter adapter = new SelectDialogAdapter();
        // title goes to the adapter as its selected text; no header view is set here.
        adapter.setSelectedText(title);
        adapter.bindToRecyclerView(rvContent);
        adapter.setNewData(items);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            try {
                SelectItem item = (SelectItem) adapter1.getData().get(position);
                // Only the item's text reaches callback; an exception from callback is printed and
                // the popup still dismisses.
                callback.accept(item.getText());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pop.isShowing()) {
                pop.dismiss();
            }
        });
        pop.showAtAnchorView(anchorView, EasyPopup.VerticalGravity.BELOW, EasyPopup.HorizontalGravity.ALIGN_RIGHT, offsetX, offsetY);
        return pop;
    }

}
