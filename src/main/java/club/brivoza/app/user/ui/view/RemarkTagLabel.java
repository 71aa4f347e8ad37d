/*
 * A tag label that stacks a check box, a single-line edit field and a plain text view, all fed the
 * same text, and shows one of them at a time. A caller sets the text with setLabelText, picks a
 * mode with one of the three show methods, attaches the listener for that mode, and later reads
 * either the check box text or what the user typed. The constructor picks no mode, so which child
 * is visible at first depends on the layout.
 */
package club.brivoza.app.user.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import club.brivoza.app.R;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class RemarkTagLabel extends RelativeLayout {

    private CheckBox labelCheckBox;
    private EditText labelEditText;
    private TextView labelTextView;

    public RemarkTagLabel(Context context) {
        this(context, null);
    }

    public RemarkTagLabel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemarkTagLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaches the inflated children to this view; the three lookups below depend on this
        // having run first.
        inflate(context, R.layout.view_remark_tag_label, this);

        labelCheckBox = (CheckBox) findViewById(R.id.cb_label);
        labelEditText = (EditText) findViewById(R.id.et_label);
        labelTextView = (TextView) findViewById(R.id.tv_label);

        // Single-line mode plus the Done action makes the keyboard's action key report
        // IME_ACTION_DONE to the listener passed to setEditLabelActionListener instead of
        // inserting a newline.
        labelEditText.setSingleLine();
        labelEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    /**
     * Copies one string into all three children so switching modes needs no new text. Typing into
     * the edit field later does not flow back, so getCheckBoxText keeps returning the string last
     * set here while getEditLabelText returns the typed text.
     */
    public void setLabelText(String text) {
        labelCheckBox.setText(text);
        labelEditText.setText(text);
        labelTextView.setText(text);
    }

    public String getCheckBoxText() {
        return labelCheckBox.getText().toString();
    }

    public String getEditLabelText() {
        return labelEditText.getText().toString();
    }

    public void setLabelChecked(boolean isChecked) {
        labelCheckBox.setChecked(isChecked);
    }

    public boolean isLabelChecked() {
        return labelCheckBox.isChecked();
    }

    /**
     * Each show method makes its own child VISIBLE and the other two GONE, so the hidden ones take
     * no layout space, and reports every change to VdsAgent.
     */
    public void showEditLabel() {
        labelEditText.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) labelEditText, VISIBLE);
        labelCheckBox.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) labelCheckBox, GONE);
        labelTextView.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) labelTextView, GONE);
    }

    public void showTextLabel() {
        labelEditText.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) labelEditText, GONE);
        labelCheckBox.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) labelCheckBox, GONE);
        labelTextView.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) labelTextView, VISIBLE);
    }

    public void showCheckBoxLabel() {
        labelEditText.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) labelEditText, GONE);
        labelCheckBox.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) labelCheckBox, VISIBLE);
        labelTextView.setVisibility(GONE);
        VdsAgent.onSetViewVisibility((View) labelTextView, GONE);
    }

    /**
     * Hands out the edit field itself, so callers can act on it directly rather than only through
     * the text getter.
     */
    public EditText getEditLabel() {
        return labelEditText;
    }

    public void setTVLabelOnClickListener(View.OnClickListener l) {
        labelTextView.setOnClickListener(l);
    }

    public void setEditLabelActionListener(TextView.OnEditorActionListener listener) {
        labelEditText.setOnEditorActionListener(listener);
    }

    /**
     * Call isLabelChecked inside the listener to get the state after the click.
     */
    public void setCBLabelClickListener(View.OnClickListener listener) {
        labelCheckBox.setOnClickListener(listener);
    }
}
