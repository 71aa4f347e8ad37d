/*
 * Holds two identical lookup tables, each sized to the show-to-select style enum, where
 * RED_STYLE's ordinal maps to 1 and every other style keeps 0 for int-based branching.
 */
package club.brivoza.app.moment.utils;

/**
 * 按展示样式分支时使用的序号映射表
 */
public final class ShowStyleSwitchMap {
    public static final int[] SHOW_TO_STYLE_CASES = new int[MomentShowToSelectUtil.ShowToSelectStyle.values().length];
    public static final int[] SHOW_TO_STYLE_CASES_COPY;

    static {
        SHOW_TO_STYLE_CASES[MomentShowToSelectUtil.ShowToSelectStyle.RED_STYLE.ordinal()] = 1;
        SHOW_TO_STYLE_CASES_COPY = new int[MomentShowToSelectUtil.ShowToSelectStyle.values().length];
        SHOW_TO_STYLE_CASES_COPY[MomentShowToSelectUtil.ShowToSelectStyle.RED_STYLE.ordinal()] = 1;
    }
}
