/*
 * Implements the g contract for a gif decoder source. The first a method accepts every source
 * whatever the options. The second passes source.h() and the stored bitmap pool to bitmap.d.a and
 * returns that call's resource.
 */
package com.bumptech.glide.load.resource.d;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.u;

/**
 * Turns a frame taken from a gif decoder into a {@link Bitmap} resource.
 */
public final class h implements com.bumptech.glide.load.g<com.bumptech.glide.gifdecoder.a_2, Bitmap> {
  @SuppressWarnings("WeakerAccess")
  private final com.bumptech.glide.load.engine.a.e a;

  public h(com.bumptech.glide.load.engine.a.e bitmapPool) {
    this.a = bitmapPool;
  }

  @Override
  public boolean a(com.bumptech.glide.gifdecoder.a_2 source, com.bumptech.glide.load.f options) {
    // Returns true without looking at the source or the options, so this decoder never declines a
    // source.
    return true;
  }

  @Override
  public u<Bitmap> a(com.bumptech.glide.gifdecoder.a_2 source, int width, int height,
      com.bumptech.glide.load.f options) {
    // The requested width, height and options are not passed on; the result depends only on
    // source.h() and the pool.
    return com.bumptech.glide.load.resource.bitmap.d.a(source.h(), a);
  }
}
