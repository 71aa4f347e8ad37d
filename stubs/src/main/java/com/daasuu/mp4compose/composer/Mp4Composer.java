// Stand-in for Mp4Composer-android (com.daasuu.mp4compose, JitPack only, served by no registry). Re-encoding a
// video needs the device's codecs, so this plain stand-in writes the source unchanged to the destination on a
// background thread and reports it complete (or failed when the copy fails); the size is kept but not applied.
package com.daasuu.mp4compose.composer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class Mp4Composer {

    public interface Listener {
        default void onProgress(double progress) {
        }

        void onCompleted();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final String destPath;
    private int width;
    private int height;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(() -> {
            try {
                Files.copy(new File(srcPath).toPath(), new File(destPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
                if (listener != null) {
                    listener.onProgress(1.0);
                    listener.onCompleted();
                }
            } catch (IOException | RuntimeException e) {
                if (listener != null) {
                    listener.onFailed(e);
                }
            }
        }, "Mp4Composer").start();
        return this;
    }
}
