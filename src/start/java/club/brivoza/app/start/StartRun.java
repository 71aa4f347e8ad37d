package club.brivoza.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import club.brivoza.app.testing.TestServer;
import club.brivoza.stub.server.ApiServer;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.ImRoutes;
import club.brivoza.stub.server.MomentRoutes;
import club.brivoza.stub.server.PayRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.tencent.bugly.crashreport.CrashReport;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (build/start): opens the manifest's launcher activity under Robolectric against the API
 * server stand-in, follows the screens it starts, and saves a PNG of each one under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
  private static final int MAX_SCREENS = 6;
  private static final long WAIT_PER_SCREEN_MS = 15_000;

  private static ApiServer server;
  private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

  /** Before the app: its onCreate reads the API host. */
  @BeforeClass
  public static void startServer() throws Exception {
    server = TestServer.start();
    // the crash reporter, set up in onCreate, ends the VM on a background error unless a handler was there before it
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    AuthRoutes auth = AuthRoutes.register(server);
    ConfigRoutes.register(server);
    ImRoutes.register(server);
    UserRoutes.register(server, auth);
    MomentRoutes.register(server, auth);
    PayRoutes.register(server, auth);
  }

  @Before
  public void closeCrashReporter() {
    // the crash reporter, started by the app, would end this VM on a background error
    CrashReport.closeCrashReport();
  }

  @After
  public void stopServer() {
    TestServer.stop(server);
  }

  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // the person at the phone answers the start's permission request with "allow"
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_FINE_LOCATION);
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    if (launch == null) throw new AssertionError("the manifest names no launcher activity");

    File dir = new File(System.getProperty("brivoza.screens.dir", "target/screens"));
    dir.mkdirs();
    Intent next = launch;
    for (int n = 1; next != null && n <= MAX_SCREENS; n++) {
      Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
      opened.add(controller);
      Activity activity = controller.get();
      next = waitForNextScreen(activity);
      File png = new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName()));
      save(activity, png);
      System.out.println("start: screen " + n + ": " + cls.getName() + " -> " + png);
    }
    System.out.println("start: API calls: " + server.requests());
  }

  /** Runs the main looper (in step with the clock) until the screen starts another one or the wait ends. */
  private Intent waitForNextScreen(Activity activity) throws InterruptedException {
    long end = System.currentTimeMillis() + WAIT_PER_SCREEN_MS;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Intent started = shadowOf(activity).getNextStartedActivity();
      if (started != null && started.getComponent() != null) return started;
      Thread.sleep(100);
    }
    return null;
  }

  private static void save(Activity activity, File png) throws Exception {
    View root = activity.getWindow().getDecorView();
    int w = Math.max(root.getWidth(), 1);
    int h = Math.max(root.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
