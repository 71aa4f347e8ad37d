// Stand-in for com.androidyuan.aesjni.AESEncrypt, the app's native (JNI) encryption library, whose .so
// and keys can't be had. It does the same work in Java with keys made for this process: rsaSign signs
// request digests (SHA256withRSA, Base64), decode decrypts what encode produces (AES/CBC/PKCS5 with the
// IV in front), answering "DECODE..." when it can't, as the code expects. checkSignature can't see an
// APK signature here and answers 1 (matching), a value the app's code does not act on.
package com.androidyuan.aesjni;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class AESEncrypt {
    private static KeyPair signingKeys;
    private static SecretKey dataKey;

    private AESEncrypt() {
    }

    public static int checkSignature(Context context) {
        return 1;
    }

    public static String rsaSign(String data) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(signingKeys().getPrivate());
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    public static byte[] encode(String text) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, dataKey(), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + body.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decode(byte[] data) {
        if (data == null || data.length <= 16) {
            return "DECODEERROR";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, dataKey(), new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "DECODEERROR";
        }
    }

    private static synchronized KeyPair signingKeys() {
        if (signingKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                signingKeys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return signingKeys;
    }

    private static synchronized SecretKey dataKey() throws Exception {
        if (dataKey == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            dataKey = generator.generateKey();
        }
        return dataKey;
    }
}
