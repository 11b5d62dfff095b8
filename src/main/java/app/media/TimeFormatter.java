/*
 * Builds Spanish display strings from millisecond timestamps: relative phrases for recent times,
 * "today" and "yesterday" labels decided by day of month, and Spanish-locale dates otherwise, plus
 * an mm:ss duration and texts for recharge entries. The relative methods compare against
 * System.currentTimeMillis at call time and test thresholds in increasing order, so the first band
 * that fits wins. When formatting fails they return a fallback such as "Bad date" or an empty
 * string, and the methods that wrap formatRelativeShort or formatSentTime swap an empty result for
 * an AppConfig text.
 */
package app.media;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import config.AppConfig;

public abstract class TimeFormatter {

    private static final String TAG = "CMAPP_" + TimeFormatter.class.getSimpleName();

    public static String formatDuration(long seconds) {
        // 125 gives "02:05". Minutes are not carried into hours, so 3725 gives "62:05".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatLastCall(long timestamp) {
        String str = formatRelativeShort(timestamp, true);
        // An empty string comes back only when date formatting failed.
        if (str.isEmpty()) return AppConfig.EMPTY_CALLS_TEXT;
        return "Última llamada " + str;
    }

    /**
     * Bands in milliseconds: under 1 minute, under 1 hour and under 6 hours give relative text
     * when showRelative is set, and under 48 hours gives today or yesterday. A future timestamp
     * makes diff negative and reads as "a few seconds ago" when showRelative is set.
     */
    public static String formatRelativeTime(long timestamp, boolean showRelative) {

        long now = System.currentTimeMillis();
        long diff = now - timestamp;

        if (showRelative && diff < 60000L) {

            return "Hace unos segundos";

        } else if (showRelative && diff < 3600000L) {

            // Integer division floors the value: diff 150000 ms gives 2 and "Hace 2 minutos".
            long mins = diff / (60 * 1000);
            if (mins == 1) return "Hace " + mins + " minuto";
            else return "Hace " + mins + " minutos";

        } else if (showRelative && diff < 21600000L) {

            long hours = diff / (60 * 60 * 1000);
            if (hours == 1) return "Hace " + hours + " hora";
            else return "Hace " + hours + " horas";

        } else if (diff < 172800000L) {

            // Both calendars use the default time zone, so the day comparison follows the device's
            // clock settings.
            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(timestamp);
            Calendar calendar2 = Calendar.getInstance();
            Calendar yesterday = (Calendar) calendar2.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            // Only the day of month is compared, with today's and with yesterday's. Anything else
            // falls through to the full date.
            if (calendar2.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)) {
                return "Hoy";
            } else if (yesterday.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)) {
                return "Ayer";
            }
        }

        try {

            // A new formatter is built on each call: two-digit day, Spanish month abbreviation,
            // four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", new Locale("es", "es"));
            Date date = new Date(timestamp);
            return sdf.format(date);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        // Reached only if date formatting throws.
        return "Bad date";
    }

    /**
     * Like formatRelativeTime but measured in seconds, with an extra "N days ago" band up to 30
     * days (2592000 s): 432000 s gives "hace 5 días". A time under 48 hours whose day of month is
     * neither today's nor yesterday's skips that band and gets the full date.
     */
    public static String formatRelativeShort(long timestamp, boolean showRelative) {

        long now = System.currentTimeMillis();
        long diff = (now - timestamp) / 1000;

        if (showRelative && diff < 60) {

            return "hace segundos";

        } else if (showRelative && diff < 3600) {

            long mins = diff / 60;

            if (mins == 1)  return "hace 1 minuto";
            else            return "hace " + mins + " minutos";

        } else if (showRelative && diff < 21600) {

            long hours = diff / (60 * 60);

            if (hours == 1) return "hace 1 hora";
            else            return "hace " + hours + " horas";

        } else if (diff < 172800) {

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(timestamp);
            Calendar calendar2 = Calendar.getInstance();
            Calendar yesterday = (Calendar) calendar2.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            if (calendar2.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)) {
                return "hoy";
            } else if (yesterday.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)) {
                return "ayer";
            }

        } else if (diff < 2592000) {

            return "hace " + (diff / (60 * 60 * 24)) + " días";
        }

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", new Locale("es", "es"));
            Date date = new Date(timestamp);
            return sdf.format(date);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        // The empty string signals failure to formatLastCall and formatLastMessage.
        return "";
    }

    /**
     * Same bands as formatRelativeShort, but with "sent" wording for today and yesterday, and with
     * the date prefixed by "el".
     */
    public static String formatSentTime(long timestamp, boolean showRelative) {

        long now = System.currentTimeMillis();
        long diff = (now - timestamp) / 1000;

        if (showRelative && diff < 60) {

            return "hace segundos";

        } else if (showRelative && diff < 3600) {

            long mins = diff / 60;

            if (mins == 1)  return "hace 1 minuto";
            else            return "hace " + mins + " minutos";

        } else if (showRelative && diff < 21600) {

            long hours = diff / (60 * 60);

            if (hours == 1) return "hace 1 hora";
            else            return "hace " + hours + " horas";

        } else if (diff < 172800) {

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(timestamp);
            Calendar calendar2 = Calendar.getInstance();
            Calendar yesterday = (Calendar) calendar2.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            if (calendar2.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)) {
                return "enviada hoy";
            } else if (yesterday.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)) {
                return "enviada ayer";
            }

            // Within 48 hours but matching neither day. For example, 20:00 on day 8 checked at
            // 08:00 on day 10 is 36 hours old and gives "hace 2 días".
            return "hace 2 días";

        } else if (diff < 2592000) {

            return "hace " + (diff / (60 * 60 * 24)) + " días";
        }

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", new Locale("es", "es"));
            Date date = new Date(timestamp);
            return "el " + sdf.format(date);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        return "";
    }

    public static String formatDayLabel(long timestamp) {

        long now = System.currentTimeMillis();
        long diff = (now - timestamp) / 1000;

        if (diff < 172800) {

            Calendar calendar1 = Calendar.getInstance();
            calendar1.setTimeInMillis(timestamp);
            Calendar calendar2 = Calendar.getInstance();
            Calendar yesterday = (Calendar) calendar2.clone();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);

            if (calendar2.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)) {
                return "Hoy";
            } else if (yesterday.get(Calendar.DAY_OF_MONTH) == calendar1.get(Calendar.DAY_OF_MONTH)) {
                return "Ayer";
            }
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d", new Locale("es", "es"));

            // More than 365 days back the year is added; 365*24*60*60 is 31536000, which fits in
            // an int.
            if (diff > 365*24*60*60)
                sdf = new SimpleDateFormat("MMM d y", new Locale("es", "es"));

            // Dots are removed and the first letter is uppercased. An empty result makes substring
            // throw, which is caught and yields "".
            String toFormat = sdf.format(new Date(timestamp)).replace(".","");
            return toFormat.substring(0, 1).toUpperCase() + toFormat.substring(1);

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        // Bad formatting
        return "";
    }

    public static String formatTimeOfDay(long timestamp) {
        try {
            // The Spanish day-period markers are replaced with "AM" and "PM", so 15:07 formats as
            // "3:07 PM". Exceptions are swallowed without logging.
            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", new Locale("es", "es"));
            DateFormatSymbols symbols = new DateFormatSymbols(new Locale("es", "es"));
            symbols.setAmPmStrings(new String[]{"AM", "PM"});
            sdf.setDateFormatSymbols(symbols);
            return sdf.format(new Date(timestamp));
        } catch (Exception e) {
        }

        // Bad formatting
        return "Bad date";
    }

    public static String formatLastMessage(long timestamp) {
        // Same scheme as formatLastCall, with message wording and fallback text.
        String str = formatRelativeShort(timestamp, true);
        if (str.isEmpty()) return AppConfig.EMPTY_MESSAGES_TEXT;
        return "Último mensaje " + str;
    }

    /**
     * value is either a reserve entry tagged "(RESERVA)" or a numeric amount. The relative
     * sent-time phrase is appended in every case.
     */
    public static String formatSentMessage(long timestamp, String value) {
        String str = formatSentTime(timestamp, true);
        if (str.isEmpty()) return AppConfig.EMPTY_RECHARGES_TEXT;

        if (value.contains("(RESERVA)")) {

            // Every ".00" and the tag are removed: "500.00 (RESERVA)" sent an hour ago gives
            // "Reserva de 500 CUP hace 1 hora".
            return "Reserva de " + value.replace(".00", "").replace("(RESERVA)", "").trim() + " CUP " + str;

        } else {

            try {

                // The cast truncates, so "9.99" becomes 9 and takes the GB wording. Only 9, 14 and
                // 20 get GB wording; any other whole amount is labelled CUP.
                int euro = (int)Double.parseDouble(value);
                switch (euro) {
                    case 9:
                        return "Recarga de 9 GB " + str;
                    case 14:
                        return "Recarga de 14 GB " + str;
                    case 20:
                        return "Recarga de 20 GB " + str;
                    default:
                        return "Recarga de " + euro + " CUP "+ str;
                }

            } catch (NumberFormatException nfex) {
                // A non-numeric value is shown as typed, apart from removing ".00".
                return "Recarga de " + value.replace(".00", "") + " CUP " + str;
            }
        }
    }

    public static long elapsedBetween(long time1, long time2) {
        // The argument order does not matter: (5000, 2000) and (2000, 5000) both give 3000.
        return Math.abs(time1 - time2);
    }

}
