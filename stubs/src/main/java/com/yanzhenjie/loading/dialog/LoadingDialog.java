// Stand-in for Yan Zhenjie's Loading library (com.yanzhenjie:loading 1.0.2, which Album 2.0.2 needs and no registry
// serves): a dialog with a spinning progress bar, shown while Album reads or converts media.
package com.yanzhenjie.loading.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
