/*
 * Encrypts a string with AES, using a key given as text, and returns the ciphertext as single-line
 * Base64, or null on any error.
 */
package com.belnebex.androidqushuiyin.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * AES/ECB/PKCS5Padding 加密，结果做 Base64（NO_WRAP）编码；出错返回 null
     *
     * @param data 明文
     * @param key  16 字节密钥
     */
    public static String encryptToBase64(String data, String key) {
        try {
            // The key's UTF-8 bytes are used directly as key material, so there must be 16, 24 or
            // 32 of them. Any other length makes init throw, and the method returns null.
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
