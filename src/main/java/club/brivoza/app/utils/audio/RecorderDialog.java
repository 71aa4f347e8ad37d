/*
 * Drives a popup that reflects voice-recording state. show() builds the dialog from a layout and
 * caches its sound-level view, error icon, label and countdown text. The other methods toggle
 * which of those views are visible and set the label's text and colour. Apart from showCountdown,
 * every state method checks that the dialog exists and is showing, so calls made before show() or
 * after dismiss() do nothing.
 */
package club.brivoza.app.utils.audio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import club.brivoza.app.R;

public final class RecorderDialog {

    private Context context;
    private Dialog dialog;
    /**
     * These four views are assigned only in show() and stay null before it runs.
     */
    private SoundSizeView soundView;
    private ImageView errorIcon;
    private TextView label;
    private TextView countdown;

    public RecorderDialog(Context context) {
        this.context = context;
    }

    public final void show() {
        // Each call builds a fresh Dialog and overwrites the field, so the cached views afterwards
        // belong to the newest dialog.
        dialog = new Dialog(context, R.style.Theme_AudioDialog);
        // The content is set before the findViewById lookups because those lookups search the
        // dialog's content view.
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_recorder, null);
        dialog.setContentView(view);

        soundView = (SoundSizeView) dialog.findViewById(R.id.ssv_recorder_dialog_icon);
        errorIcon = (ImageView) dialog.findViewById(R.id.iv_recorder_dialog_error);
        label = (TextView) dialog.findViewById(R.id.tv_recorder_dialog_label);
        countdown = (TextView) dialog.findViewById(R.id.tv_recorder_dialog_countdown);
        dialog.show();
    }

    /**
     * 录音中
     */
    public final void showRecording() {
        // Ignored when show() has not run or when dismiss() has cleared the dialog.
        if (dialog != null && dialog.isShowing()) {
            label.setTextColor(Color.parseColor("#FF474766"));
            label.setText("正在录制");
            soundView.setVisibility(View.VISIBLE);
            label.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.GONE);
            countdown.setVisibility(View.GONE);
        }
    }

    /**
     * 取消发送
     */
    public final void showCancelSend() {
        if (dialog != null && dialog.isShowing()) {
            label.setText("取消发送");
            label.setTextColor(Color.parseColor("#FFC0392B"));
            soundView.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.VISIBLE);
            countdown.setVisibility(View.GONE);
        }
    }

    /**
     * 说话时间过短
     */
    public final void showSpeechTooShort() {
        if (dialog != null && dialog.isShowing()) {
            label.setText("说话时间过短");
            label.setTextColor(Color.parseColor("#FFC0392B"));
            soundView.setVisibility(View.GONE);
            label.setVisibility(View.VISIBLE);
            errorIcon.setVisibility(View.VISIBLE);
            countdown.setVisibility(View.GONE);

        }
    }

    /**
     * 显示倒计时
     */
    public final void showCountdown(int counter) {
        // There is no showing check here, so show() must have run first. The label is made visible
        // but its text is not changed, so it keeps whatever an earlier state set.
        countdown.setText(String.valueOf(counter));
        soundView.setVisibility(View.GONE);
        label.setVisibility(View.VISIBLE);
        errorIcon.setVisibility(View.GONE);
        countdown.setVisibility(View.VISIBLE);
    }

    public final void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference turns later state and volume calls into no-ops until show()
            // builds a new dialog.
            dialog = null;
        }
    }

    public final void updateVolume(int level) {
        if (dialog != null && dialog.isShowing()) {
            // The level is passed on to the sound view unchanged.
            soundView.setProgress(level);
        }
    }

}
