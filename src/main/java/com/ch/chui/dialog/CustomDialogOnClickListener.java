package com.ch.chui.dialog;

import android.content.DialogInterface;

/**
 * 提供事件触发dismiss和收起窗口不同的策略支持
 */
public interface CustomDialogOnClickListener extends DialogInterface.OnClickListener{
    /**
     * true  点击按钮将会隐藏对话框，false 对话框将继续保留
     */
    boolean triggerDismiss(DialogInterface dialog);
}
