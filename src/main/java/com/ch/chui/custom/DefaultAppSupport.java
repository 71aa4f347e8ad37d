package com.ch.chui.custom;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ch.chui.core.PopupLauncher;

/**
 * The UI hooks AppSupport hands out unless the app sets its own: the loading dialog, the pop-up
 * select list and short toasts.
 */
public class DefaultAppSupport implements IAppSupport {

    @Override
    public void showProgress(Context context) {
        LoadingHelper.getInstance().show(context);
    }

    @Override
    public void hideProgress(Context context) {
        LoadingHelper.getInstance().dismiss(context);
    }

    @Override
    public void showSelect(Context context, CharSequence title, BaseAdapter adapter,
                           AdapterView.OnItemClickListener clickListener,
                           DialogInterface.OnCancelListener cancelListener) {
        PopupLauncher.show(context, title, adapter, clickListener, cancelListener);
    }

    @Override
    public void showTip(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
