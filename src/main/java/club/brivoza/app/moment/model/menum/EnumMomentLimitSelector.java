/*
 * Converts the feed range strings "all", "mine_coterie" and "nearby" to constants, with getValue
 * giving the string back.
 */
package club.brivoza.app.moment.model.menum;

public enum EnumMomentLimitSelector {
  // "momentLimitSelector":  "all" | "mine_coterie" | "nearby"
  ALL("all"),
  MINE_COTERIE("mine_coterie"),
  NEARBY("nearby");

  private final String value;
  EnumMomentLimitSelector(String value) {
    this.value = value;
  }

  public String getValue() { return value; }

  /**
   * Any unmatched string returns ALL, so a typo widens the range instead of failing; null throws.
   */
  public static EnumMomentLimitSelector getEnum(String str){
    switch (str){
      case "mine_coterie":
        return MINE_COTERIE;
      case "nearby":
        return NEARBY;
      case "all":
      default:
        return EnumMomentLimitSelector.ALL;
    }
  }
}
