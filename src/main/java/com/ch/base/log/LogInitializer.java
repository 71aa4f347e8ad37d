/*
 * Starts log4j file logging through LogConfigurator only when BaseConfig.isDebug is true, and only
 * once per process. It first deletes files older than three days from the SGLog/logs folder on
 * external storage. It then points logging at a new file named after the current minute. Finally
 * it sets Logger2's enabled flag from the debug flag.
 */
package com.ch.base.log;

import android.os.Environment;

import com.ch.base.BaseConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;

/**
 * 日志初始化
 */
public class LogInitializer {
    public static boolean fileLogEnabled = false;
    private static boolean fileLogStarted = false;

    public static void setupFileLog() {
        if (BaseConfig.isDebug) { // debug
            if (!fileLogStarted) {
                // The flag is set before any work, so a failed setup is not retried on later
                // calls.
                fileLogStarted = true;
                String logPath = Environment.getExternalStorageDirectory()
                        + File.separator + "SGLog" + File.separator + "logs"
                        + File.separator;
                Date currentDate = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat(
                        "yyyy-MM-dd-HH-mm");
                File logFilePath = new File(logPath);
                File[] files = logFilePath.listFiles();
                if (files != null) {
                    for (File f : files) {
                        long time = System.currentTimeMillis() - f.lastModified(); // 距日志最后一次修改的时长
                        // 1000 × 60 × 60 × 24 × 3 = 259,200,000 ms, i.e. three days since last
                        // modification.
                        if (time > 1000L * 60 * 60 * 24 * 3) {
                            f.delete();
                        }
                    }
                }

                try {
                    LogConfigurator config = new LogConfigurator();
                    config.setFileName(logPath + formatter.format(currentDate) + ".txt");
                    // Entries go only to the file, not to logcat, with org.apache loggers limited
                    // to ERROR.
                    config.setUseLogCatAppender(false);

                    config.setRootLevel(Level.DEBUG);
                    config.setLevel("org.apache", Level.ERROR);
                    config.setLogCatPattern("");
                    // 5 × 1024 × 1024 = 5,242,880 bytes maximum per log file.
                    config.setMaxFileSize(5 * 1024 * 1024L);
                    config.setImmediateFlush(true);
                    // Any exception from configuration is swallowed, and the app continues without
                    // file logging.
                    config.configure();
                } catch (Exception ex) {
                }
            }

            // This runs only inside the isDebug branch, so it always passes true; in non-debug
            // runs Logger2 keeps its current setting.
            Logger2.setEnabled(BaseConfig.isDebug);
        }
    }
}
