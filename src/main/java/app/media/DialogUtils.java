/*
 * Shows short messages on screen as centered long toasts, snackbars and alert dialogs. Most alert
 * variants pass a title, message, icon and button into showDialog, which builds the AlertDialog
 * and logs any exception instead of rethrowing it. showFirstRunDialog shows a layout-based dialog
 * once per preference key, and it records the key in SharedPreferences before it shows anything.
 * showHtmlDialog can turn a trailing "Label: target" sentence into a button that opens that
 * target, and it renders the text before the first colon in bold.
 */
package app.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.welnelin.cubamessengerapp.R;
import com.google.android.material.snackbar.Snackbar;

import config.AppConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DialogUtils {

    private static final String TAG = "CMAPP_" + DialogUtils.class.getSimpleName();

    /**
     * resId must name a string resource, because it is resolved through the context's resources
     * before being shown as by showToast.
     */
    public static void showToastResource(Context context, int resId) {
        showToast(context, context.getResources().getString(resId));
    }

    public static void showToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        // Places the toast in the middle of the screen with no offset, not at the default
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Calling dismiss only while the dialog is showing makes this call do nothing when the dialog
     * is already closed.
     */
    public static void dismissIfShowing(ProgressDialog progressDialog) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static void showAlertResources(Context context, int titleId, int messageId) {
        // Both strings are resolved from resources and shown with the same alert icon that
        // showAlert uses.
        showAlertWithIcon(context, context.getResources().getString(titleId), context.getResources().getString(messageId), R.drawable.ic_dialog_alert_cm);
    }

    public static void showAlert(Context context, String title, String message) {
        showAlertWithIcon(context, title, message, R.drawable.ic_dialog_alert_cm);
    }

    /**
     * Shows a one-time dialog keyed by releasePrefName in the private preferences file
     * AppConfig.DATA_FILE_NAME. Once the key is true, later calls do nothing, even when the
     * earlier call found no layout or failed to show.
     */
    public static void showFirstRunDialog(Activity activity, String releasePrefName) {

        final Context applicationContext = activity.getApplicationContext();
        final SharedPreferences pref = applicationContext.getSharedPreferences(AppConfig.DATA_FILE_NAME,
                Context.MODE_PRIVATE);

        boolean runned = pref.getBoolean(releasePrefName, false);

        if (!runned) {

            // The flag is saved before the dialog is built, so a failure during inflation or
            // showing still counts as shown.
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(releasePrefName, true);
            editor.apply();

            // "11.13" becomes "1113" and is passed to String.format with releasePrefName as the
            // pattern. A key holding a %s placeholder therefore names a versioned layout, and a
            // key without one is used unchanged as the layout name.
            String version = "11.13".replace(".","");
            int resId = applicationContext.getResources().getIdentifier(String.format(releasePrefName, version),
                    "layout", applicationContext.getPackageName());

            try {
                // getIdentifier returns 0 when the package has no layout of that name, and then no
                // dialog appears.
                if (resId > 0) {

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    // The OK button has no action of its own; pressing it only closes the dialog.
                    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    });

                    alertDialog.setView(activity.getLayoutInflater().inflate(resId, null));
                    Dialog dialog = alertDialog.create();
                    Window window = dialog.getWindow();
                    if (window != null) {
                        // requestFeature must run before the dialog's content is installed, which
                        // is why it sits between create() and show().
                        window.requestFeature(Window.FEATURE_NO_TITLE);
                    }
                    dialog.show();
                }

            } catch (Exception e) {
                AppLogger.logException(TAG, e);
            }
        }
    }

    public static void showAlertWithIcon(Context context, String title, String message, int iconId) {
        // The "OK" button gets no listener, so pressing it only closes the dialog, and the dialog
        // can also be cancelled.
        showDialog(context, title, message, iconId, "OK", null, true);
    }

    public static void showDialog(Context context, String title, String message, int iconId, String btnText, DialogInterface.OnClickListener btnListener, boolean cancelable) {

        // Any exception from building or showing the dialog is logged and swallowed, so callers
        // get no signal that nothing appeared.
        try {

            new AlertDialog.Builder(context)
                    .setTitle(title).setMessage(message)
                    .setCancelable(cancelable)
                    .setPositiveButton(btnText, btnListener)
                    .setIcon(iconId)
                    .show();

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public static void showInfoDialog(Context context, String message, DialogInterface.OnClickListener btnListener) {
        // The dialog is not cancellable: the user must press Continue, which runs btnListener.
        showDialog(context, context.getResources().getString(R.string.Information), message,
                R.drawable.ic_dialog_alert_cm, context.getResources().getString(R.string.Continue), btnListener, false);
    }

    public static void showHtmlDialog(Context context, String message) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Matches a final sentence of the form ". Label: target." at the very end of message.
            // Group 1 is the label, which cannot contain ". ", and group 2 is everything up to the
            // final period. For "Text. Open: a|b." group 1 is "Open" and group 2 is "a|b".
            Pattern pattern = Pattern.compile("\\. ((?:(?!\\. ).)*?): (.*?)\\.$");
            Matcher regexMatcher = pattern.matcher(message);

            if (regexMatcher.find()) {

                // Replacing the whole match with "." removes the label sentence but keeps the
                // period that ended the previous one, turning the example into "Text.".
                message = message.replace(regexMatcher.group(0), ".");

                // Group 2 may hold two targets separated by "|". The second is tried only when
                // starting an activity for the first throws.
                String[] urlParams = regexMatcher.group(2).split("\\|");

                // An empty first target leaves the dialog without the extra button.
                if (!urlParams[0].trim().isEmpty()) {

                    builder.setNegativeButton(regexMatcher.group(1), (dialog, id) -> {
                        // Preparar abrir enlace
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlParams[0].trim()));
                            context.startActivity(intent);
                        } catch (Exception e) {
                            AppLogger.logException(TAG, e);
                            if (urlParams.length > 1 && !urlParams[1].trim().isEmpty()) {
                                try {
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlParams[1].trim())));
                                } catch (Exception e2) {
                                    AppLogger.logException(TAG, e2);
                                }
                            }
                        }
                    });
                }
            }

            builder.setTitle(context.getResources().getString(R.string.app_name))
                    .setPositiveButton("OK", null)
                    .setIcon(R.drawable.ic_dialog_info_cm);

            if (message.contains(":")) {
                // The limit of 2 splits only at the first colon. The text before it becomes a bold
                // heading, and everything after it, further colons included, becomes the body,
                // which is also parsed as HTML.
                String[] parts = message.split(":",2);
                builder.setMessage(Html.fromHtml("<b>" + parts[0].trim() + "</b><br />" + parts[1].trim(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                builder.setMessage(message);
            }

            builder.show();

        } catch (Exception e) {
            AppLogger.logException(TAG, e);
        }
    }

    public static void showSnackbar(View view, String msg) {
        // The view is used by Snackbar to find a parent layout to attach the bar to.
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
    }

    public static void showInfo(Context context, String title, String message) {
        // Same as showAlert, but with the info icon instead of the alert icon.
        showAlertWithIcon(context, title, message, R.drawable.ic_dialog_info_cm);
    }

}
