/*
 * Pulls media messages from an IMAP inbox on a background thread and stores them locally.
 * doInBackground waits for a network, logs in and searches the inbox for a subject. For each mail
 * whose sender, body text and attachment name pass its checks, it finds or creates the sender's
 * contact and saves the attachment as an audio or photo file. It then records or updates the
 * message in the messages table and marks the mail deleted. It returns "OK" when at least one
 * attachment passed the checks, and an empty string otherwise, including when no network appeared.
 */
package com.welnelin.cubamessengerapp.helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.db.TableContacts;
import com.welnelin.cubamessengerapp.helpers.db.TableMessages;

import java.io.File;
import java.util.Map;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.search.SubjectTerm;

import app.media.StoragePaths;

/**
 * <p/>
 * MailReader
 * <p/>
 * Read CMAPP messages from Inbox
 */

public class MailReader
    extends AsyncTask<String, String, String> {

    private static final String TAG = AppConfig.APP_TAG + MailReader.class.getSimpleName();

    /**
     * Context for the network checks, the storage directory and both tables.
     */
    private Context context;
    /**
     * Both tables are created lazily on the first accepted attachment and kept for the rest of the
     * run.
     */
    private TableMessages tableMessages;
    private TableContacts tableContacts;

    public MailReader(Context actx) {
        this.context = actx;
    }

    /**
     * Expects four arguments in order: mailbox login, its password, the user's own phone number
     * and the subject to search for.
     */
    @Override
    protected String doInBackground (
        String... ainputParams
    ) {
        int status = NetworkHelper.getNetworkStatus ( context );
        // With 16 attempts of 2 seconds each, the wait lasts about 32 seconds at most before
        // giving up.
        int number_of_times = 0;

        // max number of times we should wait
        int max_number_of_times = 16;

        // Wait for a network connection (status 0 means not connected)
        while (status == 0 && number_of_times < max_number_of_times) {
            try {
                Thread.sleep ( 2000 );
            } catch (Exception e) {
                e.printStackTrace ();
                if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, e );
            }

            status = NetworkHelper.getNetworkStatus ( context );
            number_of_times++;
        }

        // Still offline after the wait, so it returns the empty result without touching the
        // mailbox.
        if (status == 0) { return ""; }

        //--

        String mail = ainputParams [0]; // user number mail
        String password = ainputParams [1]; // hash_password
        String CubaNumberTo = ainputParams[2]; //user's phone number
        String subject = ainputParams[3]; //mail subject

        String result = "";
        // Set once any attachment passes every check, before it is saved, and turned into "OK" at
        // the end.
        boolean newMessages = false;

        // These settings go into the process-wide system properties object, not a private copy.
        Properties props = System.getProperties ();
        String protocol = "imaps";
        // Secure IMAP is the default; a configured port of "143" switches to plain IMAP with SSL
        // off.
        if (AppConfig.DEFAULT_IMAPPORT.equals ( "143" )) {
            protocol = "imap";
            props.put ( "mail.imap.ssl.enable", "false" );
        }
        props.setProperty ( "mail.store.protocol", protocol );
        // Declared outside the try so the finally block can close whichever of them was opened.
        Store mailstore = null;
        Folder folder = null;
        try {
            Session mailsession = Session.getDefaultInstance ( props, null );

            mailstore = mailsession.getStore ( protocol );

            // The port string is parsed here, so a non-numeric value drops into the outer catch
            // and nothing is read.
            mailstore.connect ( AppConfig.DEFAULT_IMAPSERVER, Integer.parseInt ( AppConfig.DEFAULT_IMAPPORT ), mail, password );

            folder = mailstore.getFolder ( "Inbox" );

            int totalmessagecount = folder.getMessageCount ();

            // The folder is opened read-write only when it holds mail, since flags are changed
            // below.
            if (totalmessagecount > 0) {
                folder.open ( Folder.READ_WRITE );

                if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "Get mail messages with subject " + subject );

                SubjectTerm st = new SubjectTerm ( subject );
                // SubjectTerm matches messages whose subject contains the given text, ignoring
                // case.
                Message[] msg = folder.search ( st );

                if (msg.length > 0) {
                    for (int i = 0, n = msg.length; i < n; i++) {
                        // Each message has its own try, so a malformed mail is logged and the loop
                        // moves on to the next.
                        try {
                            Address[] sender = msg [i].getFrom ();
                            String From;
                            // Only the first From address is used. A mail with no sender gets null
                            // and is skipped.
                            if (sender == null) { From = null; } else { From = ((InternetAddress) sender [0]).getAddress (); }

                            if (From != null && !From.isEmpty ()) {
                                // Only multipart mails are considered; the first body part must
                                // hold the text and the second the attachment.
                                if (msg [i].isMimeType ( "multipart/*" )) {
                                    Multipart mp = (Multipart) msg [i].getContent ();

                                    /* Get message text */

                                    // Body part 0
                                    String text = mp.getBodyPart ( 0 ).getContent ().toString ();
                                    // The text must split on double quotes into exactly three
                                    // pieces, with the middle one starting with "+". For example,
                                    // a"+123" id (42) ok yields sender +123 and the trailing
                                    // server-id text.
                                    String[] texto = text.split ( "\"" );

                                    // If the mail is not for me continue ...
                                    if (texto.length == 3 && texto [1].startsWith("+")) {
                                        String CubaNumberFrom = texto [1];
                                        String sMessageServerId = texto [2];
                                        long MessageServerId = 0;

                                        if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "Get message server id from " + sMessageServerId );

                                        // Splits on parentheses: " id (42) ok" gives [" id ",
                                        // "42", " ok"] and id 42. Text ending in ")" loses its
                                        // trailing empty piece, so the id stays 0.
                                        String[] response = sMessageServerId.split("[\\(\\)]");
                                        if (response.length == 3 && StringHelper.isNumeric(response[1])) {
                                            MessageServerId = Long.parseLong(response[1]);
                                        }

                                        // The second part is accepted when it has no disposition
                                        // or an attachment disposition; an inline part is skipped.
                                        String disp = mp.getBodyPart ( 1 ).getDisposition ();
                                        if (disp == null || disp.equalsIgnoreCase ( Part.ATTACHMENT )) {
                                            String FILENAME = mp.getBodyPart ( 1 ).getFileName ();
                                            if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "FILENAME : " + FILENAME );

                                            // The file name must have three dot-separated parts: a
                                            // media type, a check value and an extension.
                                            String[] partes = FILENAME.split ( "\\." );

                                            if (partes.length == 3) {
                                                // The check value must equal the MD5 of these values
                                                // joined in order: the user's number, the sender's
                                                // number, the mailbox login, the sender's address
                                                // and a fixed configured string.
                                                String md5_ST = CubaNumberTo + CubaNumberFrom + mail + From + AppConfig.ATTACHMENT_ST;
                                                String md5_str = StringHelper.MD5 ( md5_ST );

                                                String md5_check = partes [1];

                                                if (md5_check.equals ( md5_str )) {

                                                    if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "MD5 OK, CHECK " + partes [0] + "." + partes [2]);

                                                    // Type and extension must pair up: audio with the
                                                    // audio extension, or photo with the photo
                                                    // extension. Each configured extension is compared
                                                    // without its first character.
                                                    if ((partes [0].equals ( AppConfig.API_PARAM_AUDIO ) && partes [2].equals ( AppConfig.AUDIO_EXT.substring ( 1 ) ))
                                                            || (partes [0].equals ( AppConfig.API_PARAM_PHOTO ) && partes [2].equals ( AppConfig.PHOTO_EXT.substring ( 1 ) ))) {

                                                        // Valid attachment
                                                        newMessages = true;

                                                        long contactID = 0;

                                                        // From number
                                                        if (tableContacts == null) {
                                                            tableContacts = new TableContacts ( context, 0 );
                                                        }

                                                        // Check by original phone code
                                                        String verify_code = StringHelper.getVerificationCode ( CubaNumberFrom, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST );

                                                        // Contacts are matched by a verification code built
                                                        // from the sender's number. A known contact whose
                                                        // stored phone differs gets the new number.
                                                        Map<String, String> row_contact = tableContacts.getContactByPhoneCode ( verify_code );
                                                        // An empty map means no match, and a new contact is
                                                        // inserted with the number as both name and phone.
                                                        if (!row_contact.isEmpty ()) {
                                                            // Already exists the contact
                                                            contactID = Integer.valueOf ( row_contact.get ( "ContactID" ) );
                                                            if (!CubaNumberFrom.equals ( row_contact.get ( "ContactPhone" ) )) {
                                                                // Phone number changed
                                                                tableContacts.UpdatePhone ( contactID, CubaNumberFrom );

                                                                // A contact whose name was still its old number is
                                                                // renamed to the new one, so it keeps showing the
                                                                // current number.
                                                                if (row_contact.get ( "ContactName" ).equals ( row_contact.get ( "ContactPhone" ) )) {
                                                                    // Change Name by Phone if needed
                                                                    tableContacts.UpdateName ( contactID, CubaNumberFrom );
                                                                }
                                                            }
                                                        } else {
                                                            // Insert contact
                                                            contactID = tableContacts.Insert ( CubaNumberFrom, CubaNumberFrom );
                                                        }

                                                        // The local file is named from the contact id and
                                                        // the current time in milliseconds, under the audio
                                                        // or photo directory, which is created if missing.
                                                        if (partes [0].equals ( AppConfig.API_PARAM_AUDIO ) && partes [2].equals ( AppConfig.AUDIO_EXT.substring ( 1 ) )) {
                                                            if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "IS AUDIO" );

                                                            // Message is audio type, create local file's path and dir
                                                            FILENAME = StoragePaths.getStorageDir ( context ) + AppConfig.AUDIO_PATH + contactID + "_" + System.currentTimeMillis () + AppConfig.AUDIO_EXT;

                                                            File NewDir = new File ( StoragePaths.getStorageDir ( context ) + AppConfig.AUDIO_PATH );
                                                            if (!NewDir.exists ()) {
                                                                NewDir.mkdirs ();
                                                            }
                                                        } else {
                                                            if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, "IS PHOTO" );

                                                            // Message is photo type, create local file's path and dir
                                                            FILENAME = StoragePaths.getStorageDir ( context ) + AppConfig.PHOTO_PATH + contactID + "_" + System.currentTimeMillis () + AppConfig.PHOTO_EXT;

                                                            File NewDir = new File ( StoragePaths.getStorageDir ( context ) + AppConfig.PHOTO_PATH );
                                                            if (!NewDir.exists ()) {
                                                                NewDir.mkdirs ();
                                                            }
                                                        }

                                                        // Save attached file
                                                        try {
                                                            // Saving comes before the table write. A failed save
                                                            // therefore leaves no message row, and the mail is
                                                            // not flagged deleted.
                                                            File f = new File ( FILENAME );

                                                            ((MimeBodyPart) mp.getBodyPart ( 1 )).saveFile ( f );

                                                            if (tableMessages == null) {
                                                                tableMessages = new TableMessages ( context, 0 );
                                                            }

                                                            if (partes [0].equals ( AppConfig.API_PARAM_AUDIO )) {
                                                                // When the body carried a server id that is already
                                                                // stored, the existing row gets the file path.
                                                                // Otherwise a new received message is inserted with
                                                                // that id, which may be 0.
                                                                if (MessageServerId > 0 && tableMessages.existMessage(MessageServerId)) {
                                                                    tableMessages.updateMessageAudio(MessageServerId, FILENAME);
                                                                } else {
                                                                    // Insert as audio type measasge and file received
                                                                    tableMessages.InsertAudioReceived (contactID, CubaNumberFrom, FILENAME, MessageServerId);
                                                                }
                                                            } else {
                                                                if (MessageServerId > 0 && tableMessages.existMessage(MessageServerId)) {
                                                                    tableMessages.updateMessagePhoto(MessageServerId, FILENAME);
                                                                } else {
                                                                    // Insert as photo type measasge and file received
                                                                    tableMessages.InsertPhotoReceived (contactID, CubaNumberFrom, FILENAME, MessageServerId);
                                                                }
                                                            }

                                                            // Delete viewed emails
                                                            msg [i].setFlag ( Flags.Flag.DELETED, true );

                                                        } catch (Exception ex) {
                                                            ex.printStackTrace ();

                                                            if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, ex );
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Every mail that reaches this point is marked unread again, including
                            // rejected ones; accepted ones were also flagged deleted above.
                            msg [i].setFlag ( Flags.Flag.SEEN, false );
                        } catch (Exception ex) {
                            ex.printStackTrace ();

                            if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, ex );
                        }
                    }
                }
            }

        } catch (Exception ex) {

            // A failure to connect, open or search ends the run with whatever was found so far.
            ex.printStackTrace ();

            if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, ex );
        } finally {
            try {
                if (folder != null && folder.isOpen ()) {
                    // Closing with expunge set to true permanently removes the mails flagged
                    // deleted in this run.
                    folder.close ( true );
                }
                // The store is closed after the folder, and only if still connected. Close errors
                // are logged and ignored.
                if (mailstore != null && mailstore.isConnected ()) {
                    mailstore.close ();
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                if (AppConfig.APP_DEBUG) LogHelper.Log ( TAG, ex );
            }
        }

        if (newMessages) {
            result = "OK";
        }

        return result;
    }
}
