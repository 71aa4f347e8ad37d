package club.brivoza.app.moment.model.request;

import com.ch.base.net.params.BaseTokenParam;

public class MomentListParam extends BaseTokenParam {

  public String coterieId;                   // 贴圈id
  public long time;
  public String userFilter;
  /**
   * Use EnumMomentLimitSelector.getValue() here and EnumMomentAreaSelector.getValue() below. That
   * getEnum turns "" into SQUARE.
   */
  public String momentLimitSelector;        // "momentLimitSelector":  "all" | "mine_coterie" | "nearby"
  public String momentAreaSelector;         // "" | "square" | "hot" | "all" | "open" | "alias"
  /**
   * longitude, latitude and nearbyDistance are Strings, while time and province are longs that
   * default to 0.
   */
  public String longitude;                  // 经度
  public String latitude;                   // 纬度
  public long province;                    // 省份
  public String nearbyDistance;             // 附近距离
}
