package com.welnelin.cubamessengerapp.helpers;

import com.welnelin.cubamessengerapp.app.AppConfig;

import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * <p/>
 * Mail
 * <p/>
 * SMTP mail of the user's account, sent through AppConfig.DEFAULT_SMTPSERVER and
 * AppConfig.DEFAULT_SMTPPORT with authentication. The body is the first part of the message and
 * the attachments follow it, in the order they were added.
 */

public class Mail
    extends Authenticator {

    private static final String TAG = AppConfig.APP_TAG + Mail.class.getSimpleName();

    private String user;
    private String password;
    private String host;
    private String port;

    private String[] to = {};
    private String subject = "";
    private String body = "";

    private Multipart multipart = new MimeMultipart ();

    public Mail ( String auser, String apassword ) {
        this.user = auser;
        this.password = apassword;
        this.host = AppConfig.DEFAULT_SMTPSERVER;
        this.port = AppConfig.DEFAULT_SMTPPORT;
    }

    public void setTo ( String[] ato ) { this.to = ato; }

    public void setSubject ( String asubject ) { this.subject = asubject; }

    public void setBody ( String abody ) { this.body = abody; }

    /**
     * Attach the file at path, named filename in the mail
     */
    public void addAttachment ( String path, String filename ) throws MessagingException {
        MimeBodyPart attachment = new MimeBodyPart ();
        attachment.setDataHandler ( new DataHandler ( new FileDataSource ( path ) ) );
        attachment.setFileName ( filename );
        multipart.addBodyPart ( attachment );
    }

    /**
     * Send the mail; false when there is no account or no recipient. A refused login throws
     * AuthenticationFailedException.
     */
    public boolean send () throws MessagingException {
        if (user == null || user.isEmpty () || to == null || to.length == 0) { return false; }

        Properties props = new Properties ();
        props.put ( "mail.smtp.host", host );
        props.put ( "mail.smtp.port", port );
        props.put ( "mail.smtp.auth", "true" );
        // 465 is the SSL port; any other port is plain SMTP
        if (port.equals ( "465" )) { props.put ( "mail.smtp.ssl.enable", "true" ); }

        Session session = Session.getInstance ( props, this );

        MimeMessage msg = new MimeMessage ( session );
        msg.setFrom ( new InternetAddress ( user ) );
        InternetAddress[] addressTo = new InternetAddress [to.length];
        for (int i = 0; i < to.length; i++) { addressTo [i] = new InternetAddress ( to [i] ); }
        msg.setRecipients ( MimeMessage.RecipientType.TO, addressTo );
        msg.setSubject ( subject );
        msg.setSentDate ( new Date () );

        MimeBodyPart bodyPart = new MimeBodyPart ();
        bodyPart.setText ( body );
        Multipart content = new MimeMultipart ();
        content.addBodyPart ( bodyPart );
        for (int i = 0; i < multipart.getCount (); i++) { content.addBodyPart ( multipart.getBodyPart ( i ) ); }
        msg.setContent ( content );

        if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "Sending mail through " + host + ":" + port );

        Transport.send ( msg );

        return true;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication () {
        return new PasswordAuthentication ( user, password );
    }
}
