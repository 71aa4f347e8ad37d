/*
 * Shows a custom dialog of picture actions and reports the user's choice to a listener supplied by
 * the caller. show builds the dialog from a layout, hides the btn_set_redimg button, attaches one
 * shared click handler to three buttons and then displays it. The modify and delete buttons call
 * the listener first and then cancel the dialog.
 */
package club.brivoza.app.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import club.brivoza.app.R;

import com.ch.chui.dialog.CustomDialog;

public class UpdatePicDialog {
    public static void show(Activity activity, final UpdatePicClickListener clickListener) {
        final CustomDialog dialogBuilder = new CustomDialog(activity);
        dialogBuilder.setContentLayout(R.layout.dialog_custom_pic_manager);
        final Dialog mImgDialog = dialogBuilder.create();
        View.OnClickListener rlClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // This button is hidden before the dialog is shown, and this branch calls
                    // nothing and leaves the dialog open.
                    case R.id.btn_set_redimg:
                        break;
                    case R.id.btn_set_fireimg:
                        // The listener runs before the cancel below, so it is called while the
                        // dialog is still on screen.
                        clickListener.onModifyClick();
                        if (null != mImgDialog && mImgDialog.isShowing()) {
                            mImgDialog.cancel();
                        }
                        break;
                    case R.id.btn_del_img:
                        clickListener.onDeleteClick();
                        if (null != mImgDialog && mImgDialog.isShowing()) {
                            mImgDialog.cancel();
                        }
                        break;
                    // Any other clicked view only closes the dialog; none of the three buttons
                    // wired below reaches this branch.
                    default:
                        if (null != mImgDialog && mImgDialog.isShowing()) {
                            mImgDialog.cancel();
                        }
                        break;
                }
            }
        };
        dialogBuilder.getContentView().findViewById(R.id.btn_set_redimg).setVisibility(View.GONE);
        dialogBuilder.getContentView().findViewById(R.id.btn_set_fireimg).setOnClickListener(rlClickListener);
        dialogBuilder.getContentView().findViewById(R.id.btn_set_redimg).setOnClickListener(rlClickListener);
        dialogBuilder.getContentView().findViewById(R.id.btn_del_img).setOnClickListener(rlClickListener);
        mImgDialog.show();
    }

    /**
     * Receives the two actions that also close the dialog; a plain dismissal has no callback here.
     */
    public interface UpdatePicClickListener {
        public void onModifyClick();

        public void onDeleteClick();
    }
}
