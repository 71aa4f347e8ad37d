// Stand-in for ShareSDK's one-key share sheet (cn.sharesdk.onekeyshare.OnekeyShare), which no registry serves.
// show() shares to the platform set with setPlatform, or else shows a plain sheet of the platforms (less the hidden
// ones) and the custom entries. Picking a custom entry runs its click listener; picking a platform fills the share
// parameters, lets the customize callback adjust them, and shares: the platform's app is absent here, so the
// callback gets onError (see Platform).
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OnekeyShare {
  private final Platform.ShareParams params = new Platform.ShareParams();
  private final Set<String> hiddenPlatforms = new HashSet<>();
  private final List<CustomerLogo> customerLogos = new ArrayList<>();
  private String platform;
  private boolean ssoDisabled;
  private ShareContentCustomizeCallback shareContentCustomizeCallback;
  private PlatformActionListener callback;

  private static final class CustomerLogo {
    final Bitmap logo;
    final String label;
    final View.OnClickListener listener;

    CustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
      this.logo = logo;
      this.label = label;
      this.listener = listener;
    }
  }

  public void disableSSOWhenAuthorize() {
    ssoDisabled = true;
  }

  public void setTitleUrl(String titleUrl) {
    params.setTitleUrl(titleUrl);
  }

  public void setImagePath(String imagePath) {
    params.setImagePath(imagePath);
  }

  public void setImageUrl(String imageUrl) {
    params.setImageUrl(imageUrl);
  }

  public void setUrl(String url) {
    params.setUrl(url);
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    customerLogos.add(new CustomerLogo(logo, label, listener));
  }

  public void addHiddenPlatform(String platform) {
    hiddenPlatforms.add(platform);
  }

  public ShareContentCustomizeCallback getShareContentCustomizeCallback() {
    return shareContentCustomizeCallback;
  }

  public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
    this.shareContentCustomizeCallback = callback;
  }

  public PlatformActionListener getCallback() {
    return callback;
  }

  public void setCallback(PlatformActionListener callback) {
    this.callback = callback;
  }

  public void show(Context context) {
    if (platform != null) {
      share(ShareSDK.getPlatform(platform));
      return;
    }
    LinearLayout sheet = new LinearLayout(context);
    sheet.setOrientation(LinearLayout.VERTICAL);
    AlertDialog dialog = new AlertDialog.Builder(context).setView(sheet).create();
    for (Platform p : ShareSDK.getPlatformList()) {
      if (!hiddenPlatforms.contains(p.getName())) {
        addEntry(sheet, p.getName(), v -> {
          dialog.dismiss();
          share(p);
        });
      }
    }
    for (CustomerLogo logo : customerLogos) {
      addEntry(sheet, logo.label, v -> {
        dialog.dismiss();
        logo.listener.onClick(v);
      });
    }
    dialog.show();
  }

  private static void addEntry(LinearLayout sheet, String label, View.OnClickListener listener) {
    TextView entry = new TextView(sheet.getContext());
    entry.setText(label);
    entry.setPadding(32, 24, 32, 24);
    entry.setOnClickListener(listener);
    sheet.addView(entry);
  }

  private void share(Platform target) {
    if (target == null) {
      return;
    }
    if (shareContentCustomizeCallback != null) {
      shareContentCustomizeCallback.onShare(target, params);
    }
    target.setPlatformActionListener(callback);
    target.share(params);
  }
}
