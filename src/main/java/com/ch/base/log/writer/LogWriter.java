package com.ch.base.log.writer;

import android.util.Log;

/**
 * Writes one log line at the given level to the Android log.
 */
public class LogWriter {
    public static void write(int level, String tag, String msg) {
        Log.println(level, tag, msg);
    }
}
