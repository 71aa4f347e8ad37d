// Stand-in for NetEase Yidun's captcha (com.netease.nis.captcha.Captcha), which no registry serves. The SDK shows a
// puzzle from Yidun's servers; here validate() shows a plain verification dialog instead. Confirming it is the user
// passing the check: onValidate("true", a validate token the stand-in makes, ...). Closing it reports onClose,
// backing out onCancel. Without a configuration, or without a screen to show on, it reports onError.
package com.netease.nis.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import java.util.UUID;

public class Captcha {
  private static final Captcha INSTANCE = new Captcha();

  private CaptchaConfiguration configuration;

  public static Captcha getInstance() {
    return INSTANCE;
  }

  public Captcha init(CaptchaConfiguration configuration) {
    this.configuration = configuration;
    return this;
  }

  public void validate() {
    CaptchaConfiguration config = configuration;
    if (config == null || config.listener == null) {
      return;
    }
    CaptchaListener listener = config.listener;
    if (!(config.context instanceof Activity) || ((Activity) config.context).isFinishing()) {
      listener.onError("captcha needs a showing activity");
      return;
    }
    new AlertDialog.Builder(config.context)
        .setTitle("安全验证")
        .setMessage("请完成安全验证")
        .setPositiveButton("验证", (dialog, which) ->
            listener.onValidate("true", UUID.randomUUID().toString().replace("-", ""), "validate success"))
        .setNegativeButton("关闭", (dialog, which) -> listener.onClose())
        .setOnCancelListener(dialog -> listener.onCancel())
        .show();
    listener.onReady();
  }
}
