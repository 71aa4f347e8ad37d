/*
 * Request body that streams a byte array as application/octet-stream; HttpHelper uses it for
 * byte[] values in multipart forms.
 */
package com.ch.okhttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

final class ByteArrayBody extends RequestBody {

    final Object value;

    ByteArrayBody(Object value) {
        this.value = value;
    }

    @Override
    final public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    final public void writeTo(BufferedSink sink) throws IOException {
        // Wraps the array in a stream and copies it fully; value must be a byte[] or the cast
        // fails.
        sink.writeAll(Okio.source(new ByteArrayInputStream((byte[]) value)));
    }

}
