/*
 * Holds user profile fields that are set once in the constructor, and derives a Chinese pronoun
 * from the gender.
 */
package club.brivoza.app.utils;

public class UserProfile {
	private String nickname;
	private String gender;
	private boolean verified;
	private boolean vip;
	private String avatarUrl;
	private String location;
	private String birthday;

	/**
	 * The parameter order differs from the field order: verified, vip, avatarUrl, birthday,
	 * nickname, gender, location. Callers must pass arguments in exactly this order.
	 */
	public UserProfile(boolean verified, boolean vip, String avatarUrl, String birthday, String nickname,String gender,String location) {
		this.nickname = nickname;
        this.gender = gender;
		this.verified = verified;
		this.vip = vip;
		this.avatarUrl = avatarUrl;
		this.location = location;
		this.birthday = birthday;
	}

	public String getPronoun() {
		return isFemale() ? "她" : "他";
	}

	public boolean isFemale() {
		// Only the exact lowercase "female" matches; null or "Female" give false, so getPronoun
		// returns 他.
		return "female".equals(this.gender);
	}
	public String getNickname() {
		return nickname;
	}

	public boolean isVerified() {
		return verified;
	}

	public boolean isVip() {
		return vip;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
