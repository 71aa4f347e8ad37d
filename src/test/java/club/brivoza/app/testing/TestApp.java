package club.brivoza.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.stub.server.ApiServer;
import com.ch.base.net.ApiErrorHandler;
import com.ch.base.net.NetManager;
import com.liulishuo.okdownload.OkDownload;
import com.tencent.bugly.crashreport.CrashReport;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that run a job from the app's start: Robolectric creates the manifest's AppApplication for each
 * test (its onCreate reads the API host, so the server stand-in is up before it), and each test starts from a server
 * with no routes and no state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestApp {
  protected static ApiServer server;

  @BeforeClass
  public static void startServer() throws IOException {
    server = TestServer.start();
    // the crash reporter, set up in onCreate, ends the process unless a handler was there before it
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
  }

  @Before
  public void closeCrashReporter() {
    // the crash reporter, started by the app, takes over the uncaught-exception handler a few seconds later and ends
    // the test VM on a background error
    CrashReport.closeCrashReport();
  }

  @After
  public void resetApp() throws Exception {
    TestServer.stop(server);
    // a phone starts each run in a new process; here the static session cache outlives the test's app
    UserTokenStore.clearToken();
    // ...and so do the network layer's handlers, where onCreate registered the app for 401 and 10001
    NetManager.getApiConfig().unreisterErrorHandle((ApiErrorHandler) RuntimeEnvironment.getApplication());
    // AppApplicationLike.onCreate sets OkDownload's singleton, which the library allows once per class loader
    Field singleton = OkDownload.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, null);
  }

  /**
   * Runs the main looper until done holds (server answers arrive on OkHttp's threads and post back), or fails after 15 s; the
   * looper's clock moves on with the real one, so the screens' delayed steps run as on a phone.
   */
  public static void waitFor(String what, BooleanSupplier done) {
    long end = System.currentTimeMillis() + 15_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      if (done.getAsBoolean()) return;
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
