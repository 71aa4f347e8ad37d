/*
 * Converts between moment type strings and constants; every constant's getValue string maps back
 * to the same constant through getEnum.
 */
package club.brivoza.app.moment.model.menum;

public enum EnumMomentType {
  // momentType: "pics" | "words" | "video" | "teamShare" | "voice"
  // Cert_Vote 认证悬赏
  PICS("pics"),
  WORDS("words"),
  VIDEO("video"),
  TEAM_SHARE("teamShare"),
  VOICE("voice"),
  CERT_VOTE("certVote");

  private final String value;

  EnumMomentType(String value) {
    this.value = value;
  }

  public String getValue() { return value; }

  /**
   * "pics" and any unknown string both return PICS, so an unrecognized type from outside is
   * treated as a picture post; null throws.
   */
  public static EnumMomentType getEnum(String str){
    switch (str){
      case "words":
        return EnumMomentType.WORDS;
      case "video":
        return EnumMomentType.VIDEO;
      case "voice":
        return EnumMomentType.VOICE;
      case "teamShare":
        return EnumMomentType.TEAM_SHARE;
      case "certVote":
        return EnumMomentType.CERT_VOTE;
      case "pics":
      default:
        return EnumMomentType.PICS;
    }
  }

}
