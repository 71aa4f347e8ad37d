package club.brivoza.app.base.net.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.d_2;
import com.bumptech.glide.h;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import java.io.File;

/**
 * Request builder that keeps TranscodeType through chains. Overrides of inherited signatures
 * forward to the typed methods below. Those call super and cast back to
 * GlideRequest<TranscodeType>.
 */
public class GlideRequest<TranscodeType> extends com.bumptech.glide.g implements Cloneable {

    /**
     * As with the options class, each override must reach a typed method that calls a different
     * super method, otherwise the calls recurse.
     */
    @Override
    public com.bumptech.glide.d.a_2 b(float sizeMultiplier) {
        return a(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(int width, int height) {
        return a(width, height);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(Priority priority) {
        return a(priority);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(com.bumptech.glide.d.a_2<?> requestOptions) {
        return a(requestOptions);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(com.bumptech.glide.load.c option) {
        return a(option);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(com.bumptech.glide.load.e option, Object value) {
        return a(option, value);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(j diskCacheStrategy) {
        return a(diskCacheStrategy);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(i transformation) {
        return a(transformation);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(DownsampleStrategy strategy) {
        return a(strategy);
    }

    @Override
    public com.bumptech.glide.d.a_2 b(Class resourceClass) {
        return a(resourceClass);
    }

    @Override
    @Deprecated
    public com.bumptech.glide.d.a_2 b(i[] transformations) {
        return a(transformations);
    }

    @Override
    public com.bumptech.glide.g b(Bitmap bitmap) {
        return a(bitmap);
    }

    @Override
    public com.bumptech.glide.g b(com.bumptech.glide.g thumbnailRequest) {
        return a(thumbnailRequest);
    }

    @Override
    public com.bumptech.glide.g b(com.bumptech.glide.i transitionOptions) {
        return a(transitionOptions);
    }

    @Override
    public com.bumptech.glide.g b(File file) {
        return a(file);
    }

    @Override
    public com.bumptech.glide.g b(Integer resourceId) {
        return a(resourceId);
    }

    /**
     * The model overloads (Object, String, File, Integer, Bitmap) all route to a(...) load
     * methods, and those call super.b with the same argument type.
     */
    @Override
    public com.bumptech.glide.g b(Object model) {
        return a(model);
    }

    @Override
    public com.bumptech.glide.g b(String url) {
        return a(url);
    }

    @Override
    public com.bumptech.glide.d.a_2 c(Drawable errorDrawable) {
        return b(errorDrawable);
    }

    @Override
    public com.bumptech.glide.d.a_2 c(boolean skip) {
        return b(skip);
    }

    /**
     * c(a_2) forwards to a(a_2), which calls super.c. In GlideRequestOptions the matching path
     * ends in super.b.
     */
    @Override
    public com.bumptech.glide.g c(com.bumptech.glide.d.a_2 options) {
        return a(options);
    }

    /**
     * There are two listener paths. c(listener) goes to b and then super.c, and d(listener) goes
     * to a and then super.d. Swapping them changes which super method receives the listener.
     */
    @Override
    public com.bumptech.glide.g c(com.bumptech.glide.d.g requestListener) {
        return b(requestListener);
    }

    /**
     * clone(), z() and A() all end in l(), which calls super.A().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return l();
    }

    @Override
    public com.bumptech.glide.d.a_2 d(int errorId) {
        return c(errorId);
    }

    @Override
    public com.bumptech.glide.d.a_2 d(Drawable drawable) {
        return a(drawable);
    }

    @Override
    public com.bumptech.glide.d.a_2 d(boolean restore) {
        return a(restore);
    }

    /**
     * Both float paths take sizeMultiplier but reach different super methods. d(float) goes to
     * c(float) and super.d, while b(float) goes to a(float) and super.b.
     */
    @Override
    public com.bumptech.glide.g d(float sizeMultiplier) {
        return c(sizeMultiplier);
    }

    @Override
    public com.bumptech.glide.g d(com.bumptech.glide.d.g requestListener) {
        return a(requestListener);
    }

    @Override
    public com.bumptech.glide.d.a_2 e(int defaultId) {
        return b(defaultId);
    }

    @Override
    public com.bumptech.glide.d.a_2 f(int resourceId) {
        return a(resourceId);
    }

    @Override
    protected com.bumptech.glide.g m() {
        return a();
    }

    @Override
    public com.bumptech.glide.d.a_2 p() {
        return k();
    }

    @Override
    public com.bumptech.glide.d.a_2 q() {
        return j();
    }

    @Override
    public com.bumptech.glide.d.a_2 r() {
        return i();
    }

    @Override
    public com.bumptech.glide.d.a_2 s() {
        return h();
    }

    @Override
    public com.bumptech.glide.d.a_2 t() {
        return g();
    }

    @Override
    public com.bumptech.glide.d.a_2 u() {
        return f();
    }

    @Override
    public com.bumptech.glide.d.a_2 v() {
        return e();
    }

    @Override
    public com.bumptech.glide.d.a_2 w() {
        return d();
    }

    @Override
    public com.bumptech.glide.d.a_2 x() {
        return c();
    }

    @Override
    public com.bumptech.glide.d.a_2 y() {
        return b();
    }
    @Override
    public com.bumptech.glide.d.a_2 z() {
        return l();
    }

    @Override
    public com.bumptech.glide.g A() {
        return l();
    }


    /**
     * Package-private, so only classes in this package, such as GlideRequests and a() here, can
     * create requests.
     */
    GlideRequest(@NonNull Class<TranscodeType> transcodeClass,
                 @NonNull com.bumptech.glide.g<?> other) {
        super(transcodeClass, other);
    }

    GlideRequest(@NonNull d_2 glide, @NonNull h requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @CheckResult
    protected GlideRequest<File> a() {
        // Copies this request into a new GlideRequest<File>, then calls a(...) on that copy with
        // the inherited field a.
        return new GlideRequest<>(File.class, this).a(a);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(float sizeMultiplier) {
        // Because of erasure, the cast checks only for GlideRequest. TranscodeType is not verified
        // at runtime.
        return (GlideRequest<TranscodeType>) super.b(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(boolean skip) {
        return (GlideRequest<TranscodeType>) super.d(skip);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(j diskCacheStrategy) {
        return (GlideRequest<TranscodeType>) super.b(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(Priority priority) {
        return (GlideRequest<TranscodeType>) super.b(priority);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(Drawable drawable) {
        return (GlideRequest<TranscodeType>) super.d(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(int errorId) {
        return (GlideRequest<TranscodeType>) super.f(errorId);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(Drawable errorDrawable) {
        return (GlideRequest<TranscodeType>) super.c(errorDrawable);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(int defaultId) {
        return (GlideRequest<TranscodeType>) super.e(defaultId);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b(boolean restore) {
        return (GlideRequest<TranscodeType>) super.c(restore);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(int width, int height) {
        return (GlideRequest<TranscodeType>) super.b(width, height);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> c(int errorId) {
        return (GlideRequest<TranscodeType>) super.d(errorId);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(com.bumptech.glide.load.c key) {
        return (GlideRequest<TranscodeType>) super.b(key);
    }

    @NonNull
    @CheckResult
    public <Y> GlideRequest<TranscodeType> a(com.bumptech.glide.load.e<Y> option, Y value) {
        return (GlideRequest<TranscodeType>) super.b(option, value);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(Class<?> resourceClass) {
        return (GlideRequest<TranscodeType>) super.b(resourceClass);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> b() {
        return (GlideRequest<TranscodeType>) super.y();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(DownsampleStrategy strategy) {
        return (GlideRequest<TranscodeType>) super.b(strategy);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> c() {
        return (GlideRequest<TranscodeType>) super.x();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> d() {
        return (GlideRequest<TranscodeType>) super.w();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> e() {
        return (GlideRequest<TranscodeType>) super.v();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> f() {
        return (GlideRequest<TranscodeType>) super.u();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> g() {
        return (GlideRequest<TranscodeType>) super.t();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> h() {
        return (GlideRequest<TranscodeType>) super.s();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> i() {
        return (GlideRequest<TranscodeType>) super.r();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(i<Bitmap> transformation) {
        return (GlideRequest<TranscodeType>) super.b(transformation);
    }

    @NonNull
    @CheckResult
    @Deprecated
    public GlideRequest<TranscodeType> a(i<Bitmap>... transformations) {
        return (GlideRequest<TranscodeType>) super.b(transformations);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> j() {
        return (GlideRequest<TranscodeType>) super.q();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> k() {
        return (GlideRequest<TranscodeType>) super.p();
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(com.bumptech.glide.d.a_2<?> options) {
        return (GlideRequest<TranscodeType>) super.c(options);
    }

    public GlideRequest<TranscodeType> a(com.bumptech.glide.i<?, ? super TranscodeType> transitionOptions) {
        return (GlideRequest<TranscodeType>) super.b(transitionOptions);
    }

    @NonNull
    public GlideRequest<TranscodeType> a(@NonNull com.bumptech.glide.d.g<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.d(requestListener);
    }

    @NonNull
    public GlideRequest<TranscodeType> b(@NonNull com.bumptech.glide.d.g<TranscodeType> requestListener) {
        return (GlideRequest<TranscodeType>) super.c(requestListener);
    }

    /**
     * The annotation allows null for thumbnailRequest, and it is passed to super.b unchanged.
     */
    @NonNull
    public GlideRequest<TranscodeType> a(@Nullable com.bumptech.glide.g<TranscodeType> thumbnailRequest) {
        return (GlideRequest<TranscodeType>) super.b(thumbnailRequest);
    }

    @NonNull
    public GlideRequest<TranscodeType> c(float sizeMultiplier) {
        return (GlideRequest<TranscodeType>) super.d(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Object model) {
        return (GlideRequest<TranscodeType>) super.b(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(@Nullable Bitmap bitmap) {
        return (GlideRequest<TranscodeType>) super.b(bitmap);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(String url) {
        return (GlideRequest<TranscodeType>) super.b(url);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(File file) {
        return (GlideRequest<TranscodeType>) super.b(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> a(Integer resourceId) {
        return (GlideRequest<TranscodeType>) super.b(resourceId);
    }

    /**
     * This is the copy behind clone(), z() and A().
     */
    @NonNull
    @CheckResult
    public GlideRequest<TranscodeType> l() {
        return (GlideRequest<TranscodeType>) super.A();
    }
}
