// Stand-in for ZoomPreviewPicture (com.previewlibrary, served by no registry): what loads a preview's image.
package com.previewlibrary.loader;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public interface IZoomMediaLoader {

    void displayImage(Fragment fragment, String path, ImageView imageView);
}
