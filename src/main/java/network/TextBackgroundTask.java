/*
 * Uses a downloaded image as a TextView's background. On a successful result, applyResult builds a
 * Drawable from the inherited filePath, clears the view's text and sets the drawable as its
 * background.
 */
package network;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;

import app.media.AppLogger;

public class TextBackgroundTask extends DownloadTask {
    private final static String TAG = "CMAPP_" + TextBackgroundTask.class.getSimpleName();
    private final WeakReference viewRef;

    public TextBackgroundTask(TextView view) {
        viewRef = new WeakReference(view);
    }

    protected void applyResult(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        if (!success)
            return;
        // The view is weakly held; if it was collected, or the download failed, the view is left
        // unchanged.
        TextView view = (TextView) viewRef.get();
        if (view == null)
            return;
        File file = new File(filePath);
        Drawable background = Drawable.createFromPath(file.getAbsolutePath());
        view.setText("");
        view.setBackgroundDrawable(background);
    }

    @Override
    protected void onPostExecute(Object o) {
        applyResult((Boolean) o);
    }
}
