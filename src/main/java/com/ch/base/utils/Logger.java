/*
 * Thin wrapper over android.util.Log that filters entries by the public static level. Each entry
 * is tagged with the caller's class, method and line, which are read from the stack trace of a
 * freshly created exception. Raising level silences lower priorities for the whole process.
 */
package com.ch.base.utils;

import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * 日志
 */
public final class Logger {

    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static int level = 1;

    //  ==================================================== 正常的日志

    public static void info(String msg) {
        // Log.INFO is 4 and Log.ERROR is 6, so with level 1 both pass; setting level to 5 drops
        // info but still logs errors.
        if (Log.INFO >= level) Log.i(callerTag(), msg);
    }

    //  ==================================================== 错误日志

    public static void error(String msg) {
        if (Log.ERROR >= level) Log.e(callerTag(), msg);
    }

    /** 输出错误信息及异常 */
    public static void errorWithThrowable(String msg, Throwable throwable) {
        if (Log.ERROR >= level) Log.e(callerTag(), msg, throwable);
    }

    /**
     * 获取调用呼叫者
     * <br>类_方法_行
     */
    private static String callerTag() {
        try {
            StackTraceProbe probe = new StackTraceProbe();
            if (probe.getStackTrace() != null && probe.getStackTrace().length > 2) { // [0]为本方法，[1]为日志方法，[2]为调用者
                StackTraceElement elem = probe.getStackTrace()[2];
                String className = elem.getClassName();
                int beginIndex = className.lastIndexOf(".");
                if (beginIndex > 0) {
                    className = className.substring(beginIndex + 1);
                }
                return className + "_" + elem.getMethodName()
                        + '_' + elem.getLineNumber();
            } else {
                return "***";
            }
        } catch (Throwable t) {
            // Any failure while building the tag falls back to the fixed tag, so tag building
            // itself does not throw to the caller.
            t.printStackTrace();
            return "***";
        }
    }

    //--  特别的异常构造类
    private static final class StackTraceProbe extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
