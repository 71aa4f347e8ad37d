package com.ch.base.log;

import android.os.Environment;

import com.ch.base.BaseConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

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
                        if (time > 1000L * 60 * 60 * 24 * 3) {
                            f.delete();
                        }
                    }
                }

                try {
                    a.a.a.a.a.b config = new a.a.a.a.a.b();
                    config.b(logPath + formatter.format(currentDate) + ".txt");
                    config.b(false);

                    config.a(Level.DEBUG);
                    config.a("org.apache", Level.ERROR);
                    config.a("");
                    config.a(5 * 1024 * 1024L);
                    config.a(true);
                    config.a();
                } catch (Exception ex) {
                }
            }

            Logger2.setEnabled(BaseConfig.isDebug);
        }
    }
}
