/*
 * Forwards a received broadcast as a new ordered broadcast to a fixed NoticeReceiver class in this
 * app's package, but only when the incoming result code is RESULT_OK.
 */
package notify;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class NoticeForwarder extends BroadcastReceiver {

    private static final String TAG = "CMAPP_" + NoticeForwarder.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultCode reflects the ordered broadcast so far, so a non-OK code set by an earlier
        // receiver stops the forward.
        if (this.getResultCode() == Activity.RESULT_OK) {
            intent.setComponent(new ComponentName(context.getPackageName(), "com.welnelin.cubamessengerapp.NoticeReceiver"));
            context.sendOrderedBroadcast(intent, null);
        }

    }

}
