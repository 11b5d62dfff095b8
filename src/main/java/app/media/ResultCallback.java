/*
 * Callback that receives a single string result.
 */
package app.media;

public interface ResultCallback {
    void onResult(String result);
}
