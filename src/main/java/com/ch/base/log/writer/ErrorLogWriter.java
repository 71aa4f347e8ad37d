package com.ch.base.log.writer;

import android.util.Log;

/**
 * Writes an error entry with its throwable.
 */
public class ErrorLogWriter {
    public static void write(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
