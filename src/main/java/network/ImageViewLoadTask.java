/*
 * Shows a downloaded image in an ImageView. onPostExecute passes the Boolean to showImage, which
 * on success builds a Drawable from the inherited filePath and sets it on the view.
 */
package network;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import app.media.AppLogger;

public class ImageViewLoadTask extends DownloadTask {
    private final static String TAG = "CMAPP_" + ImageViewLoadTask.class.getSimpleName();
    private final WeakReference viewRef;

    public ImageViewLoadTask(ImageView view) {
        viewRef = new WeakReference(view);
    }

    protected void showImage(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        if (!success)
            return;
        // The view is weakly held; if it was collected, nothing is shown.
        ImageView view = (ImageView) viewRef.get();
        if (view == null)
            return;
        File file = new File(this.filePath);
        Drawable background = Drawable.createFromPath(file.getAbsolutePath());
        view.setImageDrawable(background);
    }

    @Override
    protected void onPostExecute(Object o) {
        showImage((Boolean) o);
    }
}
