// Stand-in for ZoomPreviewPicture (com.previewlibrary, served by no registry): one item to preview, with the
// screen bounds of its thumbnail.
package com.previewlibrary.enitity;

import android.graphics.Rect;
import android.os.Parcelable;

public interface IThumbViewInfo extends Parcelable {

    String getUrl();

    Rect getBounds();

    String getVideoUrl();
}
