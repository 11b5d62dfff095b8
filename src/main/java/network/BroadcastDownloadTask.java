/*
 * Downloads message media in the background and, on success, announces it with an ordered
 * broadcast carrying the contact and message ids. doInBackground hands its arguments to download,
 * and onPostExecute broadcasts only on a TRUE result. The subclasses shown override
 * sendBroadcastResult to process the file first, then call this version to send the intent.
 */
package network;

import android.content.Context;
import android.content.Intent;

import app.media.AppLogger;
import app.model.Message;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class BroadcastDownloadTask extends DownloadTask {
    private final static String TAG = "CMAPP_" + BroadcastDownloadTask.class.getSimpleName();
    protected Message message;
    /**
     * Weak, so a pending download does not keep the context alive; subclasses read it too.
     */
    WeakReference contextRef;

    public BroadcastDownloadTask(Context context, Message item) {
        contextRef = new WeakReference(context);
        message = item;
    }

    protected void sendBroadcastResult(Boolean success) {
        AppLogger.log(TAG, "onPostExecute Send intentBroadcast");
        Context context = (Context) contextRef.get();
        if (context == null)
            return;
        Intent intent = new Intent("com.welnelin.cubamessengerapp.Broadcast");
        intent.putExtra("action", "downloadedMessage");
        intent.putExtra("contactId", message.contact.id);
        intent.putExtra("messageId", message.id);
        // Restricting the intent to this app's package keeps receivers in other apps from getting
        // it.
        intent.setPackage(context.getPackageName());
        context.sendOrderedBroadcast(intent, null);
    }

    /**
     * The arguments are copied into a String[], since a raw AsyncTask gets an Object[] when the
     * caller passes loose Strings.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return download(Arrays.copyOf(objects, objects.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        // A null or FALSE result sends nothing.
        if (Boolean.TRUE.equals(o))
            sendBroadcastResult((Boolean) o);
    }
}
