/*
 * Fetches a message's fileUrl into its mediaPath and unzips it, without any view. The extracted
 * file is moved back to mediaPath under its own extension, and the path is recorded through
 * MessageDao before the download broadcast is sent. filePath2 is the storage root under which
 * FILE_FOLDER holds the extracted file. onPostExecute calls sendBroadcastResult directly, so a
 * false result does nothing and a true one ends in the broadcast.
 */
package network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.contacts.MessageDao;
import app.media.AppLogger;
import app.media.FileUtils;
import app.media.MediaSaver;
import app.media.ZipUtils;
import app.model.Message;
import config.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class FileDownloadTask extends BroadcastDownloadTask {
    private final static String TAG = "CMAPP_" + FileDownloadTask.class.getSimpleName();
    private final MessageDao messenger;
    private final String filePath2;

    public FileDownloadTask(Context context, MessageDao messenger, Message message, String path) {
        super(context, message);
        this.messenger = messenger;
        this.filePath2 = path;
    }

    @Override
    protected Boolean download(String... strings) {
        // Caller arguments are ignored; the download always gets the message's fileUrl followed by
        // its mediaPath.
        String[] paths = new String[2];
        paths[0] = message.fileUrl;
        paths[1] = message.mediaPath;
        return super.download(paths);
    }

    @Override
    protected void sendBroadcastResult(Boolean success) {
        AppLogger.log(TAG, "onPostExecute, success: " + success);
        if (success) {
            String fileName = null;
            try {
                File file = new File(message.mediaPath);
                fileName = ZipUtils.unzip(file);
                // A name that resolves outside filePath2 + FILE_FOLDER is dropped, the same as an
                // unzip error, which is only logged.
                if (fileName != null && !isInsideFolder(filePath2 + AppConfig.FILE_FOLDER, fileName)) {
                    fileName = null;
                }
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
            // The archive is deleted even when extraction failed or the name was dropped.
            FileUtils.deleteFilePath(message.mediaPath);
            if (fileName != null) {
                String tmpFile = FileUtils.getFileExtension(fileName);
                message.mediaPath = FileUtils.replaceExtension(message.mediaPath, tmpFile);
                FileUtils.renameFile( filePath2 + AppConfig.FILE_FOLDER  + fileName, message.mediaPath);
                messenger.updateMediaPath(
                        message.serverId,
                        message.mediaPath,
                        Message.MessageType.FILE);

                Context context = (Context) contextRef.get();
                if (context != null) {
                    tmpFile = FileUtils.getFileExtension(message.mediaPath);

                    // Only .jpg and .jpeg files, matched case-sensitively, are saved to the
                    // gallery, and only while the context is still reachable.
                    if (tmpFile.equals(".jpg") || tmpFile.equals(".jpeg")) {

                        Bitmap img = BitmapFactory.decodeFile(message.mediaPath);

                        MediaSaver.saveImage(context.getContentResolver(), img, "Foto recibida por Parlora",
                        "Foto recibida por Parlora");

                    }
                }
            }
            // Reached on every success, so the broadcast is sent even when no file was extracted.
            super.sendBroadcastResult(true);
        }
    }

    /**
     * Uses canonical paths and a separator after the base, so ".." escapes and sibling folders
     * fail; an IOException counts as outside.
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
    protected Object doInBackground(Object[] objects) {
        return download(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        sendBroadcastResult((Boolean) o);
    }
}
