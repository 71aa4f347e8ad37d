// Stand-in for ShareSDK's "QQ is not installed" error (cn.sharesdk.tencent.qq.TencentSSOClientNotInstalledException).
package cn.sharesdk.tencent.qq;

public class TencentSSOClientNotInstalledException extends RuntimeException {
  public TencentSSOClientNotInstalledException() {
    super("QQ client is not installed");
  }
}
