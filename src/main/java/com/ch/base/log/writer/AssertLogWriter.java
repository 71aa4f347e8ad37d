package com.ch.base.log.writer;

import android.util.Log;

/**
 * Writes an assert-level entry: the caller header, then the body.
 */
public class AssertLogWriter {
    public static void write(String tag, String body, String header) {
        Log.println(Log.ASSERT, tag, header + body);
    }
}
