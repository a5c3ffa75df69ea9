/*
 * Hashes text with MD5 and writes each of the 16 digest bytes as two lowercase hex digits.
 */
package com.syrevex.lb.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utility {

    /**
     * The 32-character lowercase hex MD5 of the string's UTF-8 bytes.
     */
    public static String enc32(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints a negative byte as unsigned, so -1 becomes "ff" and 10 becomes "0a",
                // which keeps the output at 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
