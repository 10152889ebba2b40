/*
 * Computes the MD5 hex digest of a string using the JDK MessageDigest.
 */
package com.velvotro.landing.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要工具
 */
public class SecurityUtils {

    /**
     * UTF-8文本的MD5，32位小写十六进制；null按空串计算
     */
    public static String encodeByMD5(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest((text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Each byte is split into high and low nibbles. The & 0xf drops sign extension, so
                // byte -1 gives 15 and 15 and is written "ff".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
