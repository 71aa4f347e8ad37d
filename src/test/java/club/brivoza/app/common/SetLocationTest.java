package club.brivoza.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.common.ui.activity.LocationSearchActivity;
import club.brivoza.app.common.ui.activity.SetLocationActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.ui.view.CommentSearchInputView;
import club.brivoza.stub.server.ConfigRoutes;
import com.netease.nim.uikit.api.NimUIKit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * J33: the location prompt a profile shows when the location is off sends the user to the app's settings; a place
 * search by keyword goes to the AMap POI search.
 */
public class SetLocationTest extends TestApp {
  private Application app;

  @Before
  public void appStartedThroughTheSplash() {
    ConfigRoutes.register(server);
    app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE);
    Robolectric.buildActivity(WelcomeActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).create();
  }

  @Test
  public void openingTheSettingsFromTheLocationPromptReportsOk() {
    Activity profile = Robolectric.buildActivity(Activity.class).setup().get();
    // as the user detail page opens it (new-user style, request code 1026)
    SetLocationActivity.newInstance(profile, 1, SetLocationActivity.REQUESTCODE);
    SetLocationActivity prompt = next(profile, SetLocationActivity.class);

    tap(prompt.findViewById(R.id.tv_open_setting));
    Intent settings = shadowOf(prompt).getNextStartedActivity();
    assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
    assertEquals("package:" + app.getPackageName(), settings.getData().toString());
    assertTrue(prompt.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
  }

  @Test
  public void aPlaceSearchThatCannotReachTheMapServiceListsNoPlaces() {
    Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
    // as the moment's location picker opens it
    NimUIKit.getSugarAppProvider().startLocationSearch(picker, 0x100);
    LocationSearchActivity search = next(picker, LocationSearchActivity.class);

    ((CommentSearchInputView) search.findViewById(R.id.search_input)).getSearchEdit().setText("咖啡");
    // the search runs once typing pauses (its list scrolls back to the top); the map service can't be reached here
    waitFor("the search", () -> ShadowLog.getLogsForTag("RecyclerView").stream().anyMatch(l -> l.msg.contains("scroll")));
    assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_rv)).getAdapter().getItemCount());
    assertEquals(View.VISIBLE, search.findViewById(R.id.rv_list_title).getVisibility());
    assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());
    assertEquals(false, search.isFinishing());
  }
}
