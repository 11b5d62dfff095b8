/*
 * Downloads one URL to a local file on a background thread: the first argument is the source URL
 * and the second is the destination path. doInBackground streams the response into the file. It
 * returns "OK" on success, or an empty string when any step throws. onPostExecute receives that
 * value but does nothing with it.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.app.AppConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * <p/>
 * AsyncGetFile
 * <p/>
 * Download file by URL
 */

public class AsyncGetFile
    extends AsyncTask<String, String, String> {

    private static final String TAG = AppConfig.APP_TAG + AsyncGetFile.class.getSimpleName();

    @Override
    protected String doInBackground ( String... aurlFilename ) {
        String resp = "";

        if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "Getting file " + aurlFilename [0] );

        try {
            URL filenameURL = new URL ( aurlFilename [0] );
            // Reads through a 10 KB buffer. The nested finally blocks close the file first and the
            // network stream second, even when the copy throws.
            InputStream ins = new BufferedInputStream ( filenameURL.openStream (), 10240 );
            try {

            File file = new File ( aurlFilename [1] );
            FileOutputStream fos = new FileOutputStream ( file );
            try {

            byte [] buffer = new byte [1024];
            int byteCount;
            while ((byteCount = ins.read ( buffer )) != -1) { fos.write ( buffer, 0, byteCount ); }

            } finally {
            fos.close ();
            }
            } finally {
                ins.close ();
            }

            resp = "OK";

        } catch (Exception e) {
            if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, e );
        }

        return resp;
    }

    @Override
    protected void onPostExecute ( String aresp ) {
        //Called once background execution completes. Takes the return value from doInBackground as a parameter
    }
}
