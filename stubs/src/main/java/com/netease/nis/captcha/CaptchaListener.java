// Stand-in for NetEase Yidun captcha's callbacks (com.netease.nis.captcha.CaptchaListener).
package com.netease.nis.captcha;

public interface CaptchaListener {
  void onReady();

  void onValidate(String result, String validate, String message);

  void onCancel();

  void onClose();

  void onError(String message);
}
