/*
 * Hashes a string with MD5 and joins the 16 digest bytes as signed decimal numbers, so the output
 * is 16 to 64 characters long.
 */
package club.brivoza.app.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

    public static String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // that charset.
            messageDigest.update(s.getBytes());
            byte messageDigestMD5[] = messageDigest.digest();
            // Each byte is appended as its signed decimal value
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigestMD5.length; i++) {
                hexString.append(Byte.toString(messageDigestMD5[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without an MD5 provider, the input comes back unchanged.
            return s;
        }
    }
}
