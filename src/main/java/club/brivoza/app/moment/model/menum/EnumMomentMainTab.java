/*
 * Five constants, each bound to a fixed integer code from 0 to 4.
 */
package club.brivoza.app.moment.model.menum;

public enum EnumMomentMainTab {
    MY(0),
    WORLD(1),
    HOT(2),
    NEARBY(3),
    MORE(4);

    private final int value;

    EnumMomentMainTab(int value) {
        this.value = value;
    }

    /**
     * Matches ordinal() today, but stays unchanged if constants get reordered.
     */
    public final int getValue() {
        return value;
    }
}
