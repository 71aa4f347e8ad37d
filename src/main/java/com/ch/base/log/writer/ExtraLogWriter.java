package com.ch.base.log.writer;

import android.util.Log;

/**
 * Writes long entries in pieces the Android log accepts (about 4000 characters each).
 */
public class ExtraLogWriter {
    private static final int MAX = 4000;

    public static void write(String tag, String body, String header) {
        Log.d(tag, header);
        for (int i = 0; i < body.length(); i += MAX) {
            Log.d(tag, body.substring(i, Math.min(body.length(), i + MAX)));
        }
    }
}
