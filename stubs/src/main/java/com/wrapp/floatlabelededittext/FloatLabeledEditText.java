// Stand-in for FloatLabeledEditText (com.wrapp.floatlabelededittext, served by no registry): a frame around one
// EditText that shows the field's hint as a small label above it once the field holds text.
package com.wrapp.floatlabelededittext;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

public class FloatLabeledEditText extends FrameLayout {

    private final TextView hintLabel;
    private EditText editText;

    public FloatLabeledEditText(Context context) {
        this(context, null);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatLabeledEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hintLabel = new TextView(context);
        hintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintLabel.setVisibility(INVISIBLE);
        super.addView(hintLabel, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof EditText && editText == null) {
            editText = (EditText) child;
            LayoutParams lp = new LayoutParams(params);
            lp.gravity = Gravity.BOTTOM;
            lp.topMargin = (int) (hintLabel.getTextSize() * 1.4f);
            params = lp;
            if (hintLabel.getText().length() == 0 && editText.getHint() != null) {
                hintLabel.setText(editText.getHint());
            }
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    hintLabel.setVisibility(TextUtils.isEmpty(s) ? INVISIBLE : VISIBLE);
                }
            });
        }
        super.addView(child, index, params);
    }

    public void setHint(CharSequence hint) {
        hintLabel.setText(hint);
        if (editText != null) {
            editText.setHint(hint);
        }
    }
}
