/*
 * Transcodes a d.c resource into a byte-array resource by taking the ByteBuffer from gifData.c(),
 * converting it with f.a_2.a and wrapping the result in a.b; options are ignored.
 */
package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.engine.u;

import java.nio.ByteBuffer;

public class d implements e<com.bumptech.glide.load.resource.d.c, byte[]> {
  @Override
  public u<byte[]> a(u<com.bumptech.glide.load.resource.d.c> toTranscode,
      com.bumptech.glide.load.f options) {
    com.bumptech.glide.load.resource.d.c gifData = toTranscode.d();
    ByteBuffer byteBuffer = gifData.c();

    return new com.bumptech.glide.load.resource.a.b(com.bumptech.glide.f.a_2.a(byteBuffer));
  }
}
