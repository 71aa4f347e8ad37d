package club.brivoza.app.base.net.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;

import com.bumptech.glide.Priority;
import com.bumptech.glide.d.h;
import com.bumptech.glide.load.engine.j;
import com.bumptech.glide.load.i;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * Keeps chained option calls typed as GlideRequestOptions. The inherited-signature overrides
 * forward to the typed methods further down. Those typed methods call super and cast the result
 * back.
 */
public final class GlideRequestOptions extends h implements Cloneable {

    /**
     * Each override must forward to a typed method that calls a different super method. If the
     * typed method called this override instead, the pair would recurse forever.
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
    @SafeVarargs
    @Deprecated
    public final com.bumptech.glide.d.a_2 b(i... transformations) {
        return a(transformations);
    }

    /**
     * The letters do not line up. For example, c(Drawable) goes to b(Drawable), which calls
     * super.c. Check the typed method's super call before renaming either side.
     */
    @Override
    public com.bumptech.glide.d.a_2 c(Drawable errorDrawable) {
        return b(errorDrawable);
    }

    @Override
    public com.bumptech.glide.d.a_2 c(boolean skip) {
        return b(skip);
    }

    /**
     * Cloning resolves to a(), which calls super.z(). No checked exception can escape this body.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return a();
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

    @Override
    public com.bumptech.glide.d.a_2 e(int defaultId) {
        return b(defaultId);
    }

    @Override
    public com.bumptech.glide.d.a_2 f(int resourceId) {
        return a(resourceId);
    }

    /**
     * The no-argument pairs run in reverse order, for example n to m to super.n and z to a to
     * super.z.
     */
    @Override
    public com.bumptech.glide.d.a_2 n() {
        return m();
    }

    @Override
    public com.bumptech.glide.d.a_2 o() {
        return l();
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
        return a();
    }

    public GlideRequestOptions() {
        // Empty constructor.
    }

    /**
     * Each typed method narrows the super result. The cast assumes super returns a
     * GlideRequestOptions, normally this object.
     */
    @CheckResult
    public GlideRequestOptions a(float sizeMultiplier) {
        return (GlideRequestOptions) super.b(sizeMultiplier);
    }

    @CheckResult
    public GlideRequestOptions a(boolean skip) {
        return (GlideRequestOptions) super.d(skip);
    }

    @CheckResult
    public GlideRequestOptions a(j diskCacheStrategy) {
        return (GlideRequestOptions) super.b(diskCacheStrategy);
    }

    @CheckResult
    public GlideRequestOptions a(Priority priority) {
        return (GlideRequestOptions) super.b(priority);
    }

    @CheckResult
    public GlideRequestOptions a(Drawable drawable) {
        return (GlideRequestOptions) super.d(drawable);
    }

    /**
     * The parameter is called errorId but goes to super.f, whose override calls it resourceId.
     * c(int) goes to super.d instead. Only the method name decides the target.
     */
    @CheckResult
    public GlideRequestOptions a(int errorId) {
        return (GlideRequestOptions) super.f(errorId);
    }

    @CheckResult
    public GlideRequestOptions b(Drawable errorDrawable) {
        return (GlideRequestOptions) super.c(errorDrawable);
    }

    @CheckResult
    public GlideRequestOptions b(int defaultId) {
        return (GlideRequestOptions) super.e(defaultId);
    }

    @CheckResult
    public GlideRequestOptions b(boolean restore) {
        return (GlideRequestOptions) super.c(restore);
    }

    @CheckResult
    public GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.b(width, height);
    }

    @CheckResult
    public GlideRequestOptions c(int errorId) {
        return (GlideRequestOptions) super.d(errorId);
    }

    @CheckResult
    public GlideRequestOptions a(com.bumptech.glide.load.c key) {
        return (GlideRequestOptions) super.b(key);
    }

    /**
     * Both a() and clone() end in super.z().
     */
    @CheckResult
    public GlideRequestOptions a() {
        return (GlideRequestOptions) super.z();
    }

    @CheckResult
    public <Y> GlideRequestOptions a(com.bumptech.glide.load.e<Y> option, Y value) {
        return (GlideRequestOptions) super.b(option, value);
    }

    @CheckResult
    public GlideRequestOptions a(Class<?> resourceClass) {
        return (GlideRequestOptions) super.b(resourceClass);
    }

    @CheckResult
    public GlideRequestOptions b() {
        return (GlideRequestOptions) super.y();
    }

    @CheckResult
    public GlideRequestOptions a(DownsampleStrategy strategy) {
        return (GlideRequestOptions) super.b(strategy);
    }

    @CheckResult
    public GlideRequestOptions c() {
        return (GlideRequestOptions) super.x();
    }

    @CheckResult
    public GlideRequestOptions d() {
        return (GlideRequestOptions) super.w();
    }

    @CheckResult
    public GlideRequestOptions e() {
        return (GlideRequestOptions) super.v();
    }

    @CheckResult
    public GlideRequestOptions f() {
        return (GlideRequestOptions) super.u();
    }

    @CheckResult
    public GlideRequestOptions g() {
        return (GlideRequestOptions) super.t();
    }

    @CheckResult
    public GlideRequestOptions h() {
        return (GlideRequestOptions) super.s();
    }

    @CheckResult
    public GlideRequestOptions i() {
        return (GlideRequestOptions) super.r();
    }

    @CheckResult
    public GlideRequestOptions a(i<Bitmap> transformation) {
        return (GlideRequestOptions) super.b(transformation);
    }

    @CheckResult
    @SafeVarargs
    @SuppressWarnings("unchecked")
    @Deprecated
    public final GlideRequestOptions a(i<Bitmap>... transformations) {
        return (GlideRequestOptions) super.b(transformations);
    }

    @CheckResult
    public GlideRequestOptions j() {
        return (GlideRequestOptions) super.q();
    }

    @CheckResult
    public GlideRequestOptions k() {
        return (GlideRequestOptions) super.p();
    }

    /**
     * GlideRequests.a(h) uses this overload, on a fresh instance, to carry over options of another
     * type.
     */
    @CheckResult
    public GlideRequestOptions a(com.bumptech.glide.d.a_2<?> options) {
        return (GlideRequestOptions) super.b(options);
    }

    @CheckResult
    public GlideRequestOptions l() {
        return (GlideRequestOptions) super.o();
    }

    @CheckResult
    public GlideRequestOptions m() {
        return (GlideRequestOptions) super.n();
    }

}
