package club.brivoza.app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.testing.TestServer;
import club.brivoza.stub.server.ApiServer;
import club.brivoza.stub.server.ApiServer.Response;
import club.brivoza.stub.server.ConfigRoutes;
import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.net.APICallback;
import com.ch.base.net.APIStatus;
import com.ch.base.net.NetApiUtil;
import com.ch.base.net.NetManager;
import com.ch.base.net.RequesterNetApi;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.okhttp.OkHttpCallback;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The older request path (NetApiUtil, as ConfigManager uses it), set up as AppApplicationLike.initApiConfig does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigManagerTest {
  private ApiServer server;
  private Object result;
  private APIStatus failed;
  private boolean done;

  @Before
  public void setUp() throws Exception {
    server = TestServer.start();
    BaseApplication.setApplication(RuntimeEnvironment.getApplication());
    BaseConfig.cversion = "4250";
    OkHttpCallback callback = new OkHttpCallback();
    callback.addHost("https://dmapi.app.example");
    BaseConfig.HOST_NAME = System.getProperty("brivoza.api.host", callback.getHost());
    NetManager.getApiConfig().setHttpCallback(callback);
    NetApiUtil.getConfig().setNetApi(new RequesterNetApi(callback));
  }

  @After
  public void tearDown() {
    TestServer.stop(server);
  }

  private void getConfig() throws InterruptedException {
    new ConfigManager().getConfig(new BaseTokenParam(), new APICallback() {
      @Override
      public void onSuccess(Object data) {
        result = data;
        done = true;
      }

      @Override
      public void onFailed(APIStatus status) {
        failed = status;
        done = true;
      }
    });
    for (int i = 0; i < 500 && !done; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue("the call finished", done);
  }

  @Test
  public void configComesBackParsed() throws Exception {
    ConfigRoutes.register(server);
    getConfig();
    assertNull(failed);
    assertTrue(result instanceof SConfigVO);
    assertEquals("GET /api/config", server.requests().get(0));
  }

  @Test
  public void serverErrorReachesOnFailed() throws Exception {
    server.on("GET", "/api/config", req -> Response.error(500, "server.busy", "稍后再试"));
    getConfig();
    assertNull(result);
    assertEquals(500, failed.getCode());
  }
}
