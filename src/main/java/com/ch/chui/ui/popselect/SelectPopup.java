/*
 * Shows a cancelable bottom dialog with a title and a list, built once and refilled by each call
 * to show. show stores the caller's item-click and cancel listeners as tags on the list, and the
 * one inner ItemListener reads them back when a row is tapped or the dialog is cancelled. The
 * dismiss and cancel callbacks clear the tags and the adapter, so each show must supply them
 * again.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ch.base.utils.AndroidUtils;
import com.ch.chui.R;

public final class SelectPopup {
    /**
     * Tag keys under which show stores the caller's listeners on the list; their high byte is
     * neither zero nor one, which View.setTag requires of keys.
     */
    private final int itemClickTagKey = 0xFF000001;
    private final int cancelTagKey = 0xFF000002;
    private Dialog dialog;
    private Context context;
    private FixedRelativeLayout contentView;
    private ListView listView;
    private View titleView;
    private ViewGroup titleLayout;
    private ItemListener listener;
    private View titleTextView;

    public SelectPopup(Context context) {
        this(context, R.style.SDKBaseUI_SelectPopTheme);
    }

    private SelectPopup(Context context, int theme) {
        this.context = context;
        dialog = new Dialog(this.context, theme);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        contentView = (FixedRelativeLayout) inflater.inflate(R.layout.popup_select_window__sdk, null);
        listView = (ListView) contentView.findViewById(R.id.popup_select_window__sdk_lv);
        titleLayout = (ViewGroup) contentView.findViewById(R.id.popup_select_window__sdk_title_layout);
        titleView = inflater.inflate(R.layout.popup_select_window_title__sdk, titleLayout, false);
        titleTextView = titleView.findViewById(R.id.popup_select_window_title);
        titleLayout.addView(titleView);

        listener = new ItemListener();
        listView.setOnItemClickListener(listener);
        // Half the screen height becomes the panel's maximum, e.g. 960 pixels on a 1920-pixel-high
        // screen.
        contentView.setMaxHeight(AndroidUtils.getScreenHeight() / 2);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(contentView);
        Window w = dialog.getWindow();
        // Anchors the window to the bottom edge across the full screen width, with its height
        // following the content.
        w.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setClickable(true);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        dialog.setOnCancelListener(listener);
        dialog.setOnDismissListener(listener);
    }

    public final SelectPopup show(CharSequence title, BaseAdapter adapter, AdapterView.OnItemClickListener onItemClickListener, DialogInterface.OnCancelListener onCancelListener) {
        ((TextView) titleTextView).setText(title);
        listView.setAdapter(adapter);
        listView.setTag(itemClickTagKey, onItemClickListener);
        listView.setTag(cancelTagKey, onCancelListener);
        dialog.show();
        return this;
    }

    public final void dismiss() {
        dialog.dismiss();
    }

    /**
     * 列表点击及弹窗取消/关闭的监听
     */
    private final class ItemListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The caller's listener runs before the dismiss, while the adapter is still set, so it
            // can still read the tapped item.
            Object tag = listView.getTag(itemClickTagKey);
            if (tag instanceof AdapterView.OnItemClickListener) {
                ((AdapterView.OnItemClickListener) tag).onItemClick(parent, view, position, id);
            }
            SelectPopup.this.dismiss();
        }

        @Override
        public final void onDismiss(DialogInterface dialog) {
            // Runs after every dismissal, including one that follows a cancel; the cancel tag is
            // left for onCancel or the next show to replace.
            listView.setTag(itemClickTagKey, null);
            listView.setAdapter(null);
        }

        @Override
        public final void onCancel(DialogInterface dialog) {
            // Fires on back press or an outside touch, since the dialog is cancelable and cancels
            // on outside touch; the dismiss callback follows.
            Object tag = listView.getTag(cancelTagKey);
            if (tag instanceof DialogInterface.OnCancelListener) {
                ((DialogInterface.OnCancelListener) tag).onCancel(dialog);
            }
            listView.setTag(cancelTagKey, null);
            listView.setAdapter(null);
        }
    }

}
