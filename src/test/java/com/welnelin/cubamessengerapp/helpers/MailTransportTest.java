package com.welnelin.cubamessengerapp.helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.icegreen.greenmail.util.GreenMail;
import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.db.TableContacts;
import com.welnelin.cubamessengerapp.helpers.db.TableMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import stubs.server.ApiServer;

/** The mail transport: SendMessageByMail over SMTP to a relay address, MailReader over IMAP. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailTransportTest {

    private static final String MAIL = "5355512345@nauta.cu";
    private static final String PASSWORD = "clave-nauta";
    private static final String RELAY = "relay07@mail.example";
    /**
     * Starts with the AMR file header "#!AMR\n" and ends with three arbitrary bytes; the tests
     * compare it byte for byte after each round trip.
     */
    private static final byte[] AUDIO = {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3};

    private ApiServer server;
    private GreenMail mail;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startOldApi();
        mail = Loopback.startMail();
        // The login is the full address, the same one the app's Mail object is given.
        mail.setUser(MAIL, MAIL, PASSWORD);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        mail.stop();
        server.stop();
    }

    @Test
    public void sentMailArrivesWithItsAttachmentAndReceivedMailBecomesAMessage() throws Exception {
        // The file is named nota.3gp here, but the sent attachment must be named audio.3gp
        // (checked below).
        File audio = new File(app.getFilesDir(), "nota.3gp");
        Files.write(audio.toPath(), AUDIO);

        // The arguments are the subject, the text line, the attachment path and an empty string;
        // get waits at most 20 seconds for the result string.
        String result = new SendMessageByMail(new Mail(MAIL, PASSWORD), app)
                .execute(AppConfig.SMS_NEW_AUDIO_MAILSUBJECT, "\"+5355500001\"", audio.getPath(), "")
                .get(20, TimeUnit.SECONDS);

        assertEquals("OK", result);
        MimeMessage sent = mail.getReceivedMessages()[0];
        // Only membership is checked, so any of the relay addresses in AppConfig.SMS_EMAILS
        // passes.
        assertTrue(Arrays.asList(AppConfig.SMS_EMAILS).contains(sent.getAllRecipients()[0].toString()));
        assertEquals(MAIL, ((InternetAddress) sent.getFrom()[0]).getAddress());
        Multipart parts = (Multipart) sent.getContent();
        // Part 0 carries the quoted destination number exactly as it was passed to execute.
        assertEquals("\"+5355500001\"", parts.getBodyPart(0).getContent().toString());
        assertEquals("audio.3gp", parts.getBodyPart(1).getFileName());
        assertArrayEquals(AUDIO, bytes(parts.getBodyPart(1)));

        // A relay's mail to this user: the sender's number and the message's server id in its text
        // line, the attachment named with the check the relay computes
        deliver("audio." + StringHelper.MD5("+5355512345" + "+5355500001" + MAIL + RELAY + AppConfig.ATTACHMENT_ST) + ".3gp");

        // "OK" comes back only after the mail was turned into a stored message.
        assertEquals("OK", read());
        List<Map<String, String>> chats = new TableMessages(app, 0).listChats();
        assertEquals(1, chats.size());
        assertEquals("+5355500001", chats.get(0).get("MessageContactNumber"));
        // 42 is the server id in the parentheses of the default text line.
        assertTrue(new TableMessages(app, 0).existMessage(42));
        // MessageAudio holds the path of the saved attachment, whose bytes must equal the
        // delivered AUDIO.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(chats.get(0).get("MessageAudio")).toPath()));
        // Zero mails left for nauta.cu means the processed relay mail was removed from the user's
        // mailbox.
        assertEquals(0, mail.getReceivedMessagesForDomain("nauta.cu").length);
    }

    @Test
    public void refusedLoginIsReportedAndNothingIsSent() throws Exception {
        // The password differs from the one the mailbox was registered with, and no file is
        // attached.
        String result = new SendMessageByMail(new Mail(MAIL, "otra-clave"), app)
                .execute(AppConfig.SMS_NEW_AUDIO_MAILSUBJECT, "\"+5355500001\"", "", "")
                .get(20, TimeUnit.SECONDS);

        assertEquals("AuthenticationFailed", result);
        assertEquals(0, mail.getReceivedMessages().length);
    }

    @Test
    public void attachmentFailingItsCheckIsNotTaken() throws Exception {
        // The name carries a checksum of an unrelated string, so it does not match the one
        // computed from the numbers, addresses and ATTACHMENT_ST.
        deliver("audio." + StringHelper.MD5("otro remitente") + ".3gp");

        // A rejected attachment gives an empty result rather than "OK", and neither a chat nor a
        // contact is created.
        assertEquals("", read());
        assertTrue(new TableMessages(app, 0).listChats().isEmpty());
        assertTrue(new TableContacts(app, 0).listContacts().isEmpty());
    }

    @Test
    public void mailFailingItsProcessingStaysAndTheNextOneIsStored() throws Exception {
        // A relay mail whose attachment was dropped on the way, then a whole one
        deliver("\"+5355500001\"(41) audio", null);
        deliver("audio." + StringHelper.MD5("+5355512345" + "+5355500001" + MAIL + RELAY + AppConfig.ATTACHMENT_ST) + ".3gp");

        // One good mail is enough for "OK" even though the first one failed.
        assertEquals("OK", read());
        assertTrue(new TableMessages(app, 0).existMessage(42));
        MimeMessage[] kept = mail.getReceivedMessagesForDomain("nauta.cu");
        assertEquals(1, kept.length);
        // The mail left behind is identified by its text line with id 41.
        assertEquals("\"+5355500001\"(41) audio", ((Multipart) kept[0].getContent()).getBodyPart(0).getContent());
    }

    private void deliver(String attachmentName) throws Exception {
        // The default text line: the sender's number in quotes, server id 42 in parentheses, then
        // "audio".
        deliver("\"+5355500001\"(42) audio", attachmentName);
    }

    /** A relay's mail with that text line and, unless attachmentName is null, the audio attached. */
    private void deliver(String textLine, String attachmentName) throws Exception {
        // The empty-properties Session only builds the message; it is never sent over SMTP but
        // delivered straight into the mailbox.
        MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()));
        message.setFrom(new InternetAddress(RELAY));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(MAIL));
        message.setSubject(AppConfig.SMS_NEW_AUDIO_MAILSUBJECT);
        MimeBodyPart text = new MimeBodyPart();
        text.setText(textLine);
        MimeMultipart multipart = new MimeMultipart(text);
        if (attachmentName != null) {
            MimeBodyPart attachment = new MimeBodyPart();
            // The data source carries the audio/3gpp content type alongside the bytes.
            attachment.setDataHandler(new DataHandler(new ByteArrayDataSource(AUDIO, "audio/3gpp")));
            attachment.setFileName(attachmentName);
            multipart.addBodyPart(attachment);
        }
        message.setContent(multipart);
        // saveChanges fills in the MIME headers from the content before the message is stored.
        message.saveChanges();
        mail.getUserManager().getUser(MAIL).deliver(message);
    }

    private String read() throws Exception {
        // The arguments are the mailbox login, its password, the user's own number and the subject
        // to look for; the result string is awaited for at most 20 seconds.
        return new MailReader(app).execute(MAIL, PASSWORD, "+5355512345", AppConfig.SMS_NEW_AUDIO_MAILSUBJECT)
                .get(20, TimeUnit.SECONDS);
    }

    private static byte[] bytes(javax.mail.BodyPart part) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // writeTo writes the part's decoded content, so the result can be compared with the raw
        // AUDIO bytes.
        part.getDataHandler().writeTo(out);
        return out.toByteArray();
    }
}
