/*
 * Finishes a chat file download on the UI thread by treating the file ChatMediaTask saved at
 * mediaPath as a zip archive. The archive is unzipped, and the extracted file is moved back to
 * mediaPath under its own extension. The new path is stored through the activity's
 * messageRepository. The row is rebound as an image, which is also saved to the gallery, for .jpg
 * or .jpeg files, and as a file otherwise. Each failure shows an alert with its own code and
 * rebinds the pending-file view.
 */
package network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import app.media.AppLogger;
import app.media.ChatMessageBinder;
import app.media.DialogUtils;
import app.media.FileUtils;
import app.media.MediaSaver;
import app.media.StoragePaths;
import app.media.ZipUtils;
import app.model.Message;
import com.welnelin.cubamessengerapp.activities.ChatActivity;
import config.AppConfig;

import java.io.File;
import java.io.IOException;

public class ChatFileDownloadTask extends ChatMediaTask {
    private final static String TAG = "CMAPP_" + ChatFileDownloadTask.class.getSimpleName();

    public ChatFileDownloadTask(ChatActivity myActivity, View view, Message item) {
        super(myActivity, view, item);

    }

    protected void showFileResult(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        ChatActivity activity = (ChatActivity) activityRef.get();
        if (activity == null)
            return;
        View view = (View) viewRef.get();
        if (view == null)
            return;
        if (success) {
            String fileName = null;
            try {
                // Fx1 is used when unzip throws; the archive is kept and the row goes back to
                // pending.
                File file = new File(this.message.mediaPath);
                fileName = ZipUtils.unzip(file);
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
                DialogUtils.showAlert(activity, "Error", "No se pudo descargar el archivo. [Error Fx1]");
                ChatMessageBinder.bindPendingFile(activity, view, message);
                return;
            }
            // The archive is deleted as soon as unzip returns, before the name is checked, so it
            // is gone even when the name is rejected below.
            FileUtils.deleteFilePath(this.message.mediaPath);
            // The returned name is taken as relative to the storage FILE_FOLDER; a null name, or
            // one that resolves outside that folder, leads to Fx2.
            if (fileName != null && !isInsideFolder(
                    StoragePaths.getStorageDir(activity.getApplicationContext()) + AppConfig.FILE_FOLDER, fileName)) {
                fileName = null;
            }
            if (fileName != null) {
                String tmpFile = FileUtils.getFileExtension(fileName);
                // mediaPath takes the extracted file's extension, then the extracted file is
                // renamed onto that path.
                this.message.mediaPath = FileUtils.replaceExtension(this.message.mediaPath, tmpFile);


                FileUtils.renameFile(StoragePaths.getStorageDir(activity.getApplicationContext()) + AppConfig.FILE_FOLDER + fileName,
                        this.message.mediaPath);
                activity.messageRepository.updateMediaPath(message.serverId,
                        this.message.mediaPath,
                        Message.MessageType.FILE);

                tmpFile = FileUtils.getFileExtension(this.message.mediaPath);

                // The comparison is case-sensitive, so "photo.JPG" is bound as a plain file and
                // not saved to the gallery.
                if (tmpFile.equals(".jpg") || tmpFile.equals(".jpeg")) {
                    ChatMessageBinder.bindImageMessage(activity, view, message);

                    Bitmap img = BitmapFactory.decodeFile(this.message.mediaPath);

                    MediaSaver.saveImage(activity.getContentResolver(), img, "Foto recibida por Parlora",
                            "Foto recibida por Parlora");

                } else {
                    ChatMessageBinder.bindFileMessage(activity, view, message);
                }
            } else {
                DialogUtils.showAlert(activity, "Error", "No se pudo descargar el archivo. [Error Fx2]");
                ChatMessageBinder.bindPendingFile(activity, view, message);
            }
        } else {
            DialogUtils.showAlert(activity, "Error", "No se pudo descargar el archivo. [Error Fx3]");
            ChatMessageBinder.bindPendingFile(activity, view, message);
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test, and the separator
     * after base keeps sibling folders from matching. With folder "/s/files/", the name "a.txt"
     * passes, "../a.txt" resolves to "/s/a.txt" and fails, and an empty name fails. An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(String folder, String name) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(folder + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        showFileResult((Boolean) o);
    }
}
