/*
 * Wraps a click listener: each click is reported to the analytics agent, then runs the wrapped
 * listener, then dismisses the dialog.
 */
package com.ch.chui.ui.popselect;

import android.view.View;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

class DismissOnClickListener implements View.OnClickListener {

    View.OnClickListener listener;
    PopSelectDialog dialog;

    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        listener.onClick(v);
        dialog.dismiss();
    }
}
