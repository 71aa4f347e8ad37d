package club.brivoza.app.moment.utils;

/**
 * 按展示样式分支时使用的序号映射表
 */
public final class ShowStyleSwitchMap {
    /**
     * Both arrays hold the same contents. RED_STYLE maps to 1 and every other ShowToSelectStyle
     * ordinal stays 0.
     */
    public static final int[] $SwitchMap$club$sugar5$app$moment$utils$MomentShowToSelectUtil$ShowToSelectStyle = new int[MomentShowToSelectUtil.ShowToSelectStyle.values().length];
    public static final int[] $SwitchMap$club$sugar5$app$moment$utils$MomentShowToSelectUtil$ShowToSelectStyle$;

    static {
        $SwitchMap$club$sugar5$app$moment$utils$MomentShowToSelectUtil$ShowToSelectStyle[MomentShowToSelectUtil.ShowToSelectStyle.RED_STYLE.ordinal()] = 1;
        $SwitchMap$club$sugar5$app$moment$utils$MomentShowToSelectUtil$ShowToSelectStyle$ = new int[MomentShowToSelectUtil.ShowToSelectStyle.values().length];
        $SwitchMap$club$sugar5$app$moment$utils$MomentShowToSelectUtil$ShowToSelectStyle$[MomentShowToSelectUtil.ShowToSelectStyle.RED_STYLE.ordinal()] = 1;
    }
}
