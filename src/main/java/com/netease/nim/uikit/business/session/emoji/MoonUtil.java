package com.netease.nim.uikit.business.session.emoji;

import android.content.Context;
import android.text.SpannableString;
import android.widget.TextView;

/** Shows message text with its emoji codes and @-mentions; the app ships no emoji pictures, so codes stay text. */
public class MoonUtil {
    public static void identifyFaceExpressionAndATags(Context context, TextView textView, String value, int align) {
        textView.setText(new SpannableString(value == null ? "" : value));
    }
}
