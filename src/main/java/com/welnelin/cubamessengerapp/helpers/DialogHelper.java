/*
 * Shows user messages. ShowMessage builds an alert with a title, text, icon and OK button, and
 * ShowAlert and ShowSuccess pass it the platform alert or info icon. ShowCenterToast shows a long
 * toast centred on screen; its int form first resolves a string resource.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 *
 * DialogHelper
 *
 * Display message dialogs
 *
 */

public class DialogHelper {

    /**
     * Show a message dialog
     */
    public static void ShowMessage (
        Context context,
        String title,
        String text,
        int icon
    )
    {
        // A null listener on the OK button means pressing it only dismisses the dialog.
        new AlertDialog.Builder ( context )
            .setTitle ( title )
            .setMessage ( text )
            .setPositiveButton ( "OK", null )
            .setIcon ( icon )
            .show ();
    }

    public static void ShowAlert ( Context context, String title, String text ) {
        ShowMessage ( context, title, text, android.R.drawable.ic_dialog_alert );
    }

    public static void ShowSuccess ( Context context, String title, String text ) {
        ShowMessage ( context, title, text, android.R.drawable.ic_dialog_info );
    }

    public static void ShowCenterToast ( Context context, int sMessage ) {
        ShowCenterToast ( context, context.getResources ().getString ( sMessage ) );
    }

    public static void ShowCenterToast ( Context context, String sMessage ) {
        Toast toast = Toast.makeText ( context, sMessage, Toast.LENGTH_LONG );
        toast.setGravity ( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0 );
        toast.show ();
    }
}
