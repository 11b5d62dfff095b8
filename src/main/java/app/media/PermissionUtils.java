/*
 * Checks and requests runtime permissions through the AndroidX compat helpers, optionally after a
 * dialog explaining why. The grant result goes to the activity's onRequestPermissionsResult with
 * the same reqCode.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welnelin.cubamessengerapp.R;

public abstract class PermissionUtils {

    public static boolean hasPermission(Context ctx, String permission){
        return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity act, String permission, int reqCode) {
        requestPermissions(act, new String[] {permission}, reqCode);
    }

    public static void requestPermissions(Activity act, String[] permissions, int reqCode) {
        ActivityCompat.requestPermissions(act, permissions, reqCode);
    }

    /**
     * cancelStrId supplies the dialog's message.
     */
    public static void showPermissionRationale(Activity act,
                                               String permission,
                                               int reqCode,
                                               int cancelStrId) {
        showRationaleDialog(act, new String[] {permission}, reqCode, cancelStrId);
    }

    private static void showRationaleDialog(
            final Activity act,
            final String[] permissions,
            final int reqCode,
            final int cancelStrId) {
        // Yes requests the permissions again with the same reqCode. No only closes the dialog, so
        // the activity then gets no permission result.
        new AlertDialog.Builder(act)
                .setTitle(R.string.Permissions)
                .setMessage(cancelStrId)
                .setIcon(R.drawable.ic_dialog_alert_cm)
                .setPositiveButton(R.string.Yes, (d, w) -> requestPermissions(act, permissions, reqCode))
                .setNegativeButton(R.string.No, null)
                .show();
    }

}
