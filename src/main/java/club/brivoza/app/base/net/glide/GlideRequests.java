package club.brivoza.app.base.net.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.d_2;
import com.bumptech.glide.h;
import com.bumptech.glide.manager.l;

import java.io.File;

/**
 * Request manager whose load methods return GlideRequest, so callers get the typed builder from
 * the first call.
 */
public class GlideRequests extends h {

    @Override
    public com.bumptech.glide.g b(Bitmap bitmap) {
        return a(bitmap);
    }

    @Override
    public com.bumptech.glide.g b(File file) {
        return a(file);
    }

    @Override
    public com.bumptech.glide.g b(Class resourceClass) {
        return a(resourceClass);
    }

    @Override
    public com.bumptech.glide.g b(Integer integer) {
        return a(integer);
    }

    @Override
    public com.bumptech.glide.g b(String string) {
        return a(string);
    }

    /**
     * e, f, g and h map to d, c, b and a, which call super.e, f, g and h. The reversed pairing
     * must stay intact or the calls recurse.
     */
    @Override
    public com.bumptech.glide.g e() {
        return d();
    }

    @Override
    public com.bumptech.glide.g f() {
        return c();
    }

    @Override
    public com.bumptech.glide.g g() {
        return b();
    }

    @Override
    public com.bumptech.glide.g h() {
        return a();
    }

    public GlideRequests(@NonNull d_2 glide, @NonNull com.bumptech.glide.manager.h lifecycle,
                  @NonNull l treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> a(
            @NonNull Class<ResourceType> resourceClass) {
        // The casts in the methods below hold only if super builds its requests through this
        // method.
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> a() {
        return (GlideRequest<Bitmap>) super.h();
    }

    @NonNull
    @CheckResult
    public GlideRequest<com.bumptech.glide.load.resource.d.c> b() {
        return (GlideRequest<com.bumptech.glide.load.resource.d.c>) super.g();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> c() {
        return (GlideRequest<Drawable>) super.f();
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> d() {
        return (GlideRequest<File>) super.e();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.b(bitmap);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable String string) {
        return (GlideRequest<Drawable>) super.b(string);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable File file) {
        return (GlideRequest<Drawable>) super.b(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> a(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.b(resourceId);
    }

    // wraps foreign request options so that they are always GlideRequestOptions
    @Override
    protected void a(@NonNull com.bumptech.glide.d.h options) {
        // An existing GlideRequestOptions is passed on as the same object, so no copy is made.
        if (options instanceof GlideRequestOptions) {
            super.a(options);
        } else {
            super.a(new GlideRequestOptions().a(options));
        }
    }
}
