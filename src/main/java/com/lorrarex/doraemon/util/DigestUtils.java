package com.lorrarex.doraemon.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One-way digest of an identifier, so it can be stored beside the UDID without the identifier
 * itself.
 */
public class DigestUtils {

    /**
     * The SHA-1 of the UTF-8 text as 40 lower-case hex digits; null for null text.
     */
    public static String digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return MD5Utils.bytesToHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
