/*
 * Single-method callback that receives an ApiResponse and may throw JSONException while handling
 * it.
 */
package app.media;

import org.json.JSONException;

public interface JsonCallback {
    void onResponse(ApiResponse response) throws JSONException;
}
