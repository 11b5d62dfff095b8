/*
 * Reports a chat video download in its row on the UI thread, once ChatMediaTask has fetched the
 * message's fileUrl into its mediaPath. Success binds the video view; failure shows an alert and
 * rebinds the pending-video view.
 */
package network;

import android.view.View;

import app.media.AppLogger;
import app.media.ChatMessageBinder;
import app.media.DialogUtils;
import app.model.Message;
import com.welnelin.cubamessengerapp.activities.ChatActivity;

public class ChatVideoDownloadTask extends ChatMediaTask {
    private static final String TAG = "CMAPP_" + ChatVideoDownloadTask.class.getSimpleName();

    public ChatVideoDownloadTask(ChatActivity myActivity, View view, Message item) {
        super(myActivity, view, item);
    }

    protected void showVideoResult(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        // The activity and the row view are weak references; if either was collected, the result
        // is dropped.
        ChatActivity activity = (ChatActivity) activityRef.get();
        if (activity == null)
            return;
        View view = (View) viewRef.get();
        if (view == null)
            return;

        if (success) {
            ChatMessageBinder.bindVideoMessage(activity, view, message);
        } else {
            DialogUtils.showAlert(activity, "Error", "No se pudo descargar el video.");
            ChatMessageBinder.bindPendingVideo(activity, view, message);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        showVideoResult((Boolean) o);
    }
}
