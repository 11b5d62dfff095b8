/*
 * Finishes a chat image download on the UI thread, after ChatMediaTask has fetched the message's
 * fileUrl into its mediaPath. A failure shows an alert and rebinds the pending-image view. A
 * success binds the image and, for received messages only, also saves it to the device gallery.
 */
package network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import app.media.AppLogger;
import app.media.ChatMessageBinder;
import app.media.DialogUtils;
import app.media.MediaSaver;
import app.model.Message;
import com.welnelin.cubamessengerapp.activities.ChatActivity;

public class ChatImageDownloadTask extends ChatMediaTask {
    private final static String TAG = "CMAPP_" + ChatImageDownloadTask.class.getSimpleName();

    public ChatImageDownloadTask(ChatActivity myActivity, View view, Message item) {
        super(myActivity, view, item);

    }

    protected void showImageResult(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        ChatActivity activity = (ChatActivity) activityRef.get();
        if (activity == null)
            return;
        View view = (View) viewRef.get();
        if (view == null)
            return;
        if (!success) {
            DialogUtils.showAlert(activity, "Error", "No se pudo descargar la imagen.");
            ChatMessageBinder.bindPendingImage(activity, view, message);
            return;
        }
        ChatMessageBinder.bindImageMessage(activity, view, message);
        // Sent images are only shown; received ones are decoded from the inherited filePath and
        // stored through MediaSaver with a fixed title and description.
        if (this.message.received) {
            Bitmap img = BitmapFactory.decodeFile(this.filePath);
            MediaSaver.saveImage(activity.getApplicationContext().getContentResolver(), img,
                    "Foto recibida por Parlora", "Foto recibida por Parlora");
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        showImageResult((Boolean) o);
    }
}
