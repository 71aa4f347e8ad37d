/*
 * Decodes an InputStream by reading the whole stream into a byte array, wrapping it in a
 * ByteBuffer and handing it to the injected buffer decoder, so stream input reuses the
 * buffer-based path. The handles check accepts a stream only when option i.b is not set and
 * com.bumptech.glide.load.b.a, given the parser list and byte array pool, reports GIF.
 */
package com.bumptech.glide.load.resource.d;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.u;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A {@link com.bumptech.glide.load.g} that decodes {@link c} from
 * {@link InputStream InputStreams}.
 */
public class j implements com.bumptech.glide.load.g<InputStream, c> {
  private final List<ImageHeaderParser> a;
  private final com.bumptech.glide.load.g<ByteBuffer, c> b_3;
  private final com.bumptech.glide.load.engine.a.b c;

  public j(List<ImageHeaderParser> parsers,
      com.bumptech.glide.load.g<ByteBuffer, c> bufferDecoder,
      com.bumptech.glide.load.engine.a.b byteArrayPool) {
    this.a = parsers;
    this.b_3 = bufferDecoder;
    this.c = byteArrayPool;
  }

  @Override
  public boolean a(InputStream source, com.bumptech.glide.load.f options) throws IOException {
    // The option is tested first, so when i.b is set the `&&` short-circuits and the stream header
    // is never read.
    return !options.a(i.b)
        && com.bumptech.glide.load.b.a(a, source, c)
            == ImageHeaderParser.ImageType.GIF;
  }

  @Override
  public u<c> a(InputStream source, int width, int height, com.bumptech.glide.load.f options)
      throws IOException {
    byte[] data = a(source);
    // A null array means an IOException happened while reading; the decode returns null instead of
    // throwing.
    if (data == null) {
      return null;
    }
    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
    return b_3.a(byteBuffer, width, height, options);
  }

  private static byte[] a(InputStream is) {
    // Reads in 16384-byte chunks until read returns -1, so the whole stream sits in memory at once
    // and memory use grows with stream size.
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);

    try {
      byte[] data = new byte[16384];
      int nRead;
      while ((nRead = is.read(data)) != -1) {
        buffer.write(data, 0, nRead);
      }

      buffer.flush();
    } catch (IOException e) {
      if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
        Log.w("StreamGifDecoder", "Error reading data from stream", e);
      }

      return null;
    }

    return buffer.toByteArray();
  }
}
