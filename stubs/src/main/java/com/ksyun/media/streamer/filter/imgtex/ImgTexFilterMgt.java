// Stand-in for the KSYun streamer's filter manager (com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt): it keeps
// the chosen built-in filter id (0: none); no frames are filtered here.
package com.ksyun.media.streamer.filter.imgtex;

import com.ksyun.media.streamer.util.gles.GLRender;

public class ImgTexFilterMgt {
  private ImgFilterBase.OnErrorListener onErrorListener;
  private int filterId;

  public void setOnErrorListener(ImgFilterBase.OnErrorListener listener) {
    this.onErrorListener = listener;
  }

  public void setFilter(GLRender glRender, int filterId) {
    this.filterId = filterId;
  }
}
