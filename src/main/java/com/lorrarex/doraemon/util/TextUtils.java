package com.lorrarex.doraemon.util;

/**
 * Text measures beside android.text.TextUtils.
 */
public class TextUtils {

    /**
     * Display length: an ASCII character counts 1, any other (e.g. a Chinese one) counts 2.
     */
    public static int getLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) < 128 ? 1 : 2;
        }
        return length;
    }
}
