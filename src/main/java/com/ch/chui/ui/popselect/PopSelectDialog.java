/*
 * Bottom-anchored list dialog, built once in the constructor and reusable through show. Each show
 * sets the title, adapter and the caller's item-click and cancel listeners; the listeners are
 * stored as tags on the ListView. A single DialogListener gets item clicks, cancel and dismiss: a
 * click forwards to the caller and closes the dialog, a cancel forwards to the cancel listener,
 * and every close detaches the adapter.
 */
package com.ch.chui.ui.popselect;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ch.base.utils.AppUtils;
import com.ch.chui.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class PopSelectDialog {
    /**
     * Two distinct tag keys, one step apart, under which show keeps the caller's listeners on the
     * ListView until the dialog closes.
     */
    private final int itemClickTagKey = -0x0ffffff;
    private final int cancelTagKey = -0x0ffffff + 1;
    private Context context;
    private Dialog dialog;
    private FixedRelativeLayout container;
    private ViewGroup titleLayout;
    private View titleView;
    private View titleTextView;
    private ListView listView;
    private DialogListener listener;

    public PopSelectDialog(Context context) {
        this(context, R.style.SDKBaseUI_SelectPopTheme);
    }

    public PopSelectDialog(Context context, int theme) {
        this.context = context;
        setupDialog(theme);
    }

    private void setupDialog(int theme) {
        dialog = new Dialog(context, theme);
        LayoutInflater inflater = LayoutInflater.from(context);
        container = (FixedRelativeLayout) inflater.inflate(R.layout.popup_select_window__sdk, null);
        listView = container.findViewById(R.id.popup_select_window__sdk_lv);
        titleLayout = container.findViewById(R.id.popup_select_window__sdk_title_layout);
        titleView = createTitleView(inflater, titleLayout);
        titleTextView = titleView.findViewById(R.id.popup_select_window_title);
        titleLayout.addView(titleView);
        listener = new DialogListener();
        listView.setOnItemClickListener(listener);
        // Caps the list panel at half the screen height, for example 960 px on a 1920 px screen.
        container.setMaxHeight(AppUtils.getScreenHeight() / 2);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(container);
        Window dialogWindow = dialog.getWindow();
        // Sits at the bottom at full width; its height wraps the content up to the container's
        // cap.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        container.setClickable(true);
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        dialog.setOnCancelListener(listener);
        dialog.setOnDismissListener(listener);
    }

    /**
     * A replacement layout must still contain a view with the id popup_select_window_title,
     * because setupDialog looks it up and setTitleText casts it to TextView.
     */
    protected View createTitleView(LayoutInflater inflater, ViewGroup titleParent) {
        return inflater.inflate(R.layout.popup_select_window_title__sdk, titleParent, false);
    }

    /**
     * Override this when createTitleView supplies a title view that is not a TextView.
     */
    protected void setTitleText(View titleTextView, CharSequence title) {
        ((TextView) titleTextView).setText(title);
    }

    /**
     * Each call replaces the listeners from the previous show. A null listener is allowed because
     * the tag is checked with instanceof before use. Returns this so calls can be chained.
     */
    public PopSelectDialog show(CharSequence title, BaseAdapter adapter, AdapterView.OnItemClickListener l,
                                DialogInterface.OnCancelListener cl) {
        setTitleText(titleTextView, title);
        listView.setAdapter(adapter);
        listView.setTag(itemClickTagKey, l);
        listView.setTag(cancelTagKey, cl);
        dialog.show();
        VdsAgent.showDialog(dialog);
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }

    private class DialogListener
            implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {

        @Instrumented
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VdsAgent.onItemClick(this, parent, view, position, id);
            Object oTag = listView.getTag(itemClickTagKey);
            if (oTag instanceof AdapterView.OnItemClickListener) {
                ((AdapterView.OnItemClickListener) oTag).onItemClick(parent, view, position, id);
            }
            dismiss();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            listView.setTag(itemClickTagKey, null);
            listView.setAdapter(null);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Object oTag = listView.getTag(cancelTagKey);
            if (oTag instanceof DialogInterface.OnCancelListener) {
                ((DialogInterface.OnCancelListener) oTag).onCancel(dialog);
            }
            listView.setTag(cancelTagKey, null);
            listView.setAdapter(null);
        }
    }

}
