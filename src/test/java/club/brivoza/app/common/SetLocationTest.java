package club.brivoza.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.common.ui.activity.SetLocationActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.stub.server.ConfigRoutes;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J33: the location prompt a profile shows when the location is off sends the user to the app's settings. */
public class SetLocationTest extends TestApp {

  @Test
  public void openingTheSettingsFromTheLocationPromptReportsOk() {
    ConfigRoutes.register(server);
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE);
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
    Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
    // as the user detail page opens it (new-user style, request code 1026)
    SetLocationActivity.newInstance(profile, 1, SetLocationActivity.REQUESTCODE);
    SetLocationActivity prompt = Robolectric.buildActivity(SetLocationActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();

    prompt.findViewById(R.id.tv_open_setting).performClick();
    Intent settings = shadowOf(prompt).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    assertTrue(prompt.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
  }
}
