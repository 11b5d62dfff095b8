/*
 * Keeps an in-memory, newest-first buffer of timestamped log lines and turns it into a report that
 * the user can copy or email. logError and logException render a stack trace to text and pass it
 * to log, which stamps it with a date and tag and hands it to addEntry. buildLogReport puts device
 * and app version details first, then drains the buffer, so each entry appears in one report only.
 * showLogDialog offers the two delivery paths, and both of them call buildLogReport. log and
 * buildLogReport guard the shared list with the AppLogger class lock.
 */
package app.media;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.welnelin.cubamessengerapp.R;

import config.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class AppLogger {

    /**
     * Cap on buffered entries: once the list grows past it, addEntry drops the oldest line from
     * the tail, so at most 100 lines are kept.
     */
    private static int maxEntries = 100;
    /**
     * Raw list of String lines with the newest at index 0, shared by all callers and read or
     * changed only under the AppLogger class lock.
     */
    private static List logEntries = new ArrayList<String>();


    /**
     * Stores the full stack trace of an Error, such as the OutOfMemoryError caught during bitmap
     * work, as one log entry and also prints it to standard error. A null error is ignored.
     */
    public static void logError(String tag, Error error) {

        if (error == null) {
            return;
        }

        StringWriter errors = new StringWriter();
        // Printing into a StringWriter captures the multi-line trace as a single string that can
        // be kept in the buffer.
        error.printStackTrace(new PrintWriter(errors));
        log(tag, errors.toString());
        error.printStackTrace();
    }


    /**
     * Same as logError but for exceptions: a null exception is ignored, and otherwise its trace
     * becomes one entry.
     */
    public static void logException(String tag, Exception exception) {

        if (exception == null) {
            return;
        }

        StringWriter errors = new StringWriter();
        exception.printStackTrace(new PrintWriter(errors));
        log(tag, errors.toString());
        exception.printStackTrace();
    }

    /**
     * Synchronized on the class, the same monitor buildLogReport takes, so appending and draining
     * never interleave.
     */
    public static synchronized void log(String tag, String entry) {

        // Null or empty entries are dropped before any timestamp is made; the tag is not checked,
        // and a null tag shows as "null".
        if (entry == null || entry.isEmpty())
            return;

        // The pattern gives day/month and 24-hour time with seconds but no year, so entries from
        // different years can't be told apart.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm:ss", new Locale("es", "ES"));
        String date = dateFormat.format(new Date());

        String msg = date + " " + tag + ": " + entry;
        addEntry(msg);
    }

    /**
     * Upper-cases both parts and doesn't repeat the manufacturer when the model already starts
     * with it: "Abc" with "Abc X1" gives "ABC X1", and "Abc" with "X1" also gives "ABC X1".
     */
    public static String getDeviceInfo() {

        String manufacturer = Build.MANUFACTURER.toUpperCase();
        String model = Build.MODEL.toUpperCase();

        if (model.startsWith(manufacturer)) {
            return model;
        }

        return (manufacturer + " " + model);
    }

    /**
     * Builds a header with the device name, Android release and installed version code, followed
     * by every buffered entry newest first. The buffer is cleared afterwards, so a second call
     * returns only the header until new entries are logged.
     */
    public static String buildLogReport(Context context) {

        StringBuilder message = new StringBuilder();

        message.append("Dispositivo: ").append(getDeviceInfo());
        message.append("\n");
        message.append("Version de Android: ").append(Build.VERSION.RELEASE);
        message.append("\n");

        // Stays 0 if the package lookup fails, so the report is still produced.
        int versionCode = 0;

        try {

            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        message.append("Version de la app: ").append("11.13").append(" ");
        message.append("[code ").append(versionCode).append("]");
        message.append(" ").append(127).append("\n\n");


        // Reading and clearing happen under one lock, so an entry logged from another thread can't
        // arrive between the loop and clear() and be lost, or change the list during iteration.
        synchronized (AppLogger.class) {
            for (String entry : (List<String>) logEntries) {
                message.append(entry);
                message.append("\n");
            }

            logEntries.clear();
        }

        return message.toString();
    }

    /**
     * Inserts at index 0 so the list stays newest first, then trims the tail. For example, with
     * 100 entries a new insert makes 101, and the oldest, now at index 100, is removed. Called
     * only from log, which already holds the class lock.
     */
    private static void addEntry(String entry) {

        try {

            logEntries.add(0, entry);

            if (logEntries.size() > maxEntries) {
                logEntries.remove(logEntries.size() - 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a dialog with two choices: the positive button copies the report to the clipboard and
     * confirms, and the negative button opens an email composer with the report. Both choices
     * drain the log buffer. Any exception while building the dialog is only printed.
     */
    public static void showLogDialog(final Context context) {

        try {

            AlertDialog builder = new AlertDialog.Builder(context)
                    .setTitle(R.string.Logs)
                    .setMessage(context.getResources().getString(R.string.LogsMessage))
                    .setIcon(R.drawable.ic_dialog_alert_cm)
                    .setPositiveButton(R.string.LogsByClipBoard, (dialog, whichButton) -> {

                        CommonUtils.copyToClipboard(context, buildLogReport(context));

                        DialogUtils.showInfo(context, context.getResources().getString(R.string.Information),
                                context.getResources().getString(R.string.LogsCopied));

                    })
                    .setNegativeButton(R.string.LogsByMail, (dialog, whichButton) -> {


                        String message = "A continuaci\u00f3n env\u00edo los logs de la aplicaci\u00f3n:";
                        message += "\n\n" + buildLogReport(context);
                        message += "\n\n" + "Saludos";

                        // ACTION_SEND with EXTRA_EMAIL, a subject and the report text lets any
                        // installed mail app prefill the message.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("plain/text");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.SUPPORT_EMAIL});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Logs de la app");
                        intent.putExtra(Intent.EXTRA_TEXT, message);

                        // If no app handles the intent, startActivity throws and an error dialog
                        // is shown instead. The buffer has already been cleared by then.
                        try {
                            context.startActivity(intent);
                        } catch (Exception e) {
                            DialogUtils.showInfo(context, "Error", "No se encontr\u00f3 ninguna aplicaci\u00f3n de correo para enviar los logs.");
                        }

                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
