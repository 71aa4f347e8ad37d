/*
 * Converts between the feed area strings and constants; getValue gives the string and getEnum goes
 * back from it.
 */
package club.brivoza.app.moment.model.menum;

public enum EnumMomentAreaSelector {
  // "momentAreaSelector": "" | "square" | "hot" | "all" | "open" | "alias"

  NOT(""),             // 啥也不选
  SQUARE("square"),    // 广场
  HOT("hot"),          // 热门
  ALL("all"),          // 全面
  OPEN("open"),        // 热门期待
  ALIAS("alias");      // 马甲

  private final String value;

  EnumMomentAreaSelector(String value) {
    this.value = value;
  }

  public String getValue() { return value; }

  /**
   * NOT has no case, so its string and any unknown value fall to the default and yield SQUARE; a
   * null argument throws NullPointerException.
   */
  public static EnumMomentAreaSelector getEnum(String str){
    switch (str){
      case "hot":
        return HOT;
      case "all":
        return ALL;
      case "open":
        return OPEN;
      case "alias":
        return ALIAS;
      case "square":
      default:
        return EnumMomentAreaSelector.SQUARE;
    }
  }

}
