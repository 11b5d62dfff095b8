package network;

import android.view.View;

import app.model.Message;
import com.welnelin.cubamessengerapp.activities.ChatActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Base class for downloads bound to a chat row. It holds the activity and view weakly, so
 * subclasses must check both for null before touching the UI.
 */
public abstract class ChatMediaTask extends DownloadTask {
    private final static String TAG = "CMAPP_" + ChatMediaTask.class.getSimpleName();
    WeakReference activityRef;
    WeakReference viewRef;
    protected Message message;

    ChatMediaTask(ChatActivity myActivity, View view, Message item) {
        activityRef = new WeakReference(myActivity);
        viewRef = new WeakReference(view);
        message = item;
    }

    /**
     * The caller's arguments are ignored. The message's fileUrl and mediaPath are always used.
     */
    @Override
    protected Boolean download(String... strings) {
        String[] paths = new String[2];
        paths[0] = message.fileUrl;
        paths[1] = message.mediaPath;
        return super.download(paths);
    }

    /**
     * The arguments are copied into a String[], since a raw AsyncTask gets an Object[] when the
     * caller passes loose Strings or nothing.
     */
    @Override
    protected Object doInBackground(Object[] objects) {
        return download(Arrays.copyOf(objects, objects.length, String[].class));
    }
}
