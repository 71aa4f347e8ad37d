package club.brivoza.app;

/**
 * The manifest's application. Tinker's TinkerApplication hands its work to an ApplicationLike delegate, but
 * AppApplicationLike is written as the Application itself (it overrides attachBaseContext, registers activity
 * callbacks, and callers cast getApplicationContext() to it), so AppApplication is that Application.
 */
public class AppApplication extends AppApplicationLike {
}
