/*
 * Static logger that writes info and error lines to android.util.Log when that level is at or
 * above logLevel, tagged with the caller's simple class name, method and line number. logLevel
 * defaults to 1, so both levels pass until it is raised above Log.INFO (4) or Log.ERROR (6).
 */
package com.ch.base.utils;

import android.util.Log;

import java.text.SimpleDateFormat;

public class Logger2 {

    public static int logLevel = 1;

    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static void info(String info){
        if (Log.INFO >= logLevel) {
            String tag = getCallerTag();
            Log.i(tag, info);
        }
    }

    public static void error(String error){
        if (Log.ERROR >= logLevel) {
            String tag = getCallerTag();
            Log.e(tag, error);
        }
    }

    public static void errorWithThrowable(String error, Throwable throwable){
        if (Log.ERROR >= logLevel) {
            String tag = getCallerTag();
            Log.e(tag, error, throwable);
        }
    }

    /**
     * Created only so getCallerTag can read the current stack; never thrown.
     */
    private static class StackProbeException extends Exception {

		private static final long serialVersionUID = 1L;
    }

    private static String getCallerTag() {
        String tag = "";
        try {
            StackTraceElement[] elements = new StackProbeException().getStackTrace();
            if (null != elements && elements.length > 2) {
                StackTraceElement caller = elements[2];
                String className = caller.getClassName();
                int index = className.lastIndexOf(".");
                if (index > 0) {
                    className = className.substring(index + 1);
                }
                tag = className + "_" + caller.getMethodName() + "_" + caller.getLineNumber();
            } else {
                tag = "***";
            }

        } catch (Throwable t) {
            t.printStackTrace();
            tag = "***";
        }
        return tag;
    }
}
