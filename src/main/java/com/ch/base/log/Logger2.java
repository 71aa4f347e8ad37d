/*
 * Formats log calls into a tag, a header naming the calling file, line and method, and a body
 * built from the parameters, then hands them to a writer class chosen by level. log and logError
 * read the caller at stack index 5, which lands on the right frame only when exactly one public
 * wrapper sits between the caller and them. logWithCaller passes -1 and gets no header. A static
 * enabled flag drops every call while it is false.
 */
package com.ch.base.log;

import android.text.TextUtils;

import com.ch.base.log.writer.AssertLogWriter;
import com.ch.base.log.writer.ErrorLogWriter;
import com.ch.base.log.writer.ExtraLogWriter;
import com.ch.base.log.writer.LogWriter;

/**
 * 新日志工具类
 */

public final class Logger2 {

    public final static String lineSeparator = System.getProperty("line.separator");
    private static boolean useDefaultTag = true;
    private static boolean enabled = true;
    /**
     * Used as the tag for every message only when useDefaultTag is false.
     */
    private static String tag;

    public static void setEnabled(boolean enabled) {
        Logger2.enabled = enabled;
    }

    public static void info(String tag, Object... params) {
        log(android.util.Log.VERBOSE, tag, params);
    }


    public static void debug(String tag, Object... params) {
        log(android.util.Log.DEBUG, tag, params);
    }

    public static void warn(String tag, Object... params) {
        log(android.util.Log.WARN, tag, params);
    }

    public static void logObject(Object obj) {
        log(android.util.Log.DEBUG, null, obj);
    }

    public static void logThrowable(Throwable tr) {
        logError(null, null, tr);
    }

    public static void logWithCaller(String msg, Object... params) {
        if (!enabled) {
            return;
        }
        // Appending "" turns a null msg into the string "null", which then becomes the tag
        // written.
        msg += "";
        String logInfo = "";
        // Depth -1 skips the stack lookup, so the header is empty. The tag returned in
        // logMessage[0] is not used, because the raw msg is passed as the tag.
        String[] logMessage = buildLogHeader(-1, msg, params);
        String tag = logMessage[0];
        String header = logMessage[2];
        String body = logMessage[1];
        logInfo = header + body;
        LogWriter.write(android.util.Log.DEBUG, msg, logInfo);
    }

    private static void log(int level, String tag, Object... params) {
        if (!enabled) {
            return;
        }
        String[] logMessage = buildLogHeader(5, tag, params);
        tag = logMessage[0];
        String body = logMessage[1];
        String header = logMessage[2];

        // Levels 2–7 are the android.util.Log constants from VERBOSE to ASSERT. Level 1 joins the
        // plain-writer group, 8 goes to ExtraLogWriter, and any other value is dropped silently.
        switch (level) {
            case 1:
            case android.util.Log.VERBOSE:
            case android.util.Log.DEBUG:
            case android.util.Log.INFO:
            case android.util.Log.WARN:
            case android.util.Log.ERROR:
                String logInfo = header + body;
                LogWriter.write(level, tag, logInfo);
                break;
            case android.util.Log.ASSERT:
                AssertLogWriter.write(tag, body, header);
                break;
            case 8:
                ExtraLogWriter.write(tag, body, header);
                break;
            default:
                break;
        }
    }

    private static void logError(String tag, String msg, Throwable tr) {
        if (!enabled) {
            return;
        }
        // msg is passed as the single parameter, so logThrowable's null msg comes out as the body
        // "null" through formatParams.
        String[] logMessage = buildLogHeader(5, tag, msg);
        tag = logMessage[0];
        msg = logMessage[1];
        ErrorLogWriter.write(tag, msg, tr);
    }

    private static String[] buildLogHeader(int depth, String tag,
                                           Object... params) {
        String header = "";
        String fileName = "";
        if (depth >= 0) {
            StackTraceElement caller = Thread.currentThread()
                    .getStackTrace()[depth];
            fileName = caller.getClassName();
            // For example, a.b.Foo$1 becomes Foo$1.java and then Foo.java, so inner and anonymous
            // classes report their outer class's file.
            String[] clazzNames = fileName.split("\\.");
            if (clazzNames.length > 0) {
                fileName = clazzNames[clazzNames.length - 1] + ".java";
            }
            if (fileName.contains("$")) {
                fileName = fileName.split("\\$")[0] + ".java";
            }
            String methodName = caller.getMethodName();
            int lineNo = caller.getLineNumber();
            // StackTraceElement uses negative values for unknown or native lines; these are shown
            // as 0.
            lineNo = lineNo < 0 ? 0 : lineNo;
            header = "" + fileName + ":" + lineNo + ")#"
                    + methodName + " ] ";
        }
        // With no explicit tag the file name is used. When the depth was negative that name is
        // empty, and the default-tag branch replaces it with "SLog".
        tag = tag == null ? fileName : tag;
        if (useDefaultTag && TextUtils.isEmpty(tag)) {
            tag = "SLog";
        } else if (!useDefaultTag) {
            tag = Logger2.tag;
        }

        // A null varargs array gets a fixed placeholder body instead of causing an exception.
        String body = params == null ? "Log with null object"
                : formatParams(params);

        return new String[]{tag, body, header};
    }

    private static String formatParams(Object... params) {
        String logText = "";
        // Several parameters give one line each; for example, ("a", null) yields "\nParam[0] =
        // a\nParam[1] = null\n". One parameter gives its toString or "null", and none gives an
        // empty string.
        if (params.length > 1) { // 输入多个参数
            StringBuilder builder = new StringBuilder();
            builder.append("\n");
            String prefix = "Param";
            for (int i = 0; i < params.length; i++) {
                Object object = params[i];
                if (object == null) {
                    builder.append(prefix).append("[").append(i)
                            .append("]").append(" = ").append("null").append("\n");
                } else {
                    builder.append(prefix).append("[").append(i)
                            .append("]").append(" = ")
                            .append(object.toString())
                            .append("\n");
                }
            }
            logText = builder.toString();
        } else if (params.length == 1) {
            Object object = params[0];
            logText = (object == null) ? "null" : object.toString();
        }
        return logText;

    }
}
