package com.netease.nim.uikit.business.contact.core.query;

import android.content.Context;
import android.icu.text.Transliterator;

/** Spells Chinese names in pinyin for contact search and sorting. */
public class PinYin {
    private static Transliterator transliterator;

    public static void init(Context context) {
        try {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        } catch (RuntimeException e) {
            transliterator = null;
        }
    }

    /** True when names can be spelled: a known name comes out as its pinyin. */
    public static boolean validate() {
        return transliterator != null && "zhong".equals(getPinYin("中"));
    }

    public static String getPinYin(String text) {
        if (text == null) return "";
        return transliterator == null ? text.toLowerCase() : transliterator.transliterate(text).replace(" ", "");
    }
}
