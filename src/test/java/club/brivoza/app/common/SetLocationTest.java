package club.brivoza.app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import club.brivoza.app.R;
import club.brivoza.app.WelcomeActivity;
import club.brivoza.app.common.ui.activity.LocationSearchActivity;
import club.brivoza.app.common.ui.activity.SetLocationActivity;
import club.brivoza.app.testing.TestApp;
import club.brivoza.app.testing.TestLogin;
import club.brivoza.app.user.UserCreator;
import club.brivoza.app.user.ui.activity.MaleUserActivity;
import club.brivoza.app.ui.view.CommentSearchInputView;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import club.brivoza.stub.server.UserRoutes;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.netease.nim.uikit.api.NimUIKit;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The location prompt a profile shows when the location is off sends the user to the app's settings; a city is
 * picked in the region dialog and saved with the profile; a place search by keyword goes to the AMap POI search.
 */
public class SetLocationTest extends TestApp {
  private Application app;

  @Before
  public void appStartedThroughTheSplash() {
    ConfigRoutes config = ConfigRoutes.register(server);
    // the regions the operators configure
    JsonArray regions = new JsonArray();
    regions.add(region(11, "北京", "北京"));
    regions.add(region(44, "广东", "广州", "深圳"));
    config.config.add("domain", regions);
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

  /** A province with its cities, as the operators configure the regions. */
  private static JsonObject region(int id, String name, String... cities) {
    JsonObject r = new JsonObject();
    r.addProperty("id", id);
    r.addProperty("name", name);
    JsonArray sub = new JsonArray();
    for (int i = 0; i < cities.length; i++) {
      JsonObject c = new JsonObject();
      c.addProperty("id", id * 100 + i);
      c.addProperty("name", cities[i]);
      sub.add(c);
    }
    r.add("sub", sub);
    return r;
  }

  /** Taps a list's row as a person does: the list hands the tap to its item listener (or the row's own). */
  private static void tapRow(ListView list, int position) {
    View row = list.getChildAt(position);
    assertShows(row);
    if (!row.performClick()) list.performItemClick(row, position, list.getItemIdAtPosition(position));
  }

  @Test
  public void aCityPickedInTheRegionDialogShowsInTheProfileEditor() {
    AuthRoutes auth = AuthRoutes.register(server);
    UserRoutes.register(server, auth);
    AuthRoutes.User user = TestLogin.loggedIn(auth, "13800000033", "MALE");
    // a profile filled in before, as the editor's checks ask before it saves
    JsonArray labels = new JsonArray();
    labels.add("健身");
    user.profile.add("labels", labels);
    user.profile.addProperty("birthday", "1995-03-12");
    user.profile.addProperty("height", "180");
    user.profile.addProperty("weight", "70");
    user.profile.addProperty("emotionStatus", "single");
    Activity recommend = Robolectric.buildActivity(Activity.class).setup().get();
    // as the recommend tab's tip opens the profile editor
    UserCreator.getAppFlow().enterEditUserInfo(recommend, false);
    MaleUserActivity editor = next(recommend, MaleUserActivity.class);

    TextView city = editor.findViewById(R.id.tv_city);
    TextView birthday = editor.findViewById(R.id.tv_birthday);
    waitFor("the profile", () -> "1995-03-12".equals(birthday.getText().toString()));
    tap(city);
    ListView[] lists = new ListView[2];
    waitFor("the provinces", () -> {
      Dialog d = ShadowDialog.getLatestDialog();
      return d != null && d.isShowing() && (lists[0] = d.findViewById(R.id.list_parent)).getChildCount() == 2
          && (lists[1] = d.findViewById(R.id.list_child)) != null;
    });
    tapRow(lists[0], 1);
    waitFor("the cities", () -> lists[1].getChildCount() == 2);
    tapRow(lists[1], 1);
    tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
    assertEquals("深圳 ", city.getText().toString());
    tap(editor.findViewById(R.id.btn_save));
    waitFor("the save", editor::isFinishing);
    assertEquals("深圳", user.profile.getAsJsonArray("cities").get(0).getAsJsonObject().get("name").getAsString());
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void aPlaceSearchThatCannotReachTheMapServiceListsNoPlaces() {
    Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
    // as the moment's location picker opens it
    NimUIKit.getSugarAppProvider().startLocationSearch(picker, 0x100);
    LocationSearchActivity search = next(picker, LocationSearchActivity.class);

    ((CommentSearchInputView) search.findViewById(R.id.search_input)).getSearchEdit().setText("咖啡");
    // the search goes out once typing pauses; the map service can't be reached here
    waitFor("the search", () -> ReflectionHelpers.getField(search, "currentSearch") != null);
    assertEquals(0, ((RecyclerView) search.findViewById(R.id.rv_rv)).getAdapter().getItemCount());
    assertEquals(View.VISIBLE, search.findViewById(R.id.rv_list_title).getVisibility());
    assertEquals(View.GONE, search.findViewById(R.id.search_empty).getVisibility());
    assertEquals(false, search.isFinishing());
    // the field fills its row (beside the back button and the clear button its text shows)
    View field = ((CommentSearchInputView) search.findViewById(R.id.search_input)).getSearchEdit();
    assertTrue(field.getWidth() > ((View) search.findViewById(R.id.search_input).getParent()).getWidth() / 2);
    assertShows(search.findViewById(R.id.clear_comment_search_text));
    savePng(search, "location_search");
  }
}
