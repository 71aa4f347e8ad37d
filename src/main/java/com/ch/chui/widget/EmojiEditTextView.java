/*
 * Edit text whose constructors all run replaceLengthFilters after the superclass has installed its
 * filters, so a maxLength set in attributes is enforced by MaxLengthFilter instead of the platform
 * LengthFilter. Every other filter keeps its position.
 */
package com.ch.chui.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.ch.chui.text.MaxLengthFilter;

/**
 * 将默认的长度过滤器替换为自定义的长度过滤器
 */

public class EmojiEditTextView extends AppCompatEditText {

    public EmojiEditTextView(Context context) {
        super(context);
        replaceLengthFilters();
    }

    public EmojiEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        replaceLengthFilters();
    }

    public EmojiEditTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        replaceLengthFilters();
    }

    /**
     * Scans first and calls setFilters only if a LengthFilter exists; the copy keeps length and
     * order, e.g. [LengthFilter(20), X] becomes [MaxLengthFilter(20), X].
     */
    private void replaceLengthFilters() {
        InputFilter[] inputFilters = getFilters();
        boolean hasFilter = false;
        for (InputFilter inputFilter : inputFilters) {
            if (inputFilter instanceof InputFilter.LengthFilter) {
                hasFilter = true;
                break;
            }
        }
        if (hasFilter) {
            //进行替换
            InputFilter[] newInputFilter = new InputFilter[inputFilters.length];
            for (int i = 0; i < inputFilters.length; i++) {
                InputFilter inputFilter = inputFilters[i];
                if (inputFilter instanceof InputFilter.LengthFilter) {
                    newInputFilter[i] = new MaxLengthFilter(((InputFilter.LengthFilter) inputFilter).getMax());
                } else {
                    newInputFilter[i] = inputFilters[i];
                }
            }
            setFilters(newInputFilter);
        }
    }
}
