/*
 * Turns millisecond timestamps into Spanish display text. The string overloads parse the value,
 * and the one-argument getDate uses the short format. getDate(long, boolean) gives relative text
 * for recent times, "Hoy" or "Ayer" within two days, and otherwise a formatted date. getHour gives
 * the time of day.
 */
package com.welnelin.cubamessengerapp.helpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * <p/>
 * DateHelper
 * <p/>
 * Date/timestamp helper
 */

public class DateHelper {
    public static String getDate ( String stimestamp ) {
        long timestamp = Long.parseLong ( stimestamp );
        return getDate ( timestamp );
    }

    public static String getDate ( String stimestamp, boolean short_format ) {
        long timestamp = Long.parseLong ( stimestamp );
        return getDate ( timestamp, short_format );
    }

    public static String getDate ( long timestamp ) {
        return getDate ( timestamp, true );
    }

    public static String getDate ( long timestamp, boolean short_format ) {
        String sago = "Bad date";

        long lnow = System.currentTimeMillis ();
        // A timestamp in the future makes the difference negative, which with the short format
        // lands in the first tier.
        long timediff = lnow - timestamp;
        long ltime = timestamp;

        if (short_format && timediff < 60000) {
            sago = "Hace unos segundos";
        } else if (short_format && timediff < 3600000) {
            // Minutes are truncated: a difference of 150000 ms gives 2 and "Hace 2 minutos".
            ltime = timediff / 60000;
            if (ltime == 1) {
                sago = "Hace " + ltime + " minuto";
            } else {
                sago = "Hace " + ltime + " minutos";
            }
        } else if (short_format && timediff < 21600000) {
            ltime = timediff / 3600000;
            if (ltime == 1) {
                sago = "Hace " + ltime + " hora";
            } else {
                sago = "Hace " + ltime + " horas";
            }
        } else {
            // Within 48 hours (172800000 ms), only the day of month is compared with today and
            // yesterday. The long format skips the relative tiers but still reaches this check.
            if (timediff < 172800000) {
                Calendar cTimestamp = Calendar.getInstance ();
                cTimestamp.setTimeInMillis ( timestamp );

                Calendar cNow = Calendar.getInstance ();
                Calendar cYesterday = (Calendar) cNow.clone ();
                cYesterday.add ( Calendar.DAY_OF_MONTH, -1 );

                if (cNow.get ( Calendar.DAY_OF_MONTH ) == cTimestamp.get ( Calendar.DAY_OF_MONTH )) {
                    sago = "Hoy";

                    return sago;
                } else if (cYesterday.get ( Calendar.DAY_OF_MONTH ) == cTimestamp.get ( Calendar.DAY_OF_MONTH )) {
                    sago = "Ayer";

                    return sago;
                }
            }

            try {
                // Anything older, or within 48 hours but on neither day, is formatted as day,
                // abbreviated Spanish month and four-digit year.
                DateFormat sdf = new SimpleDateFormat ( "dd MMM yyyy", new Locale ( "es", "es" ) );

                Date netDate = (new Date ( timestamp ));

                return sdf.format ( netDate );
            } catch (Exception ex) {
                ex.printStackTrace ();
            }
        }

        return sago;
    }

    public static String getHour ( String stimestamp ) {
        long timestamp = Long.parseLong ( stimestamp );
        return getHour ( timestamp );
    }

    public static String getHour ( long timestamp ) {

        String hour = "Bad date";

        try {
            // Hours are not zero-padded, so 9:05 rather than 09:05. Any format failure returns
            // "Bad date".
            DateFormat sdf = new SimpleDateFormat ( "H:mm", new Locale ( "es", "es" ) );

            Date netDate = (new Date ( timestamp ));

            return sdf.format ( netDate );
        } catch (Exception ex) {
        }

        return hour;
    }

    public static long timeStampDiff ( long timestamp1, long timestamp2 ) {
        return Math.abs ( timestamp1 - timestamp2 );
    }
}
