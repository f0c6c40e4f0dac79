/*
 * Builds six-character strings from a 62-symbol table of digits, lowercase and uppercase letters,
 * which gives 62^6 = 56,800,235,584 possible values.
 */
package com.hy.util;

import java.util.Random;

public final class RandomStringUtil {

    private static final char[] CHARS = new char[62];

    static {
        for (int i = 0; i < 10; i++) {
            CHARS[i] = (char) ('0' + i);
        }
        for (int i = 10; i < 36; i++) {
            CHARS[i] = (char) ('a' + i - 10);
        }
        for (int i = 36; i < 62; i++) {
            CHARS[i] = (char) ('A' + i - 36);
        }
    }

    public static String randomString() {
        // A fresh Random for each call, with its default seed.
        Random random = new Random();
        int length = 6;
        StringBuffer buffer = new StringBuffer(length);
        for (int i = 0; i < length; i++) {
            buffer.append(CHARS[random.nextInt(62)]);
        }
        return buffer.toString();
    }
}
