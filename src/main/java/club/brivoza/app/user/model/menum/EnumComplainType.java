/*
 * Complaint categories, each carried as a lowercase wire string, with getEnum turning a string
 * back into its constant.
 */
package club.brivoza.app.user.model.menum;

public enum EnumComplainType {
    NOT(""),
    IMAGE_CHEAT("image_cheat"), //图片举报
    LAIR_DANGEROUS("lair_dangerous"), //私聊-危险内容
    CHAT_HARASS("chat_harass"),//私聊-言语骚扰
    MOMENT_VULGAR("moment_vulgar"),//私聊-低俗内容
    ;
    private final String value;
    EnumComplainType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Any other string, including the empty one, gives NOT; a null type throws
     * NullPointerException, since a String switch calls hashCode.
     */
    public static EnumComplainType getEnum(String type) {
        switch (type) {
            case "image_cheat" :
                return IMAGE_CHEAT;
            case "lair_dangerous":
                return LAIR_DANGEROUS;
            case "chat_harass" :
                return CHAT_HARASS;
            case "moment_vulgar":
                return MOMENT_VULGAR;
        }
        return NOT;
    }
}
