/*
 * Downloads one URL into a local file on a background thread and returns true on success or false
 * on failure. download takes the URL and target path from its two arguments and calls
 * downloadWithRetry, which streams the body to the file and retries only on SSL protocol errors. A
 * static flag shared by every instance records any final failure. Every later attempt then turns
 * off HTTP keep-alive for the whole process.
 */
package network;

import android.os.AsyncTask;

import app.media.AppLogger;
import app.media.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.SSLProtocolException;

public class DownloadTask extends AsyncTask {
    private static final String TAG = "CMAPP_" + DownloadTask.class.getSimpleName();

    // Static so it is shared among all download tasks
    private static boolean keepAliveEnabled = true;

    protected String url;
    protected String filePath;

    /**
     * tryNumber starts at 0, and the retry check is tryNumber<3, so up to four attempts run, one
     * second apart, before an SSL protocol error is given up.
     */
    private Boolean downloadWithRetry(int tryNumber){
        try {
            AppLogger.log(TAG, "Getting file: " + url + ", try: " + (tryNumber+1));
            AppLogger.log(TAG, "Save to: " + filePath);

            if (!keepAliveEnabled) {
                // Disables HTTP Keep-Alive for the entire application after a failed download
                System.setProperty("http.keepAlive", "false");
            }

            URL targetUrl = new URL(url);
            // The parent folders and file are created only after the stream opens, so a connection
            // failure writes nothing. Any failure that does occur deletes whatever partial file
            // exists.
            try (InputStream input = new BufferedInputStream(targetUrl.openStream(), 10 * 1024)) {
                FileUtils.ensureParentDirs(this.filePath);
                File file = new File(filePath);
                try (FileOutputStream output = new FileOutputStream(file)) {

                    byte data[] = new byte[1024];

                    int count;

                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }
                }
            }
        }
        catch (SSLProtocolException e){
          AppLogger.logException(TAG, e);
            if(tryNumber<3) {
                try {
                    Thread.sleep(1000L);
                }
                catch (Exception eSleep){
                  AppLogger.logException(TAG, eSleep);
                }
                // Each retry is a recursive call, so a success on a later try returns true through
                // every earlier frame.
                return downloadWithRetry(tryNumber+1);
            }
            else{
                FileUtils.deleteFilePath(filePath);
                keepAliveEnabled = false;
                return false;
            }
        }
        catch (Exception e) {
            FileUtils.deleteFilePath(filePath);
            AppLogger.logException(TAG, e);
            keepAliveEnabled = false;
            return false;
        }
        return true;
    }

    protected Boolean download(String... args) {
        // args must hold the URL first and the target path second; a shorter array throws before
        // any download starts.
        this.url = args[0]; //URL to the image
        this.filePath =  args[1];// Path where to write the image
        return downloadWithRetry(0);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return download((String[]) objects);
    }
}
