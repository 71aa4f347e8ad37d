/*
 * Measures and clears the app's cache areas: Glide's photo cache, the AppDirs fileCache tree with
 * its video, audio and draft folders, and the update download folder. Sizes come from the
 * recursive computeDirSize and are displayed through formatFileSize, while clearing goes through
 * deleteDirectory and, for drafts, removal of Hawk keys. isCacheAboveThreshold and isCleanTipDue
 * together gate a clean-up prompt.
 */
package club.brivoza.app.utils;

import android.content.Context;

import club.brivoza.app.moment.model.menum.EnumMomentType;

import com.bumptech.glide.Glide;
import com.ch.base.BaseConfig;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 清除缓存
 */

public class CacheCleaner {

    /**
     * 是否需要清除glide缓存
     */
    public static boolean isCacheAboveThreshold(Context context) {
        // Compares the Glide plus fileCache total with 100 MB (104857600 bytes) in debug builds
        // and 500 MB (524288000 bytes) otherwise.
        if (BaseConfig.isDebug ? getTotalCacheSize(context) >= 100 * 1024 * 1024 : getTotalCacheSize(context) >= 500 * 1024 * 1024) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否需要弹出清除缓存提示弹窗
     * 间隔两周可以提示一次
     * @return true:需弹出清除缓存提示弹窗
     */
    public static boolean isCleanTipDue() {
        long lastTipTimestamp = 0L;
        boolean isCleanTipDue = false;
        // Only reads the key and never writes it; a missing key leaves the timestamp at 0, so the
        // tip is due.
        if (Hawk.contains("SP_CACHE_CLEAN_TIPS")) {
            lastTipTimestamp = (Long) Hawk.get("SP_CACHE_CLEAN_TIPS");
        }
        // The interval is one hour (3600000 ms) in debug and 14 days (1209600000 ms, which still
        // fits in an int) otherwise.
        if (BaseConfig.isDebug ? System.currentTimeMillis() - lastTipTimestamp > (60 * 60 * 1000)
                : System.currentTimeMillis() - lastTipTimestamp > 14 * 86400000) {
            isCleanTipDue = true;
        }
        return isCleanTipDue;

    }


    private static long getTotalCacheSize(Context context) {
        long cacheSize = computeDirSize(Glide.getPhotoCacheDir(context).getPath());
        // fileCacheDir already holds the video, audio, draft and share card folders, so they are
        // counted here without separate calls.
        cacheSize += computeDirSize(AppDirs.fileCacheDir);
        return cacheSize;
    }

    public static String getGlideCacheText(Context context) {
        return formatFileSize(computeDirSize(Glide.getPhotoCacheDir(context).getPath()));
    }

    public static String getDraftCacheText() {
        return formatFileSize(computeDirSize(AppDirs.getVideoDir())
                + computeDirSize(AppDirs.getAudioDir()));
    }

    /**
     * 混糖缓存
     *
     * @param cacheDir String
     * @return String
     */
    public static String getDraftCacheTextFor(String cacheDir) {
        // cacheDir names a subfolder of the draft dir; clearDraftFor uses the same value as the
        // middle part of the Hawk keys.
        return formatFileSize(computeDirSize(AppDirs.getDraftDir() + cacheDir + File.separator));
    }


    public static String getUpdateCacheText() {
        return formatFileSize(computeDirSize(AppDirs.getUpdateDownloadDir()));
    }

    public static boolean clearUpdateCache() {
        deleteDirectory(AppDirs.getUpdateDownloadDir());
        return true;
    }

    public static boolean clearAllCache(Context context, String uid) {
        clearGlideCache(context);
        // The uid serves as the draft key part when removing Hawk draft keys, the same format
        // clearDraftFor uses.
        deleteDirectory(AppDirs.fileCacheDir);
        deleteDraftKeys(uid);
        return true;
    }

    public static boolean clearGlideCache(Context context) {
        Glide.get(context).clearDiskCache();
        return true;
    }

    public static boolean clearSugarCaches() {
        deleteDirectory(AppDirs.getVideoDir());
        deleteDirectory(AppDirs.getAudioDir());
        return true;
    }

    /**
     * 混糖缓存清理
     *
     * @param cacheDir String
     * @return boolean
     */
    public static boolean clearDraftFor(String cacheDir) {
        deleteDirectory(AppDirs.getDraftDir() + cacheDir + File.separator);
        deleteDraftKeys(cacheDir);
        return true;
    }

    private static void deleteDraftKeys(String cacheDir) {
        // Each key is SPKeys_SP_MOMENT_DRAFT_ plus the name, an underscore and a moment type
        // value; these four lines cover words, video, voice and pics.
        Hawk.delete("SPKeys_SP_MOMENT_DRAFT_" + cacheDir + "_" + EnumMomentType.WORDS.getValue());
        Hawk.delete("SPKeys_SP_MOMENT_DRAFT_" + cacheDir + "_" + EnumMomentType.VIDEO.getValue());
        Hawk.delete("SPKeys_SP_MOMENT_DRAFT_" + cacheDir + "_" + EnumMomentType.VOICE.getValue());
        Hawk.delete("SPKeys_SP_MOMENT_DRAFT_" + cacheDir + "_" + EnumMomentType.PICS.getValue());
    }

    public static void deleteDirectory(String path) {
        File file = new File(path);
        // Recursion removes files at every depth but no directory, including path itself; a
        // missing path or an unreadable listing does nothing.
        if (file.exists() && file.isDirectory()) {
            if (file.listFiles() == null) return;
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteDirectory(child.getPath());
                    } else {
                        child.delete();
                    }
                }
            }
        }
    }

    private static long computeDirSize(String cacheDirPath) {
        File f = new File(cacheDirPath);
        long dirSize = 0;
        // Sums file lengths recursively; a missing or unlistable folder counts as 0.
        if (f.exists() && f.list() != null) {
            String[] files = f.list();
            for (String filePath : files) {
                File child = new File(cacheDirPath
                        + File.separator
                        + filePath);
                WeakReference<File> weakReference = new WeakReference<>(child);
                if (child.isDirectory()) {
                    dirSize += computeDirSize(child.getPath());
                } else {
                    dirSize += child.length();
                }
                weakReference.clear();
            }
        }
        return dirSize;
    }

    public static String formatFileSize(double fileS) {
        DecimalFormat df = new DecimalFormat("#.##");
        String fileSizeString = "";
        String wrongSize = "0KB";
        // Divides by 1024 until the next step would drop below 1, rounding half up to two places:
        // 1536 gives 1.5KB, 1048576 gives 1MB, and anything under 1024 bytes gives 0KB.
        if (fileS == 0) {
            return wrongSize;
        }
        double result = fileS / 1024;
        if (result < 1)
            return wrongSize;
        fileSizeString = df.format(new BigDecimal(Double.toString(result))
                .setScale(2, BigDecimal.ROUND_HALF_UP))
                + "KB";
        result = result / 1024;
        if (result < 1)
            return fileSizeString;
        fileSizeString = df.format(new BigDecimal(Double.toString(result))
                .setScale(2, BigDecimal.ROUND_HALF_UP))
                + "MB";
        result = result / 1024;
        if (result < 1)
            return fileSizeString;
        fileSizeString = df.format(new BigDecimal(Double.toString(result))
                .setScale(2, BigDecimal.ROUND_HALF_UP))
                + "GB";
        result = result / 1024;
        if (result < 1) {
            return fileSizeString;
        } else {
            fileSizeString = df.format(new BigDecimal(result)
                    .setScale(2, BigDecimal.ROUND_HALF_UP))
                    + "TB";
            return fileSizeString;
        }
    }
}
