/*
 * String tags for the kinds of moment: words, pictures, video, team share and voice, kept as plain
 * constants.
 */
package club.brivoza.app.moment.model.entity;

/**
 * 动态类型
 */
public class MomentTypeConstant {
    public static final String WORDS = "words";
    public static final String  PICS = "pics";
    public static final String  VIDEO = "video";
    public static final String  TEAM_SHARE = "teamShare";
    public static final String VOICE = "voice";
}
