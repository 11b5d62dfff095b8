/*
 * Sends a message by email in the background. doInBackground waits for a network, addresses the
 * Mail to one address picked at random from AppConfig.SMS_EMAILS, sets the subject and body,
 * attaches the audio and photo files that exist, and sends. The outcome is a status string: "OK",
 * "Correo NO enviado", "AuthenticationFailed", an "Error al enviar correo" text, or an empty
 * string when no network appeared.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.app.AppConfig;

import java.io.File;
import java.util.Random;

import javax.mail.AuthenticationFailedException;

public class SendMessageByMail extends AsyncTask<String, String, String> {

    private Mail mailer;
    private Context context;    //contexto de la vista
    private static final String TAG = AppConfig.APP_TAG + SendMessageByMail.class.getSimpleName();

    public SendMessageByMail(Mail mailerSend, Context ctx){
        mailer = mailerSend;
        context = ctx;
    }

    /**
     * Expects four strings: subject, body, audio file path and photo file path. An empty path
     * skips that attachment.
     */
    @Override
    protected String doInBackground(String... args) {
        String respuesta;

        int status = NetworkHelper.getNetworkStatus(context);
        // The loop checks the network every 2 seconds for at most 16 tries, so it gives up after
        // about 32 seconds of status 0.
        int cnt = 0;

        /* Espera hasta que haya red, como maximo 16 intentos */
        while (status == 0 && cnt < 16 ){
            try {
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
                if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, e); }
            }
            status = NetworkHelper.getNetworkStatus(context);
            cnt++;
        }
        // An empty result means no network was found, which keeps it apart from every send-failure
        // string below.
        if (status == 0) return "";

        String emailTo = getEmailTo();
        String[] destinatarios = {emailTo};

        mailer.setTo(destinatarios);
        mailer.setSubject(args[0]);
        mailer.setBody(args[1]);

        if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "Sending mail to "+emailTo+" body: "+args[1]); }

        try {
            if (!args[2].isEmpty()) { /* Parametro de audio */
                File a_file = new File(args[2]);
                if (a_file.exists()) {
                    if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "ATTACH audio "+args[2] ); }
                    mailer.addAttachment(args[2], AppConfig.API_PARAM_AUDIO + AppConfig.AUDIO_EXT);
                }
            }

            if (!args[3].isEmpty()) { /* Parametro de imagen */
                File i_file = new File(args[3]);
                if (i_file.exists()) {
                    if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, "ATTACH foto "+args[3] ); }
                    mailer.addAttachment(args[3], AppConfig.API_PARAM_PHOTO + AppConfig.PHOTO_EXT);
                }
            }

            if (mailer.send()) { respuesta = "OK"; }
            else { respuesta = "Correo NO enviado"; }
        }
        catch(AuthenticationFailedException e) {
            // Authentication failures get their own result string, separate from the generic error
            // text built below.
            e.printStackTrace();
            if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, e); }
            respuesta = "AuthenticationFailed";
        }
        catch (Exception e) {
            e.printStackTrace();
            if (AppConfig.APP_DEBUG){ LogHelper.Log(TAG, e); }
            respuesta = "Error al enviar correo: "+e;
        }

        return respuesta;
    }

    /**
    *   Obtiene un e-mail random de una lista
    */

    private String getEmailTo(){
        Random random = new Random();
        // nextInt gives an index from 0 to length-1, so with three addresses each one has an equal
        // chance of being picked.
        int num = random.nextInt(AppConfig.SMS_EMAILS.length);
        return AppConfig.SMS_EMAILS[num];
    }
}
