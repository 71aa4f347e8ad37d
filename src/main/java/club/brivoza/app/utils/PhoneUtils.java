package club.brivoza.app.utils;

import android.text.TextUtils;

/**
 * Tells a mainland mobile number (11 digits starting with 1) from other phone numbers.
 */
public final class PhoneUtils {

    public static boolean isMobileNumber(String number) {
        return !TextUtils.isEmpty(number) && number.matches("1\\d{10}");
    }
}
