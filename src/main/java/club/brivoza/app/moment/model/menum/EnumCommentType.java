/*
 * Maps the comment kind strings "words" and "voice" to constants; getEnum returns WORDS for any
 * other string and throws on null.
 */
package club.brivoza.app.moment.model.menum;

public enum EnumCommentType {
  WORDS("words"),
  VOICE("voice");

  private final String value;

  EnumCommentType(String value) {
    this.value = value;
  }

  public String getValue() { return value; }

  public static EnumCommentType getEnum(String str){
    switch (str){
      case "voice":
        return EnumCommentType.VOICE;
      case "words":
      default:
        return EnumCommentType.WORDS;
    }
  }
}
