// Stand-in for the image loader that ships with the app's copy of ZoomPreviewPicture (com.previewlibrary,
// served by no registry): loads a preview's image (URL or file path) into its view with Glide, tied to the page.
package com.previewlibrary;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.previewlibrary.loader.IZoomMediaLoader;

public class GlideMediaLoader implements IZoomMediaLoader {

    @Override
    public void displayImage(Fragment fragment, String path, ImageView imageView) {
        Glide.with(fragment).load(path).into(imageView);
    }
}
