/*
 * Fills a reused buffer with characters that SecureRandom draws uniformly from 62 letters and
 * digits, then returns it as a new String.
 */
package com.zalravel.zalravel.utils.security;

import java.security.SecureRandom;

/**
 * Random alphanumeric strings of a fixed length, used as billing developer payloads.
 */
public class RandomStringGenerator {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final SecureRandom random = new SecureRandom();

    private final char[] buf;

    public RandomStringGenerator(int length) {
        buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++)
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        return new String(buf);
    }
}
