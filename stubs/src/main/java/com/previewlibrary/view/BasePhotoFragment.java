// Stand-in for ZoomPreviewPicture (com.previewlibrary, served by no registry): one preview page, a zoomable image
// of its item loaded through the ZoomMediaLoader; subclasses choose what to show in initImage.
package com.previewlibrary.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.chrisbanes.photoview.PhotoView;
import com.previewlibrary.ZoomMediaLoader;
import com.previewlibrary.enitity.IThumbViewInfo;

public class BasePhotoFragment extends Fragment {

    static final String KEY_ITEM = "key_item";

    private PhotoView imageView;

    /** A page of class cls for item. */
    public static BasePhotoFragment getInstance(Class<? extends BasePhotoFragment> cls, IThumbViewInfo item) {
        try {
            BasePhotoFragment fragment = cls.newInstance();
            Bundle arguments = new Bundle();
            arguments.putParcelable(KEY_ITEM, item);
            fragment.setArguments(arguments);
            return fragment;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot make a preview page of " + cls, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new PhotoView(inflater.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IThumbViewInfo item = getArguments() == null ? null : getArguments().getParcelable(KEY_ITEM);
        if (item != null) {
            initImage(item);
        }
    }

    protected void initImage(IThumbViewInfo thumbViewInfo) {
        displayImage(thumbViewInfo.getUrl());
    }

    /** Shows the image at path (URL or file) on this page. */
    protected void displayImage(String path) {
        if (imageView != null && ZoomMediaLoader.getInstance().getLoader() != null) {
            ZoomMediaLoader.getInstance().getLoader().displayImage(this, path, imageView);
        }
    }
}
