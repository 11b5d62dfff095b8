/*
 * Opens a stored file in another app with an ACTION_VIEW intent. The URI comes from
 * FileUtils.getFileUriFromPath, and read permission is granted so the receiving app can read it.
 */
package app.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public abstract class FileOpener {

    /**
     * No handler check is made here or in openVideo, so if no app accepts the type, startActivity
     * throws ActivityNotFoundException.
     */
    public static void openImage(Activity activity, String filePath){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = FileUtils.getFileUriFromPath(activity.getApplicationContext(), filePath);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    public static void openFile(Activity activity, String filePath){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = FileUtils.getFileUriFromPath(activity.getApplicationContext(), filePath);
        // The MIME type comes from the file path. The handler list is queried first, so an
        // unmatched type shows an alert instead of throwing.
        String mime = FileUtils.getMimeType(filePath);
        intent.setDataAndType(uri,mime);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(intent, 0);
        if(list.isEmpty()) {
            DialogUtils.showAlert(activity,"Error","No se encontró ninguna aplicación para abrir este archivo");
        } else {
            activity.startActivity(intent);
        }

    }

    public static void openVideo(Activity activity, String filePath) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = FileUtils.getFileUriFromPath(activity.getApplicationContext(), filePath);
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra( "android.intent.extra.screenOrientation" , 1);//ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity.startActivity(intent);
    }

}
