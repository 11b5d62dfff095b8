/*
 * Downloads a photo message into its mediaPath. On success, a received photo is saved to the
 * device gallery and the download broadcast is then sent. onPostExecute calls sendBroadcastResult
 * directly instead of the parent's TRUE check, so the override handles failure itself.
 */
package network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.media.AppLogger;
import app.media.MediaSaver;
import app.model.Message;

import java.util.Arrays;

public class PhotoSaveTask extends BroadcastDownloadTask {
    private final static String TAG = "CMAPP_" + PhotoSaveTask.class.getSimpleName();

    public PhotoSaveTask(Context context, Message message) {
        super(context, message);
    }

    @Override
    protected Boolean download(String... strings) {
        // Caller arguments are ignored in favour of the message's own fileUrl and mediaPath.
        String[] paths = new String[2];
        paths[0] = message.fileUrl;
        paths[1] = message.mediaPath;
        return super.download(paths);
    }

    @Override
    protected void sendBroadcastResult(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        if (!success)
            return;
        // A failed download, a sent photo or a collected context ends here without saving and
        // without any broadcast.
        if (!this.message.received)
            return;

        Context context = (Context) contextRef.get();
        if (context == null)
            return;
        Bitmap bitmap = BitmapFactory.decodeFile(this.filePath);
        MediaSaver.saveImage(context.getContentResolver(), bitmap, "Foto recibida por Parlora",
                "Foto recibida por Parlora");
        super.sendBroadcastResult(true);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return download(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        sendBroadcastResult((Boolean) o);
    }
}
