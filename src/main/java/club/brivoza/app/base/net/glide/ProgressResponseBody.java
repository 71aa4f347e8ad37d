/*
 * Response body wrapper that counts bytes as the image stream is read and turns the running total
 * into a whole percent of the content length. Type and length are forwarded from the wrapped body.
 * Every read passes through one ProgressSource, which reports to the listener registered for the
 * URL.
 */
package club.brivoza.app.base.net.glide;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {

    private ResponseBody responseBody;
    private ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(String url, ResponseBody responseBody) {
        super();
        this.responseBody = responseBody;
        // The listener is looked up once, here. If none is registered for the url, progress is
        // only logged.
        this.listener = ProgressInterceptor.LISTENER_MAP.get(url);
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The source is created once, so every read shares one ProgressSource and its running
        // totals.
        if (source == null) {
            source = Okio.buffer(new ProgressSource(responseBody.source()));
        }
        return source;
    }

    private class ProgressSource extends ForwardingSource {
        long totalBytesRead = 0;

        int lastPercent;

        ProgressSource(Source source) {
            super(source);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            long bytesRead = super.read(sink, byteCount);
            long fullLength = responseBody.contentLength();
            if (bytesRead == -1) { // this source is exhausted
                totalBytesRead = fullLength;
            } else {
                totalBytesRead += bytesRead;
            }
            // For example, fullLength 2000 after reads totalling 500 gives 25. lastPercent starts
            // at 0, so 0 percent is never sent.
            int percent = (int) (totalBytesRead * 100.0f / fullLength);
            Log.d("XGlide", "download progress is " + percent);
            if (listener != null && percent != lastPercent) {
                listener.onProgress(percent);
            }
            // Once the whole body is counted, the listener is released, so no later read reports
            // again.
            if (listener != null && totalBytesRead == fullLength) {
                listener = null;
            }
            lastPercent = percent;
            return bytesRead;
        }
    }
}
