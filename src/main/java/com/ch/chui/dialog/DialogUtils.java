package com.ch.chui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import io.reactivex.functions.Consumer;

/**
 * Confirm dialogs built on CustomDialog. With two buttons the first sits in the middle slot and
 * reports MIDDLE, the second in the right slot and reports RIGHT; a single button sits in the
 * right slot. A confirm given no buttons (showConfirmDialog with a message only, show) and
 * showWithButton offer their 确定 in the middle slot with 取消 on the right, as their callers act
 * on MIDDLE. A cancel (back key, outside touch) reports ONCANCEL.
 */
public class DialogUtils {

    protected DialogUtils() {
    }

    public static Dialog showConfirmDialog(Context context, CharSequence message, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, null, message, "确定", "取消", callback);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence message, CharSequence button,
                                           Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, null, message, null, button, callback);
    }

    public static Dialog showConfirmDialog(Context context, CharSequence message, CharSequence middleButton,
                                           CharSequence rightButton, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, null, message, middleButton, rightButton, callback);
    }

    /**
     * An empty title shows no title row; an empty middle button shows only the right one. Returns
     * null when the context is a finishing activity or the dialog could not be shown.
     */
    public static Dialog showConfirmDialog(Context context, CharSequence title, CharSequence message,
                                           CharSequence middleButton, CharSequence rightButton,
                                           final Consumer<? super EnumConfirmDialogButton> callback) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return null;
        }
        CustomDialog builder = new CustomDialog(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        if (!TextUtils.isEmpty(middleButton)) {
            builder.setMidButton(middleButton, new ButtonListener(EnumConfirmDialogButton.MIDDLE, callback));
        }
        builder.setRightButton(TextUtils.isEmpty(rightButton) ? "确定" : rightButton,
                new ButtonListener(EnumConfirmDialogButton.RIGHT, callback));
        builder.setOnCancelListener(dialog -> accept(callback, EnumConfirmDialogButton.ONCANCEL));
        try {
            Dialog dialog = builder.create();
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * The same confirm dialog under the names its callers use (through this class or the helper
     * classes that extend it).
     */
    public static Dialog show(Context context, CharSequence message, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, message, callback);
    }

    public static Dialog showDefaultConfirm(Context context, CharSequence message, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, message, callback);
    }

    public static Dialog showWithButton(Context context, CharSequence message, CharSequence button,
                                        Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, null, message, button, "取消", callback);
    }

    public static Dialog showMessage(Context context, CharSequence message) {
        return showConfirmDialog(context, message, "确定", null);
    }

    public static Dialog showMessage(Context context, CharSequence title, CharSequence message) {
        return showOneButtonDialog(context, title, message, null, null);
    }

    public static Dialog showMessage(Context context, CharSequence message, CharSequence button,
                                     Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, message, button, callback);
    }

    public static Dialog showConfirm(Context context, CharSequence message, CharSequence button,
                                     Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, message, button, callback);
    }

    public static Dialog showConfirm(Context context, CharSequence message, CharSequence middleButton,
                                     CharSequence rightButton, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, message, middleButton, rightButton, callback);
    }

    public static Dialog showConfirm(Context context, CharSequence title, CharSequence message, CharSequence middleButton,
                                     CharSequence rightButton, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, title, message, middleButton, rightButton, callback);
    }

    public static Dialog showTitledConfirm(Context context, CharSequence title, CharSequence message, CharSequence middleButton,
                                           CharSequence rightButton, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, title, message, middleButton, rightButton, callback);
    }

    public static Dialog showTwoButtons(Context context, CharSequence title, CharSequence message, CharSequence middleButton,
                                        CharSequence rightButton, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, title, message, middleButton, rightButton, callback);
    }

    public static Dialog showChoiceDialog(Context context, CharSequence title, CharSequence message, CharSequence middleButton,
                                          CharSequence rightButton, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, title, message, middleButton, rightButton, callback);
    }

    /**
     * A titled dialog with the one button in the right slot.
     */
    public static Dialog showOneButtonDialog(Context context, CharSequence title, CharSequence message, CharSequence button,
                                             Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, title, message, null, button, callback);
    }

    public static Dialog showAlert(Context context, CharSequence title, CharSequence message, CharSequence button,
                                   Consumer<? super EnumConfirmDialogButton> callback) {
        return showOneButtonDialog(context, title, message, button, callback);
    }

    public static Dialog showNotice(Context context, CharSequence message, CharSequence button,
                                    Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, message, button, callback);
    }

    public static Dialog showConfirmWithTitle(Context context, CharSequence title, CharSequence message, CharSequence middleButton,
                                              CharSequence rightButton, Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, title, message, middleButton, rightButton, callback);
    }

    public static Dialog showMessageDialog(Context context, CharSequence message, CharSequence button,
                                           Consumer<? super EnumConfirmDialogButton> callback) {
        return showConfirmDialog(context, message, button, callback);
    }

    public static Dialog showMessageDialog(Context context, CharSequence title, CharSequence message, CharSequence button,
                                           Consumer<? super EnumConfirmDialogButton> callback) {
        return showOneButtonDialog(context, title, message, button, callback);
    }

    public static Dialog showTitledMessageDialog(Context context, CharSequence title, CharSequence message, CharSequence button,
                                                 Consumer<? super EnumConfirmDialogButton> callback) {
        return showOneButtonDialog(context, title, message, button, callback);
    }

    private static void accept(Consumer<? super EnumConfirmDialogButton> callback, EnumConfirmDialogButton button) {
        if (callback == null) {
            return;
        }
        try {
            callback.accept(button);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final class ButtonListener implements DialogInterface.OnClickListener {
        private final EnumConfirmDialogButton button;
        private final Consumer<? super EnumConfirmDialogButton> callback;

        ButtonListener(EnumConfirmDialogButton button, Consumer<? super EnumConfirmDialogButton> callback) {
            this.button = button;
            this.callback = callback;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            accept(callback, button);
        }
    }
}
