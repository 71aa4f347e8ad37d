package club.brivoza.app.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ch.chui.dialog.EnumConfirmDialogButton;

import io.reactivex.functions.Consumer;

/**
 * Shortcuts over ConfirmDialog that report the chosen button: LEFT for the cancel button, MIDDLE
 * for the confirm of showDefaultConfirm / showConfirm (as their callers act on it), RIGHT for the
 * right button of showTwoButtons, MIDDLE for the first of two stacked choices. The dialog closes
 * on any choice.
 */
public class ConfirmDialogs {

    public static void showDefaultConfirm(Context context, String message, Consumer<EnumConfirmDialogButton> callback) {
        showConfirm(context, message, "确定", callback);
    }

    public static void showConfirm(Context context, String message, String confirmText, Consumer<EnumConfirmDialogButton> callback) {
        showTwoButtons(context, "", message, "取消", TextUtils.isEmpty(confirmText) ? "确定" : confirmText,
                EnumConfirmDialogButton.MIDDLE, callback);
    }

    public static void showTwoButtons(Context context, String title, String message, String leftText, String rightText,
                                      Consumer<EnumConfirmDialogButton> callback) {
        showTwoButtons(context, title, message, leftText, rightText, EnumConfirmDialogButton.RIGHT, callback);
    }

    private static void showTwoButtons(Context context, String title, String message, String leftText, String rightText,
                                       EnumConfirmDialogButton confirm, Consumer<EnumConfirmDialogButton> callback) {
        ConfirmDialog dialog = ConfirmDialog.create(context);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitleText(title);
        }
        dialog.setMessage(message)
                .setConfirmButton(rightText, (view, text, dlg) -> report(callback, confirm))
                .setCancelButton(leftText, (view, text, dlg) -> report(callback, EnumConfirmDialogButton.LEFT))
                .show();
    }

    public static void showTitledConfirm(Context context, String title, String message, String middleText, String rightText,
                                         Consumer<EnumConfirmDialogButton> callback) {
        ConfirmDialog.create(context)
                .setTitleText(title)
                .setMessage(message)
                .addButton(middleText, (view, text, dlg) -> report(callback, EnumConfirmDialogButton.MIDDLE))
                .addButton(rightText, (view, text, dlg) -> report(callback, EnumConfirmDialogButton.RIGHT))
                .show();
    }

    private static boolean report(Consumer<EnumConfirmDialogButton> callback, EnumConfirmDialogButton button) {
        if (callback != null) {
            try {
                callback.accept(button);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
