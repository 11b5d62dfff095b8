/*
 * Reports a chat audio download in its message row on the UI thread. ChatMediaTask fetches the
 * message's fileUrl into its mediaPath, and onPostExecute passes the Boolean result to
 * showAudioResult. On success it binds a player; on failure it shows an alert and rebinds the
 * pending-download view.
 */
package network;

import android.view.View;

import app.media.AppLogger;
import app.media.ChatMessageBinder;
import app.media.DialogUtils;
import app.model.Message;
import com.welnelin.cubamessengerapp.activities.ChatActivity;

public class AudioDownloadTask extends ChatMediaTask {
    private final static String TAG = "CMAPP_" + AudioDownloadTask.class.getSimpleName();

    public AudioDownloadTask(ChatActivity myActivity, View view, Message item) {
        super(myActivity, view, item);

    }

    protected void showAudioResult(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        ChatActivity activity = (ChatActivity) activityRef.get();
        // The activity and the row view are both weakly held; if either is gone, the result is
        // dropped without touching the UI.
        if (activity == null)
            return;
        View view = (View) viewRef.get();

        if (view == null)
            return;
        if (success) {
            ChatMessageBinder.bindAudioPlayer(activity, view, message);
        } else {
            DialogUtils.showAlert(activity, "Error", "No se pudo descargar el audio.");
            ChatMessageBinder.bindPendingAudio(activity, view, message);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        showAudioResult((Boolean) o);
    }
}
