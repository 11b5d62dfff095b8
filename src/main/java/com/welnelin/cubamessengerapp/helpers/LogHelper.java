/*
 * Writes each message to logcat at debug level. While the shared static flag is on, it also
 * appends the message with a timestamp and tag to cmapp.log at the root of external storage. The
 * Exception overload turns the full stack trace into text and sends it down the same path.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Date;

/**
 * <p/>
 * LogHelper
 * <p/>
 * Log helper with file support
 */

public class LogHelper {

    /**
     * Starts on, and setFileLoggerStatus switches it for every caller in the process.
     */
    private static boolean activeFileLogger = true;

    public static void Log(String tag, Exception ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));

        Log(tag, errors.toString());
    }

    public static void Log(String tag, String log) {
        //Call logcat
        Log.d(tag, log);

        if (activeFileLogger) {
            File logFile = new File(Environment.getExternalStorageDirectory() + "/cmapp.log");

            // The file is created when missing and opened in append mode, so lines accumulate
            // across runs. Write failures are printed, not thrown.
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Timestamp ts = new Timestamp(System.currentTimeMillis());
            Date dateTime = new Date(ts.getTime());
            String sLogDateTime = dateTime.toString();

            //Log to file
            try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
                buf.append(sLogDateTime).append(": ").append(tag).append(": ").append(log);
                buf.newLine();
                buf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void setFileLoggerStatus(boolean status) {
        activeFileLogger = status;
    }
}
