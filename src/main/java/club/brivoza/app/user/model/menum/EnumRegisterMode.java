/*
 * Registration channels, each tagged with a distinct power of two; valueOf maps an exact value
 * back to its constant.
 */
package club.brivoza.app.user.model.menum;

public enum EnumRegisterMode {
    PHONE(0b1), WECHAT(0b10), QQ(0b100), WEIBO(0b1000), APPLE(0b10000);

    private final int value;

    EnumRegisterMode(int value) {
        this.value = value;
    }

    /**
     * Only a single exact value matches; a combined value such as 0b11 (PHONE plus WECHAT, 3)
     * falls through and returns null.
     */
    public static EnumRegisterMode valueOf(int register_mode) {
        switch (register_mode) {
            case 0b1:
                return PHONE;
            case 0b10:
                return WECHAT;
            case 0b100:
                return QQ;
            case 0b1000:
                return WEIBO;
            case 0b10000:
                return APPLE;
            default:
        }
        return null;
    }

    public int getValue() {
        return value;
    }
}
