/*
 * Starts Glide image loads into an ImageView from several sources: network URLs scaled by center
 * crop or fit center, circular crops from a URL or a drawable resource, and files on disk. Every
 * load method builds one request chain and ends it with into the view. The chain is Glide.with on
 * the host, then load, an optional scale or circle transform, an optional placeholder and error
 * image, and any transition settings. Overloads typed FragmentActivity return early when the
 * activity is null or, on API 17 and up, destroyed. Context overloads only check for null, and the
 * list-item and file loaders check nothing. No state is kept here, but setMemoryCategoryLow
 * changes the shared Glide instance.
 */
package com.ch.base.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * 加载图片工具类
 */
public class GlideUtils{

	//activity 为空或已销毁时不加载
	public static void loadNetImage(FragmentActivity activity, String url, int deafultImageRes, ImageView imageView) {
		// isDestroyed exists only from API 17, so the version test comes first and skips it on
		// older devices, where only the null check applies. Returning here keeps a destroyed
		// activity away from Glide.with, which rejects one with an exception.
		if (activity == null||Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1&& activity.isDestroyed()) {
			return;
		}
		// The one resource serves as the placeholder during the load and as the image shown if the
		// load fails.
		Glide.with(activity).load(url).centerCrop().placeholder(deafultImageRes).error(deafultImageRes).transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}

	//降级版本Context
	public static void loadNetImage(Context activity, String url, int deafultImageRes, ImageView imageView) {
		// Java picks the overload by the argument's static type: a FragmentActivity reference goes
		// to the guarded version above, and any other Context comes here with no destroyed check.
		if (activity == null) {
			return;
		}
		Glide.with(activity).load(url).centerCrop().placeholder(deafultImageRes).error(deafultImageRes).transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}

	/**
	 * Same guard and chain as the first overload, but with no placeholder or error image set.
	 */
	public static void loadNetImage(FragmentActivity activity, String url, ImageView imageView) {
		if (activity == null|| Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1&& activity.isDestroyed()) {
			return;
		}
		Glide.with(activity).load(url).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}

	//降级版本
	public static void loadNetImage(Context activity, String url, ImageView imageView) {
		if (activity == null) {
			return;
		}
		Glide.with(activity).load(url).centerCrop().transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}

    /************************************RV****START**********************************************/
	//列表中加载图片使用fitCenter
	public static void loadNetListItemImage(FragmentActivity activity, String url, int deafultImageRes, ImageView imageView) {
		// Has no null or destroyed guard, so the activity goes straight to Glide.with. fitCenter
		// scales the whole image to fit inside the view instead of cropping it.
		Glide.with(activity).load(url).fitCenter().placeholder(deafultImageRes).error(deafultImageRes).transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}
    /************************************RV****END**********************************************/

	/********************************圆形图片***START************************************************/
	/**
	 * @param activity
	 * @param url
	 * @param deafultImageRes
	 * @param imageView
	 * 加载网络url圆形图片
	 */
	public static void loadCircleImage(FragmentActivity activity, String url, int deafultImageRes, ImageView imageView) {
		if (activity == null||Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1&& activity.isDestroyed()) {
			return;
		}
		// Each call builds a new GlideCircleTransform from the activity.
		Glide.with(activity).load(url).centerCrop().transform(new GlideCircleTransform(activity)).placeholder(deafultImageRes).error(deafultImageRes).transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}

	//降级版本Context
	public static void loadCircleImage(Context activity, String url, int deafultImageRes, ImageView imageView) {
		if (activity == null) {
			return;
		}
		Glide.with(activity).load(url).centerCrop().transform(new GlideCircleTransform(activity)).placeholder(deafultImageRes).error(deafultImageRes).transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}

	/**
	 * @param activity
	 * @param loaclImageRes
	 * @param imageView
	 * 加载本地图片资源文件
	 */
	public static void loadLocalCircleImage(FragmentActivity activity, int loaclImageRes, ImageView imageView) {
		if (activity == null||Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1&& activity.isDestroyed()) {
			return;
		}
		// The resource id is the load source, the placeholder and the error image at once, so the
		// same picture shows whether the load succeeds or fails.
		Glide.with(activity).load(loaclImageRes).centerCrop().transform(new GlideCircleTransform(activity)).placeholder(loaclImageRes).error(loaclImageRes).transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}

	/**
	 * @param activity
	 * @param loaclImageRes
	 * @param imageView
	 * 加载本地图片资源文件 降级版本
	 */
	public static void loadLocalCircleImage(Context activity, int loaclImageRes, ImageView imageView) {
		if (activity == null) {
			return;
		}
		Glide.with(activity).load(loaclImageRes).centerCrop().transform(new GlideCircleTransform(activity)).placeholder(loaclImageRes).error(loaclImageRes).transition(DrawableTransitionOptions.withCrossFade()).dontAnimate().into(imageView);
	}
    /********************************圆形图片***END************************************************/



	/**
	 * 将Glide的内存占用设为低
	 */
	public static void setMemoryCategoryLow(Context activity) {
		// Glide.get returns the process-wide instance, so the lower memory budget applies to every
		// later load in the app, not only to this context.
		Glide.get(activity).setMemoryCategory(MemoryCategory.LOW);
	}


   /**************************加载已经下载的文件*************START***************************/

	//加载本地文件
	public static void loadFile(FragmentActivity activity, File file, ImageView imageView) {
		Glide.with(activity).load(file).dontAnimate().into(imageView);
	}


	//加载本地文件
	public static void loadFile(Activity activity, File file, ImageView imageView) {
		Glide.with(activity).load(file).dontAnimate().into(imageView);
	}
   /**************************加载已经下载的文件*************END***************************/


    /**
     * 在 fragment 中加载本地文件
     */
    public static void loadFile(Fragment fragment, File file, ImageView imageView) {
        // Binds the request to the fragment's lifecycle rather than the activity's. Like the other
        // file loaders, it has no null guard and applies no scaling.
        Glide.with(fragment).load(file).dontAnimate().into(imageView);
    }

	/**
	 * The image loader's default options, under the name some callers use.
	 */
	public static RequestOptions getOption(boolean centerCrop) {
		// Forwards the flag unchanged to GlideImageLoader.INSTANCE.
		return GlideImageLoader.INSTANCE.getOption(centerCrop);
	}
}
