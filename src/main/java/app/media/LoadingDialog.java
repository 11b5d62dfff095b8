/*
 * Non-cancelable progress dialog whose show and dismiss calls log exceptions instead of throwing
 * them.
 */
package app.media;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog extends ProgressDialog {

    private static final String LOG_TAG = "CMAPP_" + LoadingDialog.class.getSimpleName();

    public LoadingDialog( Context context) {
        super( context);

        setCancelable( false);
    }

    public void dismissSafely(){
        try{
            if ( isShowing())
              dismiss();
        }catch (Exception e){

            AppLogger.logException( LOG_TAG, e);

        }
    }

    /**
     * When the dialog is already showing, the new message is ignored.
     */
    public void showWithMessage( String message){
        try{
        if ( !isShowing()){
            setMessage( message);
            show();
        }

        }catch (Exception e){
            AppLogger.logException( LOG_TAG, e);
        }
    }
}
