package com.ch.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import club.brivoza.app.base.net.LoginExpiredHandler;
import club.brivoza.app.common.model.result.AppUpdateInfo;
import club.brivoza.app.config.ConfigApi;
import club.brivoza.app.config.model.entity.SConfigVO;
import club.brivoza.app.config.model.result.SConfigMd5VO;
import club.brivoza.app.testing.TestServer;
import club.brivoza.app.user.UserApi;
import club.brivoza.app.user.model.request.DeletePicParam;
import club.brivoza.app.user.model.request.InterestParam;
import club.brivoza.stub.server.ApiServer;
import club.brivoza.stub.server.AuthRoutes;
import club.brivoza.stub.server.ConfigRoutes;
import com.ch.base.BaseApplication;
import com.ch.base.BaseConfig;
import com.ch.base.net.params.BaseParam;
import com.ch.base.net.params.BaseTokenParam;
import com.ch.base.net.result.CommonResult;
import com.ch.okhttp.ApiProxyFactory;
import com.ch.okhttp.OkHttpCallback;
import com.ch.okhttp.R;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The network path of the annotated API interfaces, set up as AppApplicationLike.initApiConfig does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApiCallTest {

  /** Records what a call delivers to its callback. */
  static class Recorder<T> extends ApiCallback<T> {
    final List<Object> results = new ArrayList<>();
    APIStatus failed;
    ApiResponse error;
    boolean finished;

    @Override
    public void onSuccess(T t) {
      super.onSuccess(t);
      results.add(t);
    }

    @Override
    public void onFailed(APIStatus status) {
      failed = status;
      super.onFailed(status);
    }

    @Override
    public void onError(ApiResponse response) {
      error = response;
    }

    @Override
    public void onFinish() {
      finished = true;
    }
  }

  private ApiServer server;
  private ConfigRoutes config;
  private ConfigApi api;

  @Before
  public void setUp() throws Exception {
    server = TestServer.start();
    config = ConfigRoutes.register(server);
    BaseApplication.setApplication(RuntimeEnvironment.getApplication());
    // the push SDK binds its channel service on the log-out path; a phone answers with the service
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(RuntimeEnvironment.getApplication(), "com.taobao.accs.ChannelService"),
        null);
    BaseConfig.cversion = "4250";
    OkHttpCallback callback = new OkHttpCallback();
    callback.addHost("https://dmapi.app.example");
    BaseConfig.HOST_NAME = System.getProperty("brivoza.api.host", callback.getHost());
    NetManager.getApiConfig().setHttpCallback(callback);
    api = ApiProxyFactory.create(ConfigApi.class);
  }

  @After
  public void tearDown() {
    ApiCallback.setsCustomMessageTransformer(null);
    BaseConfig.USER_TOKEN = "";
    TestServer.stop(server);
  }

  private static void await(Recorder<?> recorder) throws InterruptedException {
    for (int i = 0; i < 500 && !recorder.finished; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue("the call finished", recorder.finished);
  }

  @Test
  public void configCallsOfTheStartReturnTheServersConfigParsed() throws Exception {
    config.config.addProperty("shareUrl", "https://share.example/");
    config.inReview = true;

    Recorder<SConfigVO> full = new Recorder<SConfigVO>() {};
    api.getConfig(new BaseTokenParam(), full);
    await(full);
    SConfigVO vo = (SConfigVO) full.results.get(0);
    assertEquals("https://share.example/", vo.shareUrl);
    assertTrue(vo.inReview);

    // a generic method takes its result class from the callback
    Recorder<SConfigMd5VO> md5 = new Recorder<SConfigMd5VO>() {};
    api.getConfigMd5(new BaseTokenParam(), md5);
    await(md5);
    assertEquals(vo.md5, ((SConfigMd5VO) md5.results.get(0)).getMd5());

    // a raw callback gets the class the interface method names
    Recorder raw = new Recorder();
    api.getConfig(new BaseTokenParam(), raw);
    await(raw);
    assertTrue(raw.results.get(0) instanceof SConfigVO);
    assertEquals(3, server.requests().size());
    assertEquals("GET /api/config/md5", server.requests().get(1));
  }

  @Test
  public void serverErrorComesAsApiStatusWithItsCodeAndDesc() throws Exception {
    BaseConfig.cversion = "x";
    Recorder<AppUpdateInfo> update = new Recorder<AppUpdateInfo>() {};
    api.getAppUpdateInfo(new BaseParam(), update);
    await(update);

    assertTrue(update.results.isEmpty());
    assertEquals(400, update.failed.getCode());
    assertEquals("cversion.error", update.failed.getMsgCode());
    assertEquals("版本号错误", update.failed.getMessage());
    // the older callbacks hear the same failure through onError
    assertEquals("版本号错误", update.error.getMessage());
  }

  @Test
  public void transportFailureGivesTheNetworkErrorStatus() throws Exception {
    int closedPort;
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    BaseConfig.HOST_NAME = "http://127.0.0.1:" + closedPort;
    Recorder<SConfigVO> full = new Recorder<SConfigVO>() {};
    api.getConfig(new BaseTokenParam(), full);
    await(full);

    assertTrue(full.results.isEmpty());
    assertNotNull(full.failed);
    assertEquals(NetCode.HttpStatus.NETWORK_ERROR, full.failed.getCode());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_erro), full.failed.getMessage());
    assertNull(full.failed.getMsgCode());
    assertFalse(server.requests().contains("GET /api/config"));
  }

  @Test
  public void expiredTokenRunsTheGlobalHandlerThenTheLoginExpiredText() throws Exception {
    AuthRoutes.register(server);
    List<APIStatus> handled = new ArrayList<>();
    NetManager.getApiConfig().addErrorHandler(401, new ApiErrorHandler() {
      @Override
      public boolean handleError(APIStatus status) {
        handled.add(status);
        return true;
      }

      @Override
      public boolean isDisposable() {
        return true;
      }

      @Override
      public void sendApiLog(APIStatus status) {
      }
    });
    ApiCallback.setsCustomMessageTransformer(new LoginExpiredHandler());
    BaseConfig.USER_TOKEN = "stale";

    Recorder<CommonResult> self = new Recorder<CommonResult>() {};
    ApiProxyFactory.create(UserApi.class).querySelfUser(new BaseTokenParam(), self);
    await(self);

    assertEquals(1, handled.size());
    assertEquals(401, self.failed.getCode());
    assertEquals("auth.token.expired", self.failed.getMsgCode());
    assertEquals("你的登录已过期，请重新登录", self.failed.getMessage());
  }

  @Test
  public void annotationsGiveTheVerbAndParamFieldsFillThePath() throws Exception {
    UserApi users = ApiProxyFactory.create(UserApi.class);
    InterestParam interest = new InterestParam();
    interest.targetUserId = "42";
    Recorder<CommonResult> add = new Recorder<CommonResult>() {};
    users.addInterest(interest, add);
    await(add);
    DeletePicParam picture = new DeletePicParam();
    picture.id = "7";
    Recorder<CommonResult> delete = new Recorder<CommonResult>() {};
    users.deleteImage(picture, delete);
    await(delete);

    assertEquals("POST /api/user/interest/42", server.requests().get(0));
    assertEquals("DELETE /api/image/7", server.requests().get(1));
  }
}
