package com.ch.chui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * {@link CustomDialog} under the builder name some callers use. build() assembles the dialog once;
 * create() after it returns the same dialog.
 */
public class DialogBuilder extends CustomDialog {
    private Dialog built;

    public DialogBuilder(Context context) {
        super(context);
    }

    public DialogBuilder setCustomView(int layout) {
        setContentLayout(layout);
        return this;
    }

    public View getCustomView() {
        return getContentView();
    }

    public Dialog build() {
        if (built == null) {
            built = super.create();
        }
        return built;
    }

    @Override
    public Dialog create() {
        return build();
    }
}
