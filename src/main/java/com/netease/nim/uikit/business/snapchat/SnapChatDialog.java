/*
 * Shows a bottom sheet with a close button and two option buttons. Close dismisses the sheet
 * directly. Both options pass the clicked view and the dialog to one SnapChatClickListener, which
 * tells them apart by view id and decides whether to dismiss. Every click and the show itself are
 * also reported to the GrowingIO agent.
 */
package com.netease.nim.uikit.business.snapchat;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.netease.nim.uikit.R;

/**
 * 阅后即焚选择
 */
public class SnapChatDialog {

    public static void show(final Context context,final SnapChatClickListener listener) {
        final BottomSheetDialog dialog = new BottomSheetDialog(context,R.style.BottomSheetDialogStyle);
        // Inflated with a null parent, so the root's layout params from the XML are not applied,
        // and setContentView supplies the container instead.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_snap_chat, null);
        dialog.setContentView(view);
        view.findViewById(R.id.iv_post_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.btn_snap_chat_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener is first used here on click, so it must be non-null by then, and
                // the sheet stays open unless the listener dismisses it.
                listener.onSnapChatDialogClicked(v,dialog);
            }
        });
        view.findViewById(R.id.btn_snap_chat_scramb).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                listener.onSnapChatDialogClicked(v,dialog);
            }
        });
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }



    public interface SnapChatClickListener {
         /**
          * v is the tapped button, either btn_snap_chat_normal or btn_snap_chat_scramb; dialog is
          * the sheet to dismiss when done.
          */
         void onSnapChatDialogClicked(View v,Dialog dialog);
    }
}
