/*
 * Computes MD5 digests as 32-character lowercase hex, for a string's UTF-8 bytes or a file's
 * contents. md5 returns "" for null or empty input; md5File returns null for anything that is not
 * a regular file and "" when reading fails.
 */
package com.ch.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String s) {
        if (s == null || s.equals("")) {
            return "";
        }
        final byte[] digest;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            digest = messageDigest.digest(s.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // toHexString drops leading zeros, so bytes below 0x10 get a "0" first: 0x0A becomes "0a".
        // Masking with 0xFF maps -1 to 255, written "ff".
        final StringBuilder hexString = new StringBuilder(digest.length * 2);
        for (final byte b : digest) {
            if ((b & 0xFF) < 0x10) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(b & 0xFF));
        }
        return hexString.toString();
    }


    public static String md5File(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    md5.update(buffer, 0, len);
                }
            }
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
            return "";
        }
        // Signum 1 keeps the number positive, and %032x restores leading zeros that BigInteger
        // drops, so a digest starting 0x00 still yields 32 characters.
        BigInteger bigInt = new BigInteger(1, md5.digest());
        return String.format("%032x", bigInt);
    }
}
