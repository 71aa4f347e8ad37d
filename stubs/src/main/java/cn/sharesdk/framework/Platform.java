// Stand-in for ShareSDK's platform (cn.sharesdk.framework.Platform), which no registry serves. Authorising and
// sharing go through the platform's own app (QQ, WeChat, Weibo); none is installed here, so both report
// onError to the listener on the main thread, with the error the SDK gives when the client is absent.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public abstract class Platform {
  public static final int ACTION_AUTHORIZING = 1;
  public static final int ACTION_SHARE = 9;
  public static final int SHARE_IMAGE = 2;

  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private final PlatformDb db = new PlatformDb();
  private PlatformActionListener listener;

  public abstract String getName();

  /** The error this platform reports when its app is not installed. */
  protected Throwable clientNotInstalled() {
    return new IllegalStateException(getName() + " client is not installed");
  }

  public PlatformDb getDb() {
    return db;
  }

  public void removeAccount(boolean removeCookie) {
    db.clear();
  }

  public void setPlatformActionListener(PlatformActionListener listener) {
    this.listener = listener;
  }

  public void authorize() {
    reportClientMissing(ACTION_AUTHORIZING);
  }

  public void share(ShareParams params) {
    reportClientMissing(ACTION_SHARE);
  }

  private void reportClientMissing(int action) {
    PlatformActionListener to = listener;
    if (to != null) {
      Throwable error = clientNotInstalled();
      MAIN.post(() -> to.onError(this, action, error));
    }
  }

  public static class ShareParams {
    private String title;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String titleUrl;
    private String url;
    private int shareType;

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }

    public String getImagePath() {
      return imagePath;
    }

    public void setImagePath(String imagePath) {
      this.imagePath = imagePath;
    }

    public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
    }

    public void setTitleUrl(String titleUrl) {
      this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
      this.url = url;
    }

    public int getShareType() {
      return shareType;
    }

    public void setShareType(int shareType) {
      this.shareType = shareType;
    }
  }
}
