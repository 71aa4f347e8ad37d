// Stand-in for the KSYun streamer's filter base (com.ksyun.media.streamer.filter.imgtex.ImgFilterBase).
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgFilterBase {
  public interface OnErrorListener {
    void onError(ImgTexFilterBase filter, int errorNo);
  }
}
