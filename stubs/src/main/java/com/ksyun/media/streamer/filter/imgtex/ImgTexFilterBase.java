// Stand-in for the KSYun streamer's texture filter base (com.ksyun.media.streamer.filter.imgtex.ImgTexFilterBase).
package com.ksyun.media.streamer.filter.imgtex;

public abstract class ImgTexFilterBase extends ImgFilterBase {
}
