package com.welnelin.cubamessengerapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Day keys for checks made once a day.
 */
public class DateFormatter {

    /** The local day of the time, as "yyyy-MM-dd". */
    public static String formatDate(long timeMillis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMillis));
    }
}
