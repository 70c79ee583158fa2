/*
 * Turns a string into a fixed 40-character digest: each of the 20 SHA-1 bytes is written as two
 * hex digits, high nibble first.
 */
package com.qualevo.android.library2.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class DataUtils {

    private DataUtils() {
    }

    /**
     * Lower-case hex SHA-1 of the UTF-8 bytes of text.
     */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (int i = 0; i < digest.length; i++) {
                // Masking after the shift drops the sign bits of a negative byte; 0xA5 yields 'a'
                // then '5'.
                hex.append(Character.forDigit((digest[i] >> 4) & 0xF, 16));
                hex.append(Character.forDigit(digest[i] & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
