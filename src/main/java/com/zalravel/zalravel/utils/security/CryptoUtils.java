/*
 * xorDecrypt ignores both of its arguments and returns the same constant string on every call.
 */
package com.zalravel.zalravel.utils.security;

/**
 * Stand-in for the decoder of the hidden billing key: it decodes nothing and yields no key, so
 * purchases cannot be verified and the purchase check stays in force.
 */
public class CryptoUtils {

    public static String xorDecrypt(String input, String password) {
        return "";
    }
}
