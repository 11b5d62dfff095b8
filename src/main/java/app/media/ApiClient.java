/*
 * Sends form data to a server as a multipart POST and returns the body text of a 200 response, or
 * an empty string for any other status, a failed zip or an exception. Each map entry becomes a
 * text field or an uploaded file, chosen by its key. A masked copy of every entry is logged before
 * the request is sent. isNetworkAvailable can be checked beforehand and only reports the device's
 * connection state.
 */
package app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import config.AppConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class ApiClient {

    private static final String TAG = "CMAPP_" + ApiClient.class.getSimpleName();

    /**
     * Uses a 60-second read timeout; the connect timeout is fixed inside HttpMultipartRequest.
     */
    public static String post(String url, HashMap params){
        return postWithTimeout(url, params, 60);
    }

    public static String postWithTimeout(String url, HashMap params, int timeout) {
        String response = "";

        try {
            StringBuilder query = new StringBuilder();
            HttpMultipartRequest multipart = new HttpMultipartRequest("POST", url, timeout);

            Iterator iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry<String, String>)iterator.next();
                String key = pair.getKey();
                String value = pair.getValue();

                // For audio, photo and video keys the file is sent under FILE_KEY with a
                // one-letter type field. If the value is not accepted as a file path, nothing is
                // sent and the original key is logged.
                if (key.equals(AppConfig.AUDIO_TYPE)) {
                    if (FileUtils.isFilePath(value)){
                        multipart.addField(AppConfig.FILE_TYPE_KEY, "A");
                        key = AppConfig.FILE_KEY;
                        multipart.addFile(key, new File(value));
                    }
                } else if (key.equals(AppConfig.PHOTO_TYPE)) {
                    if (FileUtils.isFilePath(value)){
                        multipart.addField(AppConfig.FILE_TYPE_KEY, "F");
                        key = AppConfig.FILE_KEY;
                        multipart.addFile(key, new File(value));
                    }
                } else if (key.equals(AppConfig.KEY_PROFILE_PHOTO)) {
                    if (FileUtils.isFilePath(value)){
                        key = AppConfig.KEY_PROFILE_PHOTO;
                        multipart.addFile(AppConfig.KEY_PROFILE_PHOTO, new File(value));
                    }
                } else if (key.equals(AppConfig.VIDEO_TYPE)) {
                    if (FileUtils.isFilePath(value)){
                        multipart.addField(AppConfig.FILE_TYPE_KEY, "V");
                        key = AppConfig.FILE_KEY;
                        multipart.addFile(key, new File(value));
                    }
                } else if (key.equals(AppConfig.FILE_KEY)) {
                    // A document is sent zipped under the value's path with FILE_EXTENSION. The
                    // zip is built only when FileUtils.isFilePath rejects that path, and a failed
                    // zip ends the call with an empty string before anything is sent.
                    String zipPath = FileUtils.replaceExtension(value, AppConfig.FILE_EXTENSION);
                    if (!FileUtils.isFilePath(zipPath)){
                        if (!ZipUtils.zip(value, zipPath)){
                            return "";
                        }
                    }
                    multipart.addField(AppConfig.FILE_TYPE_KEY, "D");
                    key = AppConfig.FILE_KEY;
                    multipart.addFile(key, new File(zipPath));

                } else {
                    if (value == null) {
                        value = "";
                    }
                    // The local id is left out of the request but still appears in the log line.
                    if(!key.equals(AppConfig.LOCAL_ID_KEY)){
                        multipart.addField(key, value);
                    }
                }

                String value2 = value;

                // Masking changes only the logged copy; the real value was already written to the
                // body.
                if (key.equals(AppConfig.KEY_PASSWORD) || key.equals(AppConfig.KEY_NEW_PASSWORD)) {
                    value2 = "****";
                }

                if (key.equals(AppConfig.LOGS_ALL_KEY)) {
                    value2 = "****";
                }

                // Keeps the last five characters behind an asterisk. For example, a 12-character
                // token gives startPos 7 and logs "*" plus its last five; a token of five or fewer
                // characters is logged whole after the asterisk.
                if (key.equals(AppConfig.KEY_AUTH_TOKEN)) {
                    int startPos = value2.length() - 5;
                    startPos = Math.max(0, startPos);
                    value2 = value2.substring(startPos);
                    value2 = "*" + value2;
                }

                query.append(key);
                query.append("=");
                query.append(value2);
                query.append("&");

            }

            AppLogger.log(TAG,"GET: " + url + ", query: " + query);

            ResultHolder resultHolder = multipart.send();

            // Bodies of non-200 replies, including error pages read by send, are discarded here.
            if (resultHolder.code == 200) {
                response = resultHolder.title;
            }

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }

        AppLogger.log(TAG,"RESPONSE: " + response);

        return response;
    }

    public static boolean isNetworkAvailable(Context context)
    {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // A connection that is still being set up counts as available.
                return (networkInfo != null && networkInfo.isConnectedOrConnecting());
            }
        }
        return false;
    }

}
