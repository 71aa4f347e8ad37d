/*
 * Checks a phone number only for being non-empty and exactly eleven characters long, and shows a
 * short toast when it fails.
 */
package club.brivoza.app.utils;

import android.text.TextUtils;

import com.ch.base.utils.ToastUtils;

public final class PhoneUtil {

    public static boolean isValidPhone(String phone) {
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            return true;
        }
        ToastUtils.showShort("手机号不合法");
        return false;
    }
}
