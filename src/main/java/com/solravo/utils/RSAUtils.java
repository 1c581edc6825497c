/*
 * Encrypts data with an RSA public key loaded from Base64 X.509 text, as one PKCS#1 block.
 */
package com.solravo.utils;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 功能：RSA 公钥加密
 */
public class RSAUtils {

    /**
     * 从 Base64 文本（X.509 编码，可含换行）加载公钥
     */
    public static PublicKey loadPublicKey(String publicKeyStr) throws Exception {
        byte[] buffer = Base64.decode(publicKeyStr, Base64.DEFAULT);
        // Bad Base64, or bytes that are not an RSA key, reach the caller as exceptions.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(buffer));
    }

    /**
     * 用公钥加密，一个 RSA 块（PKCS#1 填充）
     */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // One block holds at most the key size in bytes minus 11, for example 128 − 11 = 117 bytes
        // with a 1024-bit key; longer data makes doFinal throw.
        return cipher.doFinal(data);
    }

    /**
     * 加密手机号或邮箱：用 RegisterUtil 持有的公钥，结果为 Base64；失败返回 null
     */
    @Nullable
    public static String encryptPhoneNumberEmail(String text) {
        return RegisterUtil.getEncrypt(text);
    }
}
