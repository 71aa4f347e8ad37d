package club.brivoza.app;

/**
 * The manifest's application, Tinker's shell in the first commit (a TinkerApplication handing over to
 * "club.brivoza.app.AppApplicationLike"). Tinker's shell takes an ApplicationLike delegate, while AppApplicationLike is
 * itself the Application (it extends BaseApplication), so the shell is joined to it as its subclass; no patch loads.
 */
public class AppApplication extends AppApplicationLike {
}
