/*
 * Formats a millisecond timestamp as a date string in the device's default time zone, with the
 * field order chosen by language.
 */
package com.lorrarex.doraemon.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        // English gets day-first dd/MM/yyyy; every other language gets yyyy.MM.dd. A new formatter
        // is built on each call.
        SimpleDateFormat formater = new SimpleDateFormat(
                Locale.getDefault().getLanguage().equals("en") ? "dd/MM/yyyy" : "yyyy.MM.dd"
        );
        return formater.format(date);
    }

}
