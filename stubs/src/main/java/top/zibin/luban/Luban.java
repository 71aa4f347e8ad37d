// Stand-in for Luban (top.zibin.luban, served by no registry): image compression off the main thread. An image
// larger than the ignoreBy size is decoded at a power-of-two sample size that brings its long side to at most
// 1280 px and written as a JPEG into the app's cache; smaller files are returned as they are. The listener is
// called on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    private final Context context;
    private File file;
    private int ignoreByKb = 100;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /** Files of at most this many kilobytes are not compressed. */
    public Luban ignoreBy(int sizeKb) {
        this.ignoreByKb = sizeKb;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            main.post(listener::onStart);
        }
        new Thread(() -> {
            try {
                File result = compress();
                if (listener != null) {
                    main.post(() -> listener.onSuccess(result));
                }
            } catch (IOException | RuntimeException e) {
                if (listener != null) {
                    main.post(() -> listener.onError(e));
                }
            }
        }, "Luban").start();
    }

    private File compress() throws IOException {
        if (file == null || !file.exists()) {
            throw new IOException("no image to compress: " + file);
        }
        if (file.length() <= ignoreByKb * 1024L) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            throw new IOException("not a readable image: " + file);
        }
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, System.currentTimeMillis() + "_" + file.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
