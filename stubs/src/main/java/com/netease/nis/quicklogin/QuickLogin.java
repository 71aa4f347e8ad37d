// Stand-in for NetEase Yidun one-click login (com.netease.nis.quicklogin.QuickLogin), which no registry serves.
// One-click login needs the carrier's gateway to read this SIM's number; there is none here, so prefetching the
// number and asking for a token both report failure (on the main thread, as the SDK does), and the app's own
// fallback (log-in by phone) runs. The operator is read from the SIM as the SDK does.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.netease.nis.quicklogin.helper.CMLoginUiConfig;
import com.netease.nis.quicklogin.helper.CULoginUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.netease.nis.quicklogin.utils.IConstants;

public class QuickLogin {
  private static final String NO_NUMBER = "no phone number can be read on this device";
  private static QuickLogin instance;

  private final Handler main = new Handler(Looper.getMainLooper());
  private final String businessId;
  private CMLoginUiConfig cmLoginUiConfig;
  private CULoginUiConfig cuLoginUiConfig;

  private QuickLogin(String businessId) {
    this.businessId = businessId;
  }

  public static synchronized QuickLogin getInstance(Context context, String businessId) {
    if (instance == null) {
      instance = new QuickLogin(businessId);
    }
    return instance;
  }

  public void setCMLoginUiConfig(CMLoginUiConfig config) {
    this.cmLoginUiConfig = config;
  }

  public void setCULoginUiConfig(CULoginUiConfig config) {
    this.cuLoginUiConfig = config;
  }

  public void prefetchMobileNumber(QuickLoginPreMobileListener listener) {
    main.post(() -> listener.onGetMobileNumberError(null, NO_NUMBER));
  }

  public void onePass(QuickLoginTokenListener listener) {
    main.post(() -> listener.onGetTokenError(null, NO_NUMBER));
  }

  /** The SIM's carrier by its operator code (MCC+MNC), as IConstants.OperatorType. */
  public int getOperatorType(Context context) {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String op = tm == null ? null : tm.getSimOperator();
    if (op == null) {
      return IConstants.OperatorType.TYPE_UNKNOWN;
    }
    switch (op) {
      case "46000": case "46002": case "46004": case "46007": case "46008":
        return IConstants.OperatorType.TYPE_CM;
      case "46001": case "46006": case "46009":
        return IConstants.OperatorType.TYPE_CU;
      case "46003": case "46005": case "46011":
        return IConstants.OperatorType.TYPE_CT;
      default:
        return IConstants.OperatorType.TYPE_UNKNOWN;
    }
  }
}
