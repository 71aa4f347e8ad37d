package com.ch.chui.dialog;

import android.content.DialogInterface;

/**
 * A dialog button listener under the name some callers use.
 */
public interface OnDialogClickListener extends DialogInterface.OnClickListener {
}
