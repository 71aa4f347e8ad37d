/*
 * Builds a CustomDialog from the delete layout, wires its delete and cancel buttons to one click
 * handler and shows it; the caller only learns of a confirmation, never of a cancel.
 */
package club.brivoza.app.common.deletedialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import club.brivoza.app.R;

import com.ch.chui.dialog.CustomDialog;

public final class DeleteDialog {

    public interface DeleteListener {
        void onConfirm();
    }

    /**
     * 删除弹框
     *
     * @param listener 回调接口
     */
    public static void show(Activity context, DeleteListener listener) {
        final CustomDialog builder = new CustomDialog(context);
        builder.setContentLayout(R.layout.dialog_custom_delete);
        builder.setTitle("你将要？");
        Dialog dialog = builder.create();
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete has no break, so after onConfirm runs it falls through and the dialog is
                // cancelled as well; cancel and any other view only dismiss.
                switch (v.getId()) {
                    case R.id.btn_delete:
                        listener.onConfirm();
                    case R.id.btn_cancel:
                    default:
                        if (dialog != null && dialog.isShowing()) {
                            dialog.cancel();
                        }
                }
            }
        };
        // Both button IDs must exist in the content layout for these lookups to find a view.
        builder.getContentView().findViewById(R.id.btn_delete).setOnClickListener(click);
        builder.getContentView().findViewById(R.id.btn_cancel).setOnClickListener(click);
        dialog.show();
    }
}
