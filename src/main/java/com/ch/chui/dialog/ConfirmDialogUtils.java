package com.ch.chui.dialog;

/**
 * The confirm dialogs of {@link DialogUtils} under the name some callers use.
 */
public final class ConfirmDialogUtils extends DialogUtils {

    private ConfirmDialogUtils() {
    }
}
