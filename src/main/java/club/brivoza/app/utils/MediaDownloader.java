package club.brivoza.app.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a media file to its cache path (the one DownloadHelper names after the URL's MD5),
 * reporting progress as DownloadItems on the main thread. The file appears under its final name
 * only once complete, so a cancelled or failed download leaves nothing to be mistaken for it.
 */
public class MediaDownloader {

    public static class DownloadItem {
        public String path;
        public long downloaded;
        public long total;

        DownloadItem(String path, long downloaded, long total) {
            this.path = path;
            this.downloaded = downloaded;
            this.total = total;
        }
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static Disposable current;

    public static String getAudioPath(String url) {
        return DownloadHelper.INSTANCE.getVideoFilePath(url);
    }

    public static void downloadVideo(String url, Observer observer) {
        String path = getAudioPath(url);
        Observable<DownloadItem> download = Observable.create(emitter -> {
            File target = new File(path);
            File partial = new File(path + ".part");
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code());
                }
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(partial)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (emitter.isDisposed()) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        emitter.onNext(new DownloadItem(path, done, total));
                    }
                }
                if (!partial.renameTo(target)) {
                    throw new IOException("cannot move " + partial + " to " + target);
                }
                emitter.onNext(new DownloadItem(path, done, total));
                emitter.onComplete();
            } catch (IOException e) {
                partial.delete();
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        });
        download.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> current = d)
                .subscribe(observer);
    }

    public static void cancelDownload() {
        if (current != null) {
            current.dispose();
            current = null;
        }
    }
}
