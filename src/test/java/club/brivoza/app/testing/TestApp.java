package club.brivoza.app.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import club.brivoza.stub.server.ApiServer;
import com.liulishuo.okdownload.OkDownload;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that run a job from the app's start: Robolectric creates the manifest's AppApplication for each
 * test (its onCreate reads the API host, so the server stand-in is up before it), and each test starts from a server
 * with no routes and no state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestApp {
  protected static ApiServer server;
  private static volatile Throwable backgroundError;

  @BeforeClass
  public static void startServer() throws IOException {
    server = TestServer.start();
  }

  @Before
  public void catchBackgroundErrors() {
    backgroundError = null;
    // the crash reporter's handler ends the process; a test reports the error instead
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> backgroundError = e);
  }

  @After
  public void resetApp() throws Exception {
    TestServer.stop(server);
    // AppApplicationLike.onCreate sets OkDownload's singleton, which the library allows once per class loader
    Field singleton = OkDownload.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, null);
  }

  /**
   * Runs the main looper until done holds (server answers arrive on OkHttp's threads and post back), or fails; the
   * looper's clock moves on with the real one, so the screens' delayed steps run as on a phone.
   */
  public static void waitFor(String what, BooleanSupplier done) {
    long end = System.currentTimeMillis() + 15_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      if (backgroundError != null) throw new AssertionError("while waiting for " + what, backgroundError);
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
