package club.brivoza.app;

import com.tencent.tinker.loader.app.TinkerApplication;

public class AppApplication extends TinkerApplication {
  public AppApplication() {
    super(7, "club.brivoza.app.AppApplicationLike");
  }
}
