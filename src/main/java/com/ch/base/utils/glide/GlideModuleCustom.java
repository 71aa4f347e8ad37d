/*
 * Glide configuration module. applyOptions puts the disk cache, capped at 50 MB, in the directory
 * from getCachePath and sets default request options with animation turned off. Both Glide
 * callbacks then hand off by reflection to an extra module class named by the "ExtGlideModule"
 * manifest meta-data. That instance is kept in extModule, so the object that received applyOptions
 * also receives registerComponents. Any reflection failure is printed and ignored, which leaves
 * Glide with only the base setup.
 */
package com.ch.base.utils.glide;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.ch.base.BaseApplication;
import com.ch.base.utils.AppUtils;

import java.io.File;
import java.lang.reflect.Method;

public class GlideModuleCustom implements GlideModule {

    /**
     * Extension instance shared by both callbacks; if it is already set when a callback runs, it
     * is reused and no new one is created.
     */
    public Object extModule;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        String cacheDir = getCachePath();
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        builder.setDiskCache(new CustomDiskCacheFactory(cacheDir, 50 * 1024 * 1024));
        RequestOptions requestOptions = GlideImageLoader.INSTANCE.getOption(true);
        requestOptions.dontAnimate();
        builder.setDefaultRequestOptions(requestOptions);
        String extGlideModule = (String) AppUtils.getMetaData("ExtGlideModule");
        if (!TextUtils.isEmpty(extGlideModule) || extModule != null) {
            try {
                Class clazz = Class.forName(extGlideModule);
                // The extension class must declare applyOptions(Context, GlideBuilder) itself,
                // because getDeclaredMethod ignores inherited methods, and newInstance needs a
                // no-argument constructor.
                Method method = clazz.getDeclaredMethod("applyOptions", Context.class, GlideBuilder.class);
                extModule = extModule == null ? clazz.newInstance() : extModule;
                method.invoke(extModule, context, builder);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        String extGlideModule = (String) AppUtils.getMetaData("ExtGlideModule");
        if (!TextUtils.isEmpty(extGlideModule)) {
            try {

                Class clazz = Class.forName(extGlideModule);
                // The extension's registerComponents takes only Context and Glide; the Registry is
                // not passed on.
                Method method = clazz.getDeclaredMethod("registerComponents", Context.class, Glide.class);
                extModule = extModule == null ? clazz.newInstance() : extModule;
                method.invoke(extModule, context, glide);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    public static final class CustomDiskCacheFactory extends DiskLruCacheFactory {
        public CustomDiskCacheFactory(final String path, int diskCacheSize) {
            // The directory is created only when Glide first asks for the cache, not when the
            // factory is built.
            super(new DiskLruCacheFactory.CacheDirectoryGetter() {
                @Override
                public File getCacheDirectory() {
                    File storeDirectory = new File(path);
                    if (!storeDirectory.exists()) {
                        storeDirectory.mkdirs();
                    }
                    return storeDirectory;
                }
            }, diskCacheSize);
        }
    }

    public static void clearDiskCache(Context context) {
        // Glide requires this call to run on a background thread.
        Glide.get(context).clearDiskCache();
    }

    /**
     * Builds the image cache directory inside the app's external data directory,
     * falling back to a path assembled by hand when the hidden Environment API is unavailable.
     */
    public static String getCachePath() {
        StringBuilder sb = new StringBuilder();
        try {
            Method buildExternalStorageAppDataDirs = Environment.class.getMethod("buildExternalStorageAppDataDirs", String.class);
            Object result = buildExternalStorageAppDataDirs.invoke(Environment.class, BaseApplication.getAppContext().getPackageName());
            // Only the first directory of the returned array is used; a null result or an empty
            // path leaves the builder empty, so the method returns an empty string.
            if (result != null && result instanceof File[]) {
                String path = ((File[]) result)[0].getAbsolutePath();
                if (!TextUtils.isEmpty(path)) {
                    sb.append(path)
                            .append(File.separator)
                            .append("imgCache").append(File.separator);
                }
            }
        } catch (Exception e) {
            // Used when the hidden method cannot be called: external storage root, then
            // Android/data, the package name and imgCache, ending in a separator just like the
            // primary path.
            sb.append(Environment.getExternalStorageDirectory())
                    .append(File.separator)
                    .append("Android/data")
                    .append(File.separator)
                    .append(BaseApplication.getAppContext().getPackageName())
                    .append(File.separator)
                    .append("imgCache")
                    .append(File.separator);

        }
        return sb.toString();
    }
}
