/*
 * Builds a centered confirmation dialog and lets callers fill it through chained setters, each of
 * which looks up a view by id, sets its text, visibility or listener, and returns the dialog.
 * Button setters attach small listener objects that call back into the package-private on*Click
 * methods here. Those methods ask the caller's DialogButtonListener whether to dismiss, or dismiss
 * outright when no listener was given. Construction must finish first, because initDialog sets the
 * content view and the inflater that every setter depends on, and it empties the button row that
 * addButton fills.
 */
package club.brivoza.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.brivoza.app.R;

import com.ch.base.utils.AppUtils;
import com.ch.chui.widget.EmojiEditTextView;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ConfirmDialog extends Dialog {

    /**
     * Init with confirm Dialog style
     */
    public ConfirmDialog(Context context) {
        // Uses the same theme as createWithStyle but with the built-in confirm layout;
        // create(context) ends up here.
        this(context, R.style.Theme_SelectDialog, R.layout.dialog_confirm_common);
    }

    /**
     * Used by custom view
     */
    private ConfirmDialog(Context context, int themeResId, int layout) {
        super(context, themeResId);
        // Runs after super so the window and content view exist before any setter can be called.
        initDialog(context, layout);
    }

    /**
     * Assigned in initDialog and used by setCustomView to inflate layouts; it is null only before
     * the constructor completes.
     */
    private LayoutInflater inflater;

    private void initDialog(Context context, int layout) {
        inflater = LayoutInflater.from(context);

        // Only taps outside the window are blocked here; whether the dialog can be cancelled by
        // other means is left at the Dialog default.
        setCanceledOnTouchOutside(false);

        Window window = this.getWindow();
        // With the MATCH_PARENT width set below, this padding leaves the dialog 30dp short of each
        // screen edge, so on a 360dp-wide screen the content is 300dp wide.
        window.getDecorView().setPadding(AppUtils.dipToPx(30.0F), 0, AppUtils.dipToPx(30.0F), 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        View inflate = View.inflate(context, layout, null);
        setContentView(inflate);

        // Any layout passed to createWithStyle must contain this id, or findViewById returns null
        // and removeAllViews throws a NullPointerException.
        LinearLayout linearLayout = findViewById(R.id.dialog_buttons_layout);
        // Clears whatever the layout put in the row, so the row holds only the buttons added later
        // through addButton, in call order.
        linearLayout.removeAllViews();
    }

    /**
     * 设置icon
     */
    public ConfirmDialog setIcon(int res) {
        // The icon view is shown before its image is set, so the image does not depend on the
        // view's starting visibility.
        View icon = findViewById(R.id.dialog_icon);
        icon.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(icon, View.VISIBLE);
        ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(res);
        return this;
    }

    /**
     * Refers only to the most recent layout passed to setCustomView; findCustomView searches this
     * one alone, even though earlier layouts stay in the container.
     */
    private View customView;

    public ConfirmDialog setCustomView(int layout) {
        // With a null root, the layout's own root layout_ attributes are not applied, and addView
        // then gives it the container's default parameters; each call adds one more child.
        customView = inflater.inflate(layout, null);
        ((FrameLayout) findViewById(R.id.dialog_custom_container)).addView(customView);
        return this;
    }

    /**
     * 获取自定义视图
     */
    public <T extends View> T findCustomView(int layout) {
        // Returns null when setCustomView was never called or the id is not in the custom layout;
        // the cast to T is unchecked, so asking for the wrong view type fails where the result is
        // assigned.
        return customView == null ? null : customView.findViewById(layout);
    }

    /**
     * TitleText 如果为空,则移除这个view
     */
    public ConfirmDialog setTitleText(String text) {
        TextView title = findViewById(R.id.dialog_title);
        // TextUtils.isEmpty treats null and "" alike; GONE rather than INVISIBLE lets the layout
        // close the gap, and a later non-empty call shows the title again.
        if (TextUtils.isEmpty(text)) {
            title.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(title, View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(title, View.VISIBLE);
            title.setText(text);
        }
        return this;
    }

    /**
     * Message 如果为空,则移除这个view
     */
    public ConfirmDialog setMessage(String text) {
        TextView textView = findViewById(R.id.dialog_text);
        // Follows the same rule as setTitleText: null or "" hides the message with GONE, and any
        // other text shows it again.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(textView, View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
            textView.setText(text);
        }
        return this;
    }

    /**
     * Description 如果为空,则移除这个view
     */
    public ConfirmDialog setDescription(String text) {
        TextView textView = findViewById(R.id.dialog_description);
        // Follows the same rule as setTitleText, applied to the description view.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(textView, View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(textView, View.VISIBLE);
            textView.setText(text);
        }
        return this;
    }

    /**
     * Exposes the description view so callers can style it beyond what the setters cover; the view
     * is returned whether or not it is visible.
     */
    public TextView getDescriptionView() {
        TextView textView = findViewById(R.id.dialog_description);
        return textView;
    }

    public ConfirmDialog setMoreText(String text) {
        TextView more = findViewById(R.id.dialog_more);
        // Follows the same empty-hides rule as the title, message and description setters.
        if (TextUtils.isEmpty(text)) {
            more.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(more, View.GONE);
        } else {
            more.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(more, View.VISIBLE);
            more.setText(text);
        }
        return this;
    }

    /**
     * ConfirmButton 如果为空,则显示默认文字(确定)
     *
     * @param text     button text
     * @param listener 回调
     */
    public ConfirmDialog setConfirmButton(String text, DialogButtonListener listener) {
        // Null or empty text keeps the button's own word; the click listener is replaced below.
        View sure = findViewById(R.id.dialog_btn_sure);
        sure.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(sure, View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            ((TextView) findViewById(R.id.dialog_btn_sure)).setText(text);
        }
        findViewById(R.id.dialog_btn_sure).setOnClickListener(new ConfirmClickListener(this,
                listener, text));
        return this;
    }

    /**
     * The listener's return value decides the outcome: returning false keeps the dialog open, for
     * example while an entry is checked, and returning true dismisses it; a null listener always
     * dismisses.
     */
    final void onConfirmClick(DialogButtonListener listener, String text, View v) {
        if (listener != null) {
            if (listener.onButtonClick(v, text, this)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    public TextView getConfirmButton() {
        TextView textView = findViewById(R.id.dialog_btn_sure);
        return textView;
    }

    /**
     * CancelButton 如果为空,则移除这个view
     *
     * @param text     button text
     * @param listener 回调
     */
    public ConfirmDialog setCancelButton(String text, DialogButtonListener listener) {
        // Unlike the confirm button, empty text hides this button, yet the click listener below is
        // attached either way.
        if (TextUtils.isEmpty(text)) {
            View cancel = findViewById(R.id.dialog_btn_cancel);
            cancel.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(cancel, View.GONE);
        } else {
            View cancel = findViewById(R.id.dialog_btn_cancel);
            cancel.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(cancel, View.VISIBLE);
            ((TextView) findViewById(R.id.dialog_btn_cancel)).setText(text);
        }
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(new CancelClickListener(this,
                listener, text));
        return this;
    }

    /**
     * Follows the same dismiss rule as onConfirmClick, driven by the listener given to
     * setCancelButton.
     */
    final void onCancelClick(DialogButtonListener listener, String text, View v) {
        if (listener != null) {
            if (listener.onButtonClick(v, text, this)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * CancelButton 如果为空,则显示默认文字(取消)
     *
     * @param text button text
     */
    public ConfirmDialog setCancelText(String text) {
        // Whichever of setCancelButton or setCancelText runs last owns the cancel click; this one
        // only dismisses. Null or empty text keeps the button's own word.
        View cancel = findViewById(R.id.dialog_btn_cancel);
        cancel.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(cancel, View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            ((TextView) findViewById(R.id.dialog_btn_cancel)).setText(text);
        }
        findViewById(R.id.dialog_btn_cancel).setOnClickListener(new DismissClickListener(this));
        return this;
    }

    /**
     * The view argument is ignored; this only dismisses and is reached through
     * DismissClickListener.
     */
    final void dismissOnClick(View view) {
        dismiss();
    }

    /**
     * CancleButton text color
     */
    public ConfirmDialog setCancelTextColor(String color) {
        TextView block = findViewById(R.id.dialog_btn_cancel);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
        // IllegalArgumentException on a string it cannot parse.
        block.setTextColor(Color.parseColor(color));
        return this;
    }

    /**
     * 显示关闭按钮
     */
    public ConfirmDialog setCloseButton() {
        // Passing null means the close control only dismisses the dialog.
        return this.setCloseListener(null);
    }

    public ConfirmDialog setCloseListener(View.OnClickListener listener) {
        View close = findViewById(R.id.frame_custom_close);
        close.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(close, View.VISIBLE);
        // Replaces any close listener attached by an earlier call on the same control.
        findViewById(R.id.frame_custom_close).setOnClickListener(new CloseClickListener(this,
                listener));
        return this;
    }

    /**
     * The close control cannot keep the dialog open: the caller's listener, if any, runs first,
     * and dismiss follows in every case where the listener returns normally.
     */
    final void onCloseClick(View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        dismiss();
    }

    public ConfirmDialog setEditInput(String text, String hint, int maxLength, final Function2<ConfirmDialog,
            Editable, Unit> textCallback) {
        View input = findViewById(R.id.eetv_input_line_one);
        input.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(input, View.VISIBLE);
        ((EditText) findViewById(R.id.eetv_input_line_one)).setText(text);
        ((EditText) findViewById(R.id.eetv_input_line_one)).setHint(hint);
        ((EditText) findViewById(R.id.eetv_input_line_one)).setFilters(new InputFilter[]{new
                InputFilter.LengthFilter(maxLength)});
        ((EditText) findViewById(R.id.eetv_input_line_one)).addTextChangedListener(new
                TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every change with the live Editable; the Unit it returns is
                        // ignored.
                        textCallback.invoke(ConfirmDialog.this, s);
                    }
                });
        return this;
    }

    public EmojiEditTextView getInputView() {
        // Assumes the view with this id is an EmojiEditTextView; setEditInput handles the same
        // view as a plain EditText.
        EmojiEditTextView editText = findViewById(R.id.eetv_input_line_one);
        return editText;
    }

    public ConfirmDialog setMessageTextColor(int color) {
        TextView text = findViewById(R.id.dialog_text);
        text.setTextColor(color);
        return this;
    }

    /**
     * notRemind 如果为空,则移除这个view
     *
     * @param text     button text
     * @param listener 回调
     */
    public ConfirmDialog setNotRemind(String text, DialogButtonListener listener) {
        TextView tv_not_remind = findViewById(R.id.tv_not_remind);

        if (TextUtils.isEmpty(text)) {
            KotlinUtilsKt.hide((tv_not_remind));
        } else {
            tv_not_remind.setText(text);
            KotlinUtilsKt.show(tv_not_remind);
        }
        // The listener is attached even when empty text hides the view, just as setCancelButton
        // does.
        tv_not_remind.setOnClickListener(new NotRemindClickListener(this, listener, text));
        return this;
    }

    /**
     * Follows the same dismiss rule as onConfirmClick, driven by the listener given to
     * setNotRemind.
     */
    final void onNotRemindClick(DialogButtonListener listener, String text, View v) {
        if (listener != null) {
            if (listener.onButtonClick(v, text, this)) {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    public ConfirmDialog setShowListener(DialogInterface.OnShowListener listener) {
        setOnShowListener(listener);
        return this;
    }

    public ConfirmDialog addButton(final String text, final DialogButtonListener listener) {
        // Null or empty text adds nothing and leaves the row unchanged.
        if (!TextUtils.isEmpty(text)) {
            LinearLayout linearLayout = findViewById(R.id.dialog_buttons_layout);
            // Each call inflates a new button view and appends it to the row, so the buttons
            // appear in the order they were added.
            View view = View.inflate(getContext(), R.layout.view_dialog_confirm_button, null);
            TextView btn = view.findViewById(R.id.dialog_button);
            btn.setText(text);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    VdsAgent.onClick(this, v);
                    // Applies the same rule as onConfirmClick, inline, using the text and listener
                    // captured when the button was added.
                    if (listener == null) {
                        dismiss();
                    } else {
                        if (listener.onButtonClick(v, text, ConfirmDialog.this)) {
                            dismiss();
                        }
                    }
                }
            });
            linearLayout.addView(view);
        }
        return this;
    }

    /**
     * Shared by the confirm, cancel, not-remind and added buttons; the text passed in is the value
     * given to the setter, not the label read back from the view.
     */
    public interface DialogButtonListener {
        /**
         * true:点击操作之后,dialog dismiss;
         * false:点击操作之后,dialog 不dismiss
         */
        boolean onButtonClick(View v, String text, ConfirmDialog dialog);
    }

    public static ConfirmDialog create(Context context) {
        return new ConfirmDialog(context);
    }

    /**
     * for custom view
     */
    public static ConfirmDialog createWithStyle(Context context, int layout) {
        // The custom layout must supply dialog_buttons_layout for initDialog, plus the ids used by
        // whichever setters are later called on the dialog.
        return new ConfirmDialog(context, R.style.Theme_SelectDialog, layout);
    }
}
