/*
 * Input filter that caps text length, counting each match of the EmojiUtils pattern as one
 * character, and trims inserted text from its end when the cap is exceeded.
 */
package com.ch.chui.text;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class MaxLengthFilter implements InputFilter {

    private int maxLength = Integer.MAX_VALUE;

    public MaxLengthFilter(int max) {
        this.maxLength = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filterText;
        if (TextUtils.isEmpty(source)) {
            filterText = "";
        } else {
            // Overflow is the current count minus the replaced span plus the insertion minus max;
            // with max 5, "abcd" plus "xyz" gives 2, so only "x" is kept.
            int beyondCount = EmojiUtils.countCharacters(dest) - EmojiUtils.countCharacters(dest.subSequence(dstart, dend))
                    + EmojiUtils.countCharacters(source) - maxLength;
            if (beyondCount > 0) {
                int desLength = EmojiUtils.findCutIndex(source, beyondCount);
                if (desLength > 0) {
                    filterText = source.subSequence(0, desLength);
                } else {
                    filterText = "";
                }
            } else {
                filterText = source;
            }
        }
        return filterText;
    }
}
