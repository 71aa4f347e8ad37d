/*
 * Decrypts server data with AES in CBC mode and wraps the result in a tagged string. decrypt calls
 * aesDecrypt, which builds the key through toAesKey and runs the cipher. Any failure becomes
 * IllegalArgumentException, which decrypt maps to a fixed error string.
 */
package com.ch.sglib.encryption;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {


    private static Key toAesKey(String key) {
        /*
        密钥长度不足16的整数倍时补零
         */

        byte[] keyBytes = key.getBytes();
        // The key bytes come from the platform default charset and are zero-padded up to the next
        // multiple of 16: 5 bytes become 16, 20 become 32, and 16 stay as they are. AES accepts
        // only 16, 24 or 32 byte keys, so a key over 32 bytes pads to 48 or more and cipher init
        // throws.
        if ((keyBytes.length % 16) != 0) {
            byte[] keys = new byte[((keyBytes.length / 16) + (((keyBytes.length % 16) != 0 ? 1 : 0))) * 16];
            Arrays.fill(keys, (byte) 0);
            System.arraycopy(keyBytes, 0, keys, 0, keyBytes.length);
            keyBytes = keys;
        }
        // 生成密钥
        Key kks = new SecretKeySpec(keyBytes, "AES");

        return kks;
    }

    /**
     * AES解密
     *
     * @param data
     * @param iv
     * @param key
     * @return
     * @throws IllegalArgumentException 解密失败时
     */
    public static byte[] aesDecrypt(byte[] data, byte[] iv, String key) {
        // Needs the "BC" provider registered. Any failure, including a wrong IV length or bad
        // padding, becomes IllegalArgumentException, which decrypt turns into "DECODEERROR".
        try {
            // 指定填充方式
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", "BC");
            IvParameterSpec IV = new IvParameterSpec(iv);
            // 用密钥初始化Cipher对象
            cipher.init(Cipher.DECRYPT_MODE, toAesKey(key), IV);
            // doFinal strips the PKCS7 padding and returns the plaintext. data must be a whole
            // number of 16-byte blocks.
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is only printed, and its message does not reach the caller.
            throw new IllegalArgumentException("AES解密失败");
        }

    }


    /*
        服务器端返回加密数据要要解密，
     */
    public static String decrypt(byte[] data, byte[] iv, String key) {
        String decodeData;
        try {
            byte[] decrypt = EncryptUtil.aesDecrypt(data, iv, key);
            // Success is prefixed with "DECODE" and failure is exactly "DECODEERROR", so callers
            // tell them apart by what follows the prefix. A plaintext that is exactly "ERROR"
            // produces the same string as a failure.
            decodeData = "DECODE" + new String(decrypt, "utf-8");
        } catch (UnsupportedEncodingException e) {
            decodeData = "DECODEERROR";
            Log.d("Morgan", "UnsupportedEncodingException " + e.getMessage());
        } catch (IllegalArgumentException e) {
            decodeData = "DECODEERROR";
            Log.d("Morgan", "IllegalArgumentException " + e.getMessage());
        }
        return decodeData;

    }
}
