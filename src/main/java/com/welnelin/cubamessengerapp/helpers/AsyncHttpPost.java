package com.welnelin.cubamessengerapp.helpers;

import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.app.AppConfig;

import java.util.HashMap;

import app.media.ApiClient;

/**
 * <p/>
 * AsyncHttpPost
 * <p/>
 * POST the data to the URL given to execute, through ApiClient (multipart/form-data).
 * onPostExecute gets the response body, or "" on any failure or a status other than 200.
 */

public class AsyncHttpPost
    extends AsyncTask<String, String, String> {

    private static final String TAG = AppConfig.APP_TAG + AsyncHttpPost.class.getSimpleName();

    private HashMap<String, String> data;

    public AsyncHttpPost ( HashMap<String, String> adata ) {
        this.data = adata;
    }

    @Override
    protected String doInBackground ( String... aurl ) {
        if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "Posting to " + aurl [0] );

        return ApiClient.post ( aurl [0], data );
    }

    @Override
    protected void onPostExecute ( String aresp ) {
        //Called once background execution completes. Takes the return value from doInBackground as a parameter
    }
}
