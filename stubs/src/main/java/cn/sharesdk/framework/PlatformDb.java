// Stand-in for ShareSDK's store of a platform's authorised account (cn.sharesdk.framework.PlatformDb).
package cn.sharesdk.framework;

public class PlatformDb {
  private String token;
  private String userName;
  private String userId;

  public String getToken() {
    return token;
  }

  public String getUserName() {
    return userName;
  }

  public String getUserId() {
    return userId;
  }

  void clear() {
    token = null;
    userName = null;
    userId = null;
  }
}
