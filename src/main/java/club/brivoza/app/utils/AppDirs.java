/*
 * Builds the app's storage paths and provides small file helpers. A lazily created singleton picks
 * the root folder once, in its constructor, and the instance getters append to that root, some
 * creating the folder first. Static getters build paths under the internal files dir's fileCache
 * folder or external storage and need no instance, except getDcimDir, whose fallback goes through
 * getInstance. Files and assets can also be copied, a file's available byte count read, and
 * Serializable objects deep-copied through serialization.
 */
package club.brivoza.app.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.ch.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class AppDirs {
    private static AppDirs instance;
    /**
     * Static but assigned only by the constructor, so instance getters see it only after
     * getInstance has run once; both branches end it with a separator.
     */
    private static String rootDir;
    private static String stickersDir;

    /**
     * Evaluated when the class first loads, so BaseApplication's context must already exist then;
     * the value is the internal files dir plus fileCache with a trailing separator.
     */
    public static final String fileCacheDir =  BaseApplication.getAppContext().getFilesDir() + File.separator + "fileCache" + File.separator;

    public static AppDirs getInst() {
        return getInstance();
    }

    /**
     * The outer check skips the lock once the instance exists, and the inner check stops two
     * threads that both saw null from each running the constructor.
     */
    public static AppDirs getInstance() {
        if (instance == null) {
            synchronized (AppDirs.class) {
                if (instance == null) {
                    instance = new AppDirs();
                }
            }
        }

        return instance;
    }


    /**
     * 根文件夹
     */
    private AppDirs() {
        // With external storage mounted, the root ends in "/sugar/". Otherwise it is the app cache
        // dir, also ending with a separator.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sugar/";
        } else {
            rootDir = BaseApplication.getAppContext().getCacheDir().getAbsolutePath() + File.separator;
        }

        stickersDir = rootDir + "/stickers/";
    }

    /**
     * Returns rootDir plus sugar with no trailing separator, creating it and its parents if
     * absent; getSugarDir builds and returns the same path.
     */
    public String getSugarCacheDir() {
        String path = rootDir + "sugar";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    public String getSugarDir() {
        String path = rootDir + "sugar";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Only builds the path; this getter and getWishDir never create the folder.
     */
    public String getAvatarDir() {
        return rootDir + "avatar" + File.separator;
    }

    public String getWishDir() {
        return rootDir + "wish" + File.separator;
    }

    public String getDoodlingDir() {
        String path = rootDir + "doodling";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * Recurses up to the first existing ancestor and creates folders on the way back down; the
     * result is mkdir's answer for this last level only, so it is false if the folder already
     * existed.
     */
    public boolean createDirectory(File file) {
        File parentfile = file.getParentFile();
        if (!parentfile.exists()) {
            createDirectory(parentfile);
        }
        return file.mkdir();
    }

    /**
     * 拷贝文件
     *
     * @param sourcefile 源路径
     * @param disfile    目标路径
     * @throws IOException
     */
    public void copyFile(String sourcefile, String disfile)
            throws IOException {
        // A missing source raises an IOException before any stream opens, so the destination is
        // never created or truncated in that case.
        File myFilePath = new File(sourcefile);
        if (!myFilePath.exists()) {
            throw new IOException("copyFileThrowsException 文件不存在");
        }
        InputStream is = new FileInputStream(sourcefile);
        try {
            FileOutputStream fs = new FileOutputStream(disfile);
            try {
                byte[] buffer = new byte[1444];
                int length;
                int bytesum = 0;
                while ((length = is.read(buffer)) != -1) {
                    bytesum += length;
                    System.out.println(bytesum);
                    fs.write(buffer, 0, length);

                }
            } finally {
                IoUtils.close(fs);
            }
        } finally {
            IoUtils.close(is);
        }
    }


    /**
     * Returns FileInputStream.available() for an existing file, and 0 for a missing file or any
     * exception while opening or reading it.
     */
    public static long getAvailableBytes(File file) {
        try {
            long availableBytes = 0;
            if (file.exists()) {
                FileInputStream inputStream = new FileInputStream(file);
                try {
                    availableBytes = inputStream.available();
                } finally {
                    IoUtils.close(inputStream);
                }
            }
            return availableBytes;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVideoDir() {
        return fileCacheDir + "sugar_video" + File.separator;
    }

    public static String getDraftDir() {
        return fileCacheDir + "sugar_draft" + File.separator;
    }

    public static String getAudioDir() {
        return fileCacheDir + "sugar_audio" + File.separator;
    }

    public static String getPhotoFilterDir() {
        return Environment.getExternalStorageDirectory() + File.separator + "sugar_photo_filter" + File.separator;
    }

    public static String getScreenshotDir() {
        return Environment.getExternalStorageDirectory() + File.separator + "sugar_screenshots" + File.separator;
    }

    public static String getUserShareCardDir() {
        return fileCacheDir + File.separator + "sugar_user_share_card" + File.separator;
    }

    public static String getUpdateDownloadDir() {
        return BaseApplication.getAppContext().getFilesDir() + File.separator + "update_download" + File.separator;
    }

    public static String getDcimDir() {
        String cameraDirName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        // When the public DCIM path is empty, it falls back to the sugar cache folder, which this
        // call creates; either branch adds a trailing separator.
        if (TextUtils.isEmpty(cameraDirName)) {
            cameraDirName = getInstance().getSugarCacheDir() + File.separator;
        } else {
            cameraDirName = cameraDirName + File.separator;
        }
        return cameraDirName;
    }

    /**
     * 把assets中的文件拷贝到缓存目录
     *
     * @param useExisting true时缓存中已有该文件则直接返回
     */
    public static File copyAssetToCache(String name, boolean useExisting)  {
        // With useExisting true an already cached copy is returned untouched; with false the asset
        // is copied again over it.
        File file = new File(BaseApplication.getAppContext().getCacheDir() + "/assets/" +  name);
        if (useExisting && file.exists()) {
            return file;
        }

        try {
            File assets = new File(BaseApplication.getAppContext().getCacheDir() + "/assets/");
            if(!assets.exists()){
                assets.mkdir();
            }
            InputStream in = BaseApplication.getAppContext().getAssets().open(name);
            try {
                FileOutputStream out = new FileOutputStream(BaseApplication.getAppContext().getCacheDir() + "/assets/" + name);
                try {
                    byte[] tempbytes = new byte[1024];
                    int byteread = 0;
                    while ((byteread = in.read(tempbytes)) > 0) {
                        out.write(tempbytes, 0, byteread);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }

            // Returns null when copying throws an IOException, which is printed, or when the file
            // is still absent afterwards.
            if (file.exists()) {
                return file;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes t into an in-memory buffer and reads it back to get an independent object graph;
     * every reachable object must be Serializable, and any failure prints the stack trace and
     * returns null.
     */
    public static <T extends Serializable> T deepCopy(T t) {
        T copy = null;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream(); //将对象写到流里
            ObjectOutputStream oos = new ObjectOutputStream(buf);
            oos.writeObject(t);
            oos.close();
            ByteArrayInputStream bais =
                    new ByteArrayInputStream(buf.toByteArray()); //将流读出来
            ObjectInputStream ois =
                    new ObjectInputStream(bais);
            copy = (T) ois.readObject();
            ois.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * 创建文件时要创建的文件夹
     * @param filePath
     */
    public static void createParentDirs(String filePath) {
        // Creates every missing ancestor of filePath but not filePath itself, so for a/b/c.jpg it
        // makes a/b.
        File file = new File(filePath);
        File dir = new File(file.getParent());
        dir.mkdirs();
    }
}
