/*
 * Marker type: a button whose listener implements it leaves the dialog open after a click.
 */
package com.ch.chui.dialog;

import android.content.DialogInterface;

public interface NoDismissListener extends DialogInterface.OnClickListener {

}
