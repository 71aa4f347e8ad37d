/*
 * Shows a selection popup built from a title, an adapter and item-click and cancel listeners.
 */
package com.ch.chui.core;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ch.chui.ui.popselect.SelectPopup;

public final class PopupLauncher {
    public static void show(Context context,
                            CharSequence title,
                            BaseAdapter adapter,
                            AdapterView.OnItemClickListener listener,
                            DialogInterface.OnCancelListener cancelListener) {
        // Each call creates a fresh SelectPopup and keeps no reference to it, so this class cannot
        // dismiss or reuse it later.
        SelectPopup popup = new SelectPopup(context);
        popup.show(title, adapter, listener, cancelListener);
    }
}
