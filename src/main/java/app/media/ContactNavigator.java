/*
 * Helpers for contact screens. They open the contact form that matches the profile, build request
 * parameter maps and open a mail composer. connectSinchCall starts the calling client with a
 * stored user name, or asks the server for one through ApiRequestTask, which hands the reply to
 * the callback.
 */
package app.media;

import android.app.Activity;
import android.content.Intent;

import com.welnelin.cubamessengerapp.SinchService;
import com.welnelin.cubamessengerapp.activities.ContactFormInCubaActivity;
import com.welnelin.cubamessengerapp.activities.ContactFormOutCubaActivity;
import com.welnelin.cubamessengerapp.activities.ServiceBoundActivity;
import app.contacts.ConfigDao;
import app.model.CardProfile;
import app.model.Contact;
import config.AppConfig;
import network.ApiRequestTask;

import java.util.HashMap;

public abstract class ContactNavigator {

    public static void openContactForm( CardProfile cardProfile, Contact contact, Activity activity, int requestCode) {

        // inCuba selects the in-Cuba form. Otherwise the outside form opens.
        Class contactFormClass = cardProfile.inCuba
                ? ContactFormInCubaActivity.class : ContactFormOutCubaActivity.class;

        Intent intent = new Intent(activity, contactFormClass);
        intent.putExtra("contact", contact);

        // The form's result comes back to the activity's onActivityResult with this requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * FN_KEY gets the number. The email and password keys get email and authToken, the same
     * fields saveLogin stores under UserEmail and AuthToken.
     */
    public static HashMap buildContactParams(String number, CardProfile cardProfile) {

        HashMap params = new HashMap();

        params.put( AppConfig.FN_KEY, number);
        params.put( AppConfig.KEY_USER_EMAIL, cardProfile.email);
        params.put( AppConfig.KEY_PASSWORD, cardProfile.authToken);

        return params;
    }

    /**
     * Carries only the auth token under KEY_AUTH_TOKEN. connectSinchCall sends it when no user
     * name is stored.
     */
    public static HashMap buildSingleParam(String authToken) {

        HashMap params = new HashMap();

        params.put( AppConfig.KEY_AUTH_TOKEN, authToken);

        return params;
    }

    public static void connectSinchCall( ServiceBoundActivity activity,
                                         ConfigDao configDao,
                                         CardProfile cardProfile,
                                         JsonCallback callback) {

        String sinchUserName =
                configDao.getString("sinchUser");

        // Null and empty are treated alike, and both lead to the server request.
        if (sinchUserName != null && !sinchUserName.isEmpty()) {

            SinchService.LocalBinder sinchServiceBinder =
                    activity.getSinchServiceBinder();

            // A null binder means the service is not bound, and then nothing happens.
            if (sinchServiceBinder != null) {

                // A running client is stopped first, so it restarts with the current name and
                // international number.
                if (sinchServiceBinder.isClientStarted())
                    sinchServiceBinder.stopClient();

                sinchServiceBinder.startClient(sinchUserName, cardProfile.getInternationalNumber());
            }

        } else if (ApiClient.isNetworkAvailable(activity.getApplicationContext())) {

            HashMap params = buildSingleParam(cardProfile.authToken);

            ApiRequestTask apiRequestTask =
                    new ApiRequestTask( AppConfig.CALL_GET_SINCH_ID_PATH, params, callback);

            apiRequestTask.runAsync();
        }
    }

    public static void sendEmail( Activity activity, String subject) {
        Intent i = new Intent(Intent.ACTION_SEND);

        // The MIME type is the literal "plain/text".
        i.setType("plain/text");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConfig.SUPPORT_EMAIL});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);

        // When no app handles ACTION_SEND, startActivity throws, and the dialog shows the support
        // address instead.
        try {

            activity.startActivity(i);

        } catch (Exception e) {

            DialogUtils.showInfo( activity, "Error", "No se encontró ninguna aplicación de correo, "
                    + "escribenos directamente a " + AppConfig.SUPPORT_EMAIL);
        }
    }
}
