/*
 * Loads images into an ImageView through Glide. load chooses the request source by context type
 * and skips the request when the context is null or is an Activity that is already destroyed. A
 * placeholder is applied only when its resource id is positive. loadFile builds a request for a
 * local file from whatever context it is given.
 */
package com.ch.base.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Glide 封装的加载策略
 */
public final class GlideImageLoader {

    /**加载图片*/
    public static void load(Context context, String url, int placeholderResId, ImageView imageView) {
        if (context == null) {
            return;
        }
        //快速判断结束下
        if (TextUtils.isEmpty(url) && placeholderResId > 0) {
            Glide.b(context).a(imageView);
            imageView.setImageResource(placeholderResId);
            return;
        }

        RequestOptions mRequestOptions;

        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            // A destroyed Activity returns before any request is made, so nothing is started
            // against it.
            if (activity.isDestroyed()) {
                return;
            }

            mRequestOptions = new RequestOptions();

            mRequestOptions = mRequestOptions.g().k();

            // Ids of 0 or below mean no placeholder.
            if (placeholderResId > 0) {
                mRequestOptions.b(placeholderResId);
            }

            Glide.a(activity)
                    .a(url)
                    .a(mRequestOptions)
                    .a(imageView);
        }else if (context instanceof FragmentActivity) {
	        Activity activity = ((Activity) context);

		    if (activity.isDestroyed()) {
			    return;
		    }

		    mRequestOptions = new RequestOptions();

		    mRequestOptions = mRequestOptions.g().k();

		    if (placeholderResId > 0) {
			    mRequestOptions.b(placeholderResId);
		    }

		    Glide.a((FragmentActivity) context)
				    .a(url)
				    .a(mRequestOptions)
				    .a(imageView);
	    } else {

            // Other contexts, such as the application context, land here with no destroyed check.
            mRequestOptions = new RequestOptions();

	        mRequestOptions = mRequestOptions.g().k();

		    if (placeholderResId > 0) {
			    mRequestOptions.b(placeholderResId);
		    }
            Glide.b(context)
                    .a(url)
                    .a(mRequestOptions)
                    .a(imageView);
        }
    }

    /**加载图片*/
    public static void loadFile(Context context, File file, ImageView imageView) {
        // Unlike load, this sets no placeholder and checks neither the context nor its state.
        RequestOptions mRequestOptions = new RequestOptions();
        mRequestOptions = mRequestOptions.k();
        Glide.b(context)
                .a(file)
                .a(mRequestOptions)
                .a(imageView);
    }
}
