/*
 * Numbers the four post media kinds 0 to 3, read back through value(); no lookup from a number
 * exists here.
 */
package club.brivoza.app.moment.model.menum;

public enum EnumMomentPostType {
  photo(0), video(1), audio(2), capture(3);

  private int value;

  EnumMomentPostType(int value) {
    this.value = value;
  }

  public int value() { return value; }
}
