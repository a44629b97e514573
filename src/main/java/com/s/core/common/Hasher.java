/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as lowercase hex text for use
 * in signatures.
 */
package com.s.core.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名用的 MD5 摘要
 */
public final class Hasher {

    /**
     * 返回小写十六进制的 MD5
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Each byte is masked with 0xff before formatting, so byte -1 prints as "ff" and not a
            // negative number; the 16-byte digest always yields 32 characters.
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a standard JDK algorithm, so this path only runs if the runtime lacks it.
            throw new IllegalStateException(e);
        }
    }
}
