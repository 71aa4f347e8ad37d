// Stand-in for ShareSDK's entry (cn.sharesdk.framework.ShareSDK): the platform of a name, one instance each.
package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {
  private static final Map<String, Platform> PLATFORMS = new LinkedHashMap<>();

  static {
    for (Platform p : new Platform[] {new Wechat(), new WechatMoments(), new QQ(), new QZone(), new SinaWeibo()}) {
      PLATFORMS.put(p.getName(), p);
    }
  }

  public static Platform getPlatform(String name) {
    return PLATFORMS.get(name);
  }

  public static Platform[] getPlatformList() {
    return PLATFORMS.values().toArray(new Platform[0]);
  }
}
