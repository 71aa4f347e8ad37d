/*
 * Turns a Drawable resource into a byte-array resource by choosing a delegate from the drawable's
 * runtime type. For a BitmapDrawable, the bitmap is rewrapped through bitmap.d.a with the pool and
 * sent to the bitmap transcoder. A d.c drawable has its resource cast and sent to the gif
 * transcoder.
 */
package com.bumptech.glide.load.resource.e;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.u;

/**
 * An {@link com.bumptech.glide.load.resource.e.e} that converts {@link
 * android.graphics.drawable.BitmapDrawable}s to byte arrays using a given {@link
 * com.bumptech.glide.load.resource.e.e} and delegates conversion of non-{@link
 * android.graphics.Bitmap} backed {@link android.graphics.drawable.Drawable}s, to a {@link
 * com.bumptech.glide.load.resource.e.e} registered for {@link com.bumptech.glide.load.resource.d.c}.
 */
public final class c implements e<Drawable, byte[]> {
  private final com.bumptech.glide.load.engine.a.e a;
  private final e<Bitmap, byte[]> b;
  private final e<com.bumptech.glide.load.resource.d.c, byte[]> c;

  public c(
      com.bumptech.glide.load.engine.a.e bitmapPool,
      e<Bitmap, byte[]> bitmapTranscoder,
      e<com.bumptech.glide.load.resource.d.c, byte[]> gifTranscoder) {
    this.a = bitmapPool;
    this.b = bitmapTranscoder;
    this.c = gifTranscoder;
  }

  @Override
  public u<byte[]> a(u<Drawable> toTranscode, com.bumptech.glide.load.f options) {
    Drawable drawable = toTranscode.d();

    if (drawable instanceof BitmapDrawable) {
      u<Bitmap> bitmapResource =
          com.bumptech.glide.load.resource.bitmap.d.a(((BitmapDrawable) drawable).getBitmap(), a);
      return b.a(bitmapResource, options);
    } else if (drawable instanceof com.bumptech.glide.load.resource.d.c) {
      // The same resource object goes on to the gif transcoder, only retyped by the cast below,
      // which holds because the drawable was just checked to be a d.c.
      return c.a(a(toTranscode), options);
    } else {
      // Any other drawable type yields null, so callers must handle a null result.
      return null;
    }
  }

  @SuppressWarnings("unchecked")
  private static u<com.bumptech.glide.load.resource.d.c> a(u<Drawable> toCast) {
    // The detour through the raw type u is needed because Java does not allow a direct cast from
    // u<Drawable> to u<d.c>.
    return (u<com.bumptech.glide.load.resource.d.c>) (u) toCast;
  }
}
