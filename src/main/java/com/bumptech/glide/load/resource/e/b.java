/*
 * Transcodes a u<Bitmap> into a u<BitmapDrawable> by passing it with the stored Resources to q.a;
 * the options argument is ignored.
 */
package com.bumptech.glide.load.resource.e;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.f.j;
import com.bumptech.glide.load.engine.u;
import com.bumptech.glide.load.resource.bitmap.q;

public class b implements e<Bitmap, BitmapDrawable> {
  private final Resources a;

  public b(Resources resources) {
    this.a = j.a(resources);
  }

  @Override
  public u<BitmapDrawable> a(u<Bitmap> toTranscode, com.bumptech.glide.load.f options) {
    return q.a(a, toTranscode);
  }
}
