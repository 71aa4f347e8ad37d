/*
 * Centered progress dialog with a fixed layout that neither the back key nor outside taps can
 * close, so the caller must dismiss it. Every constructor path, including createDialog, ends in
 * initDefaultSetting. setTitile sets the title and returns the dialog for chaining.
 */
package com.ch.chui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.ch.chui.R;

public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        this(context, R.style.CustomUIStyle_SimpleProgressDialog);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
        initDefaultSetting();
    }

    //简单快速的创建Dialog的方法
    public static CustomProgressDialog createDialog(Context context){
        return new CustomProgressDialog(context,R.style.CustomUIStyle_SimpleProgressDialog);
    }

    public void initDefaultSetting(){
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.customprogressdialog_text);
        // The window's attributes object is changed in place to center the dialog.
        getWindow().getAttributes().gravity = Gravity.CENTER;//窗口居中
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public CustomProgressDialog setTitile(String title){
        setTitle(title);
        return this;
    }

    @Override
    public void show() {
        super.show();
    }
}
