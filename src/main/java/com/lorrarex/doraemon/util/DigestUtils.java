package com.lorrarex.doraemon.util;

/**
 * One-way digest of an identifier, so it can be stored beside the UDID without the identifier
 * itself.
 */
public class DigestUtils {

    /**
     * The MD5 of the text (MD5Utils) as 32 lower-case hex digits; null for null text.
     */
    public static String digest(String text) {
        return text == null ? null : MD5Utils.md5(text);
    }
}
