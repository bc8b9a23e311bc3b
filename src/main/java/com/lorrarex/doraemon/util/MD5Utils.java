/*
 * Computes lowercase hexadecimal MD5 digests of strings.
 */
package com.lorrarex.doraemon.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * Hashes the string's bytes in the platform default charset into 32 hex characters; returns
     * null if MD5 is unavailable, and a null msg throws NullPointerException.
     */
    public static String md5(String msg) {
        String result = null;
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.update(msg.getBytes());
            result = bytesToHex(instance.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;

    }

    public static String bytesToHex(byte[] bytes) {

        StringBuffer sb = new StringBuffer("");

        int temp;

        for (int i = 0, len = bytes.length; i < len; i++) {
            temp = bytes[i];
            // Bytes are signed, so -1 becomes 255, giving "ff"; values below 16 get a leading
            // zero, so 10 gives "0a".
            if (temp < 0) {
                temp += 256;
            }
            if (temp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(temp));
        }
        return sb.toString();
    }


}
