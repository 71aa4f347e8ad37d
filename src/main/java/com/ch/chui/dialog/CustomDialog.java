/*
 * Builds a Dialog from an optional title, content view and button row, placed in a vertical card
 * inside a root layout. Setters inflate each part into a field and return this for chaining.
 * create then adds whichever parts exist to the card, in title, content, buttons order, and
 * returns the dialog. Each button stores its which code, listener and dialog as view tags. One
 * shared click handler reads those tags back, calls the listener and dismisses the dialog unless
 * the listener opts out.
 */
package com.ch.chui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ch.chui.R;
import com.ch.chui.util.ViewUtils;

public class CustomDialog {
    private LinearLayout rootLayout;
    private LinearLayout contentLayout;
    private View titleView;
    private TextView titleTextView;
    /**
     * Set by setMessage or setContentLayout; whichever runs last replaces the other.
     */
    private View contentView;
    private View simpleTextView;
    private View btnsView;
    private Dialog dialog;
    private Context context;
    private LayoutInflater inflater;
    // Button tags: 67108865 = which, 67108866 = listener, 67108867 = dialog
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags are written by setButton. A null listener tag still lets the click dismiss the
            // dialog.
            DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) v.getTag(67108866);
            Dialog dialog = (Dialog) v.getTag(67108867);
            // Dismissal stays on unless one of three checks turns it off: the listener is a
            // NoDismissListener, or one of the two listener types' checks returns false. These
            // checks run before onClick, so they see the dialog as it was before the click.
            boolean canDismiss = true;
            if (listener != null && listener instanceof NoDismissListener) {
                canDismiss = false;
            }
            if (listener instanceof DialogClickListener && !((DialogClickListener) listener).autoDismiss(dialog)) {
                canDismiss = false;
            }
            if (listener instanceof DialogButtonClickListener && !((DialogButtonClickListener) listener).shouldDismiss(dialog)) {
                canDismiss = false;
            }
            if (listener != null) {
                // Unboxes the which tag; setButton always stores an Integer there alongside the
                // listener.
                listener.onClick(dialog, (Integer) v.getTag(67108865));
            }
            if (canDismiss && dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private CustomDialog(Context context, int themeResId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.rootLayout = new LinearLayout(this.context);
        this.contentLayout = new LinearLayout(this.context);
        this.contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.contentLayout.setBackgroundResource(R.drawable.dialog_bg);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The side margins inset the card from the root layout's left and right edges.
        int h_margin = this.context.getResources().getDimensionPixelSize(R.dimen.common_dialog_margin);
        params.rightMargin = params.leftMargin = h_margin;
        this.rootLayout.addView(this.contentLayout, params);

        this.dialog = new Dialog(this.context, themeResId);
        // The root is attached now but stays empty of parts until create adds them.
        this.dialog.setContentView(this.rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public CustomDialog(Context context) {
        this(context, R.style.CustomUIStyle_SimpleCustomDialog);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (this.dialog != null) {
            this.dialog.setOnCancelListener(listener);
        }
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        if (this.dialog != null) {
            this.dialog.setOnKeyListener(listener);
        }
    }

    public void setNonCancelable() {
        if (this.dialog != null) {
            this.dialog.setCancelable(false);
        }
    }

    public void setCancelable(boolean cancelable) {
        if (this.dialog != null) {
            this.dialog.setCancelable(cancelable);
        }
    }

    public CustomDialog setVerticalButtons() {
        ensureButtons();
        LinearLayout layout = (LinearLayout) this.btnsView.findViewById(R.id.custom_dialog_btns_layout);
        layout.setOrientation(LinearLayout.VERTICAL);
        return this;
    }

    public CustomDialog setTitle(CharSequence title) {
        // The title view is inflated once; later calls only change its text.
        if (this.titleView == null) {
            this.titleView = this.inflater.inflate(R.layout.custom_dialog_title, this.contentLayout, false);
            this.titleTextView = (TextView) this.titleView.findViewById(R.id.custom_dialog_title_tv);
        }
        this.titleTextView.setText(title);
        return this;
    }

    public CustomDialog setMessage(CharSequence message) {
        // Inflated with the card as parent for layout params but not attached; create attaches it.
        this.contentView = this.inflater.inflate(R.layout.dialog_context_simple_text, this.contentLayout, false);
        TextView textView = (TextView) this.contentView.findViewById(R.id.dialog_simple_text_tv);
        textView.setText(message);
        this.simpleTextView = textView;
        return this;
    }

    /**
     * The parameter is a layout resource id, unlike the field of the same name.
     */
    public CustomDialog setContentLayout(int contentLayout) {
        this.contentView = this.inflater.inflate(contentLayout, this.contentLayout, false);
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Must run before setButton, which reads btnsView without a null check.
     */
    protected void ensureButtons() {
        if (this.btnsView == null) {
            this.btnsView = this.inflater.inflate(R.layout.custom_dialog_btns, this.contentLayout, false);
        }
    }

    protected void setButton(int layoutId, int buttonId, int which, CharSequence text, DialogInterface.OnClickListener listener) {
        View view = this.btnsView.findViewById(layoutId);
        // Only slots that get a button are made visible; the others keep the visibility set in the
        // inflated layout.
        ViewUtils.makeVisible(view);
        Button btn = (Button) view.findViewById(buttonId);
        btn.setText(text);
        btn.setTag(67108865, which);
        btn.setTag(67108866, listener);
        btn.setTag(67108867, this.dialog);
        btn.setOnClickListener(this.clickListener);
    }

    public CustomDialog setLeftButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ensureButtons();
        // The left slot reports BUTTON_POSITIVE here, but BUTTON_NEGATIVE from setNegativeButton.
        // Example: setLeftButton("OK", a) then setNegativeButton("Cancel", b) leaves one left
        // button reading Cancel that sends BUTTON_NEGATIVE to b.
        setButton(R.id.custom_dialog_btns_left_layout, R.id.custom_dialog_btns_left_bt, DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public CustomDialog setMidButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ensureButtons();
        // The middle slot reports BUTTON_NEGATIVE.
        setButton(R.id.custom_dialog_btns_mid_layout, R.id.custom_dialog_btns_mid_bt, DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public CustomDialog setRightButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ensureButtons();
        // The right slot reports BUTTON_NEUTRAL here, but BUTTON_POSITIVE from setPositiveButton;
        // the later call decides.
        setButton(R.id.custom_dialog_btns_right_layout, R.id.custom_dialog_btns_right_bt, DialogInterface.BUTTON_NEUTRAL, text, listener);
        return this;
    }

    /**
     * AlertDialog-style names, placed as ChuiDialog.Builder places them: negative left, positive right.
     */
    public CustomDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ensureButtons();
        setButton(R.id.custom_dialog_btns_left_layout, R.id.custom_dialog_btns_left_bt, DialogInterface.BUTTON_NEGATIVE, text, listener);
        return this;
    }

    public CustomDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        ensureButtons();
        setButton(R.id.custom_dialog_btns_right_layout, R.id.custom_dialog_btns_right_bt, DialogInterface.BUTTON_POSITIVE, text, listener);
        return this;
    }

    public Dialog create() {
        // Parts are added on every call. A second create would re-add views that already have a
        // parent, so call it once, after all setters. Parts first inflated after create never
        // appear, though text changes to an existing title still show.
        if (titleView != null) {
            this.contentLayout.addView(titleView);
        }
        if (contentView != null) {
            this.contentLayout.addView(this.contentView);
        }
        if (btnsView != null) {
            this.contentLayout.addView(this.btnsView);
        }
        return this.dialog;
    }
}
