/*
 * Feeds SmsReceiver hand-built SMS_RECEIVED broadcasts and checks what lands in the app's contact
 * and message tables and which in-app broadcast it sends. Each test starts the older stub API with
 * one stored contact, Beto. It then builds a PDU from a sender and a text, sends it through the
 * application, and waits until the clock has moved past the millisecond it was handled in. Relay
 * numbers are derived from a contact's phone so the receiver can map them back to that contact,
 * while plain numbers are matched against stored contacts only.
 */
package com.welnelin.cubamessengerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.android.internal.telephony.GsmAlphabet;
import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.StringHelper;
import com.welnelin.cubamessengerapp.helpers.db.TableContacts;
import com.welnelin.cubamessengerapp.helpers.db.TableMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import stubs.server.ApiServer;

/** SmsReceiver: SMS_RECEIVED broadcasts with a GSM SMS-DELIVER PDU, as the phone delivers them. */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    private static final String BETO = "+5355500001";

    private ApiServer server;
    private Application app;
    private long betoId;

    @Before
    public void setUp() throws Exception {
        server = Loopback.startOldApi();
        app = RuntimeEnvironment.getApplication();
        // Insert returns the new row id, which the message queries and the broadcast's contactId
        // are compared against.
        betoId = new TableContacts(app, 0).Insert("Beto", BETO);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void smsFromTheAppsRelayIsStoredForTheContactItsNumberNames() throws Exception {
        // relayNumber(BETO) is not Beto's own number, yet the message must land under betoId, so
        // the receiver has to resolve the relay sender back to the contact whose phone code it
        // carries.
        receiveSms(relayNumber(BETO), "Hola desde Miami");

        List<Map<String, String>> messages = new TableMessages(app, 0).getAllContactMessages(betoId);
        assertEquals(1, messages.size());
        assertEquals("Hola desde Miami", messages.get(0).get("MessageText"));
        assertEquals("1", messages.get(0).get("MessageReceived"));
        // broadcast() returns the first APP_BROADCAST with action "messages" among all broadcasts
        // sent during the test, or null.
        Intent broadcast = broadcast();
        assertNotNull(broadcast);
        assertEquals(betoId, broadcast.getLongExtra("contactId", 0));
        assertEquals("Hola desde Miami", broadcast.getStringExtra("messageText"));
    }

    @Test
    public void voiceNoteNoticeStoresAPendingAudioOnce() throws Exception {
        String notice = "Beto " + AppConfig.SMS_NEW_AUDIO + " (77) en la app";
        // The identical notice arrives twice, and the single stored row shows the second copy,
        // carrying the same number in parentheses, is not stored again.
        receiveSms(relayNumber(BETO), notice);
        receiveSms(relayNumber(BETO), notice);

        List<Map<String, String>> messages = new TableMessages(app, 0).getAllContactMessages(betoId);
        assertEquals(1, messages.size());
        assertEquals(AppConfig.AUDIO_DEFAULT_IMAGE, messages.get(0).get("MessageAudio"));
        // 77 is the number the notice carried in parentheses, and the stored row is found by it.
        assertTrue(new TableMessages(app, 0).existMessage(77));
    }

    @Test
    public void plainSmsIsStoredOnlyFromAKnownContact() throws Exception {
        // The unknown sender comes first; had it created a contact or a chat, the counts below
        // would be 2.
        receiveSms("+5355599999", "Hola de un desconocido");
        receiveSms(BETO, "Hola de Beto");

        List<Map<String, String>> chats = new TableMessages(app, 0).listChats();
        assertEquals(1, chats.size());
        assertEquals("Hola de Beto", chats.get(0).get("MessageText"));
        // Only Beto remains as a contact, so a plain SMS from an unknown number adds no contact.
        assertEquals(1, new TableContacts(app, 0).listContacts().size());
    }

    @Test
    public void relaySmsFromANewContactBeyondSeventyTwoContactsStoresItWithAColour() throws Exception {
        // Beto and 71 contacts the server sent with their colours
        TableContacts contacts = new TableContacts(app, 0);
        // i runs from 2 to 72, which is 71 inserts; with Beto that makes 72 stored contacts, and
        // for i = 2 the format gives "+5355500002".
        for (int i = 2; i <= 72; i++) {
            contacts.Insert("Contacto " + i, String.format("+53555%05d", i), "#CCCCCC", i, "0");
        }

        // +5355500099 belongs to no stored contact, so the receiver must create the 73rd one from
        // the relay number alone.
        receiveSms(relayNumber("+5355500099"), "Hola, soy nuevo");

        // The new contact's id is known only through the broadcast the receiver sent.
        long newId = broadcast().getLongExtra("contactId", 0);
        assertEquals(73, contacts.listContacts().size());
        assertTrue(contacts.getContactColor(newId).startsWith("#"));
        assertEquals("Hola, soy nuevo", new TableMessages(app, 0).getAllContactMessages(newId).get(0).get("MessageText"));
    }

    /**
     * The number the app's SMS relay sends from for a contact: "+1" and ten digits whose control
     * digits pass StringHelper.isAppMessage and whose other digits carry the contact's phone code.
     */
    private static String relayNumber(String contactPhone) {
        // charAt(4) below needs a code of at least five characters, else it throws
        // StringIndexOutOfBoundsException.
        String code = StringHelper.getVerificationCode(contactPhone, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST);
        // After "+1" come ten digits: 2, c0, 9, c1, 9, c2, c3, 2, c4, 5. The code fills the
        // second, fourth, sixth, seventh and ninth digits, and the rest stay fixed.
        return "+12" + code.charAt(0) + "9" + code.charAt(1) + "9" + code.charAt(2) + code.charAt(3) + "2"
                + code.charAt(4) + "5";
    }

    private void receiveSms(String from, String text) throws Exception {
        // "pdus" and "format" are the extras the platform's SMS_RECEIVED intents carry: an array
        // of raw PDUs, and "3gpp" for GSM encoding.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu(from, text)})
                .putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        Loopback.waitFor("the SMS", () -> true);
        // A chat's newest page holds the messages dated before the current millisecond.
        long handled = System.currentTimeMillis();
        // Without this wait, the next receiveSms in the same test could be handled in the same
        // millisecond, and the message just stored would not yet fall on the newest page.
        Loopback.waitFor("the next millisecond", () -> System.currentTimeMillis() > handled);
    }

    /** A GSM SMS-DELIVER PDU: service centre, sender, 7-bit text. */
    private static byte[] deliverPdu(String from, String text) throws Exception {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        byte[] centre = bcd("5352999999");
        // The service-centre length counts octets including the type-of-address byte, so the
        // ten-digit centre gives 5 + 1 = 6.
        pdu.write(centre.length + 1);
        // The same international type-of-address byte as the sender's below.
        pdu.write(0x91);
        pdu.write(centre, 0, centre.length);
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // Drops the leading '+', so from must start with one; "+5355500001" leaves ten digits.
        String digits = from.substring(1);
        // Unlike the centre, the sender length counts digits, not octets: ten digits here, packed
        // into five bytes.
        pdu.write(digits.length());
        pdu.write(0x91); // international number
        byte[] sender = bcd(digits);
        pdu.write(sender, 0, sender.length);
        pdu.write(0x00); // protocol
        pdu.write(0x00); // GSM 7-bit default alphabet
        byte[] time = {0x42, 0x50, 0x11, 0x21, 0x43, 0x65, 0x00}; // 2024-05-11 12:34:56 UTC
        pdu.write(time, 0, time.length);
        byte[] userData = GsmAlphabet.stringToGsm7BitPacked(text); // septet count, then the septets
        pdu.write(userData, 0, userData.length);
        return pdu.toByteArray();
    }

    /** Semi-octets: digits swapped in pairs, an odd count padded with F. */
    private static byte[] bcd(String digits) {
        // One byte per two digits, rounding up, so three digits need two bytes.
        byte[] out = new byte[(digits.length() + 1) / 2];
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(i) - '0';
            // An even index fills the low nibble and an odd one the high nibble, so "123" first
            // gives 0x21 and then 0x03.
            out[i / 2] |= (byte) (i % 2 == 0 ? digit : digit << 4);
        }
        if (digits.length() % 2 == 1) {
            // Sets the unused high nibble of the last byte to F, so "123" ends as 0x21, 0xF3.
            out[out.length - 1] |= (byte) 0xF0;
        }
        return out;
    }

    private Intent broadcast() {
        // getBroadcastIntents lists every broadcast sent so far in order, so the earliest match
        // wins.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (AppConfig.APP_BROADCAST.equals(intent.getAction()) && "messages".equals(intent.getStringExtra("action"))) {
                return intent;
            }
        }
        return null;
    }
}
