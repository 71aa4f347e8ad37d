/*
 * Request body that copies an InputStream into the request as application/octet-stream, used by
 * HttpHelper for InputStream multipart parts.
 */
package com.ch.okhttp;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

final class InputStreamBody extends RequestBody {

    final Object value;

    InputStreamBody(Object value) {
        this.value = value;
    }

    @Override
    final public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    final public void writeTo(BufferedSink sink) throws IOException {
        // Reads until the stream is exhausted; value must be an InputStream.
        sink.writeAll(Okio.source((InputStream) value));
    }

}
