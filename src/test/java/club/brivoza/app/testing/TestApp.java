package club.brivoza.app.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;
import club.brivoza.app.moment.model.menum.EnumUploadAliyunType;
import club.brivoza.app.moment.model.result.AliyunFileUrlResult;
import club.brivoza.app.photo.ui.AliyunUploader;
import club.brivoza.app.session.UserTokenStore;
import club.brivoza.app.user.UserModule;
import club.brivoza.stub.server.ApiServer;
import com.ch.base.net.ApiCallback;
import com.ch.base.net.ApiErrorHandler;
import com.ch.base.net.NetManager;
import com.kyleduo.switchbutton.SwitchButton;
import com.liulishuo.okdownload.OkDownload;
import com.tencent.bugly.crashreport.CrashReport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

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

  private static final String[] PUSH_SERVICES = {"com.taobao.accs.ChannelService",
      "com.taobao.accs.ChannelService$KernelService", "com.taobao.accs.data.MsgDistributeService",
      "com.taobao.accs.internal.AccsJobService", "org.android.agoo.accs.AgooService", "com.umeng.message.UmengIntentService",
      "com.umeng.message.XiaomiIntentService", "com.umeng.message.UmengMessageIntentReceiverService"};
  private final Map<Activity, String> screens = new LinkedHashMap<>();

  @Before
  public void hostAsAPhone() {
    Application app = RuntimeEnvironment.getApplication();
    // the crash reporter, started by the app, takes over the uncaught-exception handler a few seconds later and ends
    // the test VM on a background error
    CrashReport.closeCrashReport();
    // a phone's clock shows the date (the app's throttles compare it with times kept from earlier runs)
    SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    // the push SDK's services are not in this manifest (no merger joins the AARs' manifests), so a phone binds none
    // of them; Robolectric would bind any, and the SDK's dispatch would bind, unbind and bind again without end
    for (String service : PUSH_SERVICES) shadowOf(app).declareComponentUnbindable(new ComponentName(app, service));
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "com.taobao.accs.ChannelService"), null);
    // Android calls onServiceDisconnected only when a bound service dies, never on unbind (the SDK binds again from it)
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    app.registerActivityLifecycleCallbacks(new ScreenStates(screens));
    pushServiceBinds();
  }

  /**
   * A push-SDK bind made while the app started, before TestApp gave the SDK's channel service a name, still connects
   * to no component; its callback is dropped (its failure is Robolectric's, not the app's).
   */
  private static void pushServiceBinds() {
    for (int i = 0; i < 5; i++) {
      try {
        shadowOf(Looper.getMainLooper()).idle();
        return;
      } catch (NullPointerException e) {
        if (!e.getStackTrace()[0].getClassName().startsWith("com.taobao.accs.")) throw e;
      }
    }
  }

  @After
  public void resetApp() throws Exception {
    // the process ends on a phone: the screens a test opened close, so that their receivers and timers stop
    List<Activity> open = new ArrayList<>(screens.keySet());
    Collections.reverse(open);
    for (Activity a : open) close(a, screens.get(a));
    TestServer.stop(server);
    // a phone starts each run in a new process; here the static session cache outlives the test's app
    UserTokenStore.clearToken();
    // and no user stays loaded in UserManager's static cache, where a later reload would be taken for it
    UserModule.sharedController().clearUser();
    // ...and so do the network layer's handlers, where onCreate registered the app for 401 and 10001
    NetManager.getApiConfig().unreisterErrorHandle((ApiErrorHandler) RuntimeEnvironment.getApplication());
    // AppApplicationLike.onCreate sets OkDownload's singleton, which the library allows once per class loader
    Field singleton = OkDownload.class.getDeclaredField("singleton");
    singleton.setAccessible(true);
    singleton.set(null, null);
  }

  /** The file uploaded as the app uploads one of this type; its URL on the server. */
  public static String uploaded(EnumUploadAliyunType type, File file) {
    String[] url = new String[1];
    AliyunUploader.Companion.uploadFile(type, file, new ApiCallback<AliyunFileUrlResult>() {
      @Override
      public void onSuccess(AliyunFileUrlResult r) {
        url[0] = r.finalUrl;
      }
    });
    waitFor("the upload", () -> url[0] != null);
    return url[0];
  }

  /**
   * Runs the main looper until done holds (server answers arrive on OkHttp's threads and post back), or fails after 30 s; the
   * looper's clock moves on with the real one, so the screens' delayed steps run as on a phone.
   */
  public static void waitFor(String what, BooleanSupplier done) {
    long end = System.currentTimeMillis() + 30_000;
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

  /** The screen that from starts next, once it starts one. */
  public static Intent next(ContextWrapper from) {
    Intent[] next = new Intent[1];
    waitFor("the next screen after " + from.getClass().getSimpleName(),
        () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
    return next[0];
  }

  /** Starts the screen that from starts next, as Android would; it must be of this type. */
  public static <T extends Activity> T next(ContextWrapper from, Class<T> type) {
    // Robolectric keeps one list of started screens for all of them: a splash left running may start its own
    List<String> others = new ArrayList<>();
    Intent[] next = new Intent[1];
    try {
      waitFor(type.getSimpleName() + " after " + from.getClass().getSimpleName(), () -> {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i != null && i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) next[0] = i;
        else if (i != null) others.add(String.valueOf(i.getComponent()));
        return next[0] != null;
      });
    } catch (AssertionError e) {
      throw new AssertionError(e.getMessage() + "; started instead: " + others, e);
    }
    return Robolectric.buildActivity(type, next[0]).setup().get();
  }

  /** Taps v as a person would, once it shows (see assertShows). */
  public static void tap(View v) {
    assertShows(v);
    v.performClick();
  }

  /** v shows on its screen: laid out with a size above zero inside its window, with a word or a picture. */
  public static void assertShows(View v) {
    String name = v.getId() == View.NO_ID ? v.toString() : v.getResources().getResourceEntryName(v.getId());
    assertTrue(name + " is not shown", v.isShown());
    assertTrue(name + " has no size on the screen (" + v.getWidth() + "x" + v.getHeight() + ")",
        v.getWidth() > 0 && v.getHeight() > 0 && v.getGlobalVisibleRect(new Rect()));
    assertTrue(name + " shows no word or picture", wordOrPicture(v));
  }

  private static boolean wordOrPicture(View v) {
    if (v.getVisibility() != View.VISIBLE) return false;
    // the switch library draws its own track and thumb
    if (v instanceof SwitchButton) return true;
    if (v instanceof TextView) {
      TextView t = (TextView) v;
      return t.getText().toString().trim().length() > 0 || (t.getText().length() == 0 && t.getHint() != null
          && t.getHint().toString().trim().length() > 0);
    }
    if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) return true;
    if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (wordOrPicture(((ViewGroup) v).getChildAt(i))) return true;
      return false;
    }
    return v.getBackground() != null && !(v.getBackground() instanceof ColorDrawable);
  }

  /**
   * Saves a PNG of the screen to target/screens/NAME.png, to be looked at, when the test runs in Robolectric's native
   * graphics (in its legacy graphics every bitmap is blank, and nothing is saved).
   */
  public static void savePng(Activity a, String name) {
    savePng(a.getWindow().getDecorView(), name);
  }

  /** Saves a PNG of a window's view (a dialog's) as savePng of a screen does. */
  public static void savePng(View window, String name) {
    if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) return;
    Bitmap bitmap = drawn(window);
    File dir = new File("target/screens");
    dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
  }

  /** V as the phone draws it. */
  public static Bitmap drawn(View v) {
    Bitmap bitmap = Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888);
    v.draw(new Canvas(bitmap));
    return bitmap;
  }

  private static void close(Activity a, String state) {
    Instrumentation in = InstrumentationRegistry.getInstrumentation();
    try {
      if (state.equals("resumed")) in.callActivityOnPause(a);
      if (!state.equals("stopped")) in.callActivityOnStop(a);
      in.callActivityOnDestroy(a);
    } catch (RuntimeException e) {
      System.err.println("closing " + a + ": " + e);
    }
  }

  /** Each open screen's last lifecycle state. */
  private static final class ScreenStates implements Application.ActivityLifecycleCallbacks {
    private final Map<Activity, String> states;

    ScreenStates(Map<Activity, String> states) {
      this.states = states;
    }

    @Override
    public void onActivityCreated(Activity a, Bundle saved) {
      states.put(a, "created");
    }

    @Override
    public void onActivityStarted(Activity a) {
      states.put(a, "started");
    }

    @Override
    public void onActivityResumed(Activity a) {
      states.put(a, "resumed");
    }

    @Override
    public void onActivityPaused(Activity a) {
      states.put(a, "started");
    }

    @Override
    public void onActivityStopped(Activity a) {
      states.put(a, "stopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle out) {}

    @Override
    public void onActivityDestroyed(Activity a) {
      states.remove(a);
    }
  }
}
