/*
 * Contract for app-wide UI feedback tied to a context: showing and hiding a progress indicator, a
 * titled adapter-backed choice list with item-click and cancel callbacks, and tip and error
 * messages.
 */
package com.ch.chui.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public interface IAppSupport{

    void showProgress(Context context);

    void hideProgress(Context context);

    /**
     * 显示选择框
     */
    void showSelect(Context context,
                    CharSequence title,
                    BaseAdapter adapter,
                    AdapterView.OnItemClickListener clickListener,
                    DialogInterface.OnCancelListener cancelListener);

    void showTip(Context context, String msg);

    void showError(Context context, String msg);
}
