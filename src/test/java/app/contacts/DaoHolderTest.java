/*
 * Robolectric tests of DaoHolder, the data layer over the user's SQLite database, covering its
 * contacts, messages, calls, recharges and config parts. setUp resets the app through Loopback
 * before opening a DaoHolder on the test application, and tearDown closes the database through the
 * config part. The contact and received helpers insert the rows each test reads back, so no test
 * depends on another's data or order. A last test pins CommonUtils.digestString to MD5 hex.
 */
package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welnelin.cubamessengerapp.Loopback;
import com.welnelin.cubamessengerapp.activities.ContactsActivityBase.Section;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import app.media.CommonUtils;
import app.model.AccountActivity;
import app.model.RechargeRecord;
import app.model.Contact;
import app.model.ContactActivity;
import app.model.CallRecord;
import app.model.Message;
import config.AppConfig;

/** The data layer the screens and the sync use, on the user's own SQLite database. */
@RunWith(RobolectricTestRunner.class)
public class DaoHolderTest {

    private DaoHolder db;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the DaoHolder is built so that no state left by an earlier test
        // reaches the new instance.
        Loopback.resetApp();
        db = new DaoHolder(RuntimeEnvironment.getApplication(), 7);
    }

    @After
    public void tearDown() {
        // Closing after every test releases the database, so the next setUp opens a fresh one.
        db.config.closeDatabase();
    }

    /**
     * Inserts before returning, so the caller gets the object with the id and derived fields
     * (name, color, phoneCode) that insertContact fills in.
     */
    private Contact contact(String name, String phone, long serverId) {
        Contact contact = new Contact();
        contact.name = name;
        contact.phone = phone;
        contact.serverId = serverId;
        db.contacts.insertContact(contact);
        return contact;
    }

    /**
     * received = true is what makes the message count as unread until its chat is loaded.
     */
    private Message received(Contact contact, long serverId, String text, long date) {
        Message message = new Message(contact, text);
        message.serverId = serverId;
        message.received = true;
        message.date = date;
        db.messages.insertMessage(message);
        return message;
    }

    @Test
    public void contactsAreStoredFoundUpdatedAndDeleted() {
        // An empty name is replaced by the number with spaces, parentheses and dashes stripped:
        // "+53 (5) 123-4567" becomes "+5351234567". A color other than #CCCCCC is also assigned.
        Contact ana = contact("", "+53 (5) 123-4567", 0);
        assertEquals("an unnamed contact is named by its number", "+5351234567", ana.name);
        assertFalse(ana.color.equals("#CCCCCC"));

        Contact found = db.contacts.findByPhone("+5351234567");
        assertEquals(ana.id, found.id);
        assertEquals(ana.color, db.contacts.getColor(ana.id));
        // phoneCode must equal the salted code of the normalised number with the "PN*ST" salt.
        // Changing either the normalisation or the salt breaks this check.
        assertEquals(CommonUtils.makeSaltedCode("+5351234567", "PN*ST"), found.phoneCode);

        // The country code "53" and the local part "51234567" are passed separately, yet they
        // match the contact stored as +5351234567. With server id 41 set, the contact no longer
        // appears among the unsynced contacts.
        db.contacts.updateServerIdByPhone(41, "53", "51234567");
        assertEquals(ana.id, db.contacts.getContactIdByServerId(41));
        assertTrue(db.contacts.getUnsyncedContacts().isEmpty());

        found.name = "Ana";
        found.serverId = 41;
        db.contacts.updateContact(found);
        db.contacts.setBlocked(ana.id, 1);
        Contact updated = db.contacts.findByServerId(41);
        assertEquals("Ana", updated.name);
        assertTrue(updated.blocked);

        received(updated, 900, "hola", 1_700_000_000_000L);
        // Deleting a contact also deletes its messages. findById returns a contact whose id is 0,
        // not null, when nothing is found.
        db.contacts.deleteContact(ana.id);
        assertEquals(0, db.contacts.findById(ana.id).id);
        assertTrue(db.contacts.getAllContacts().isEmpty());
        assertFalse("the contact's messages go with it", db.messages.existsByServerId(900));
    }

    @Test
    public void unreadCountsFollowTheChatBeingRead() {
        Contact ana = contact("Ana", "+5351234567", 41);
        Contact luis = contact("Luis", "+5357654321", 42);
        received(ana, 901, "hola", 1_700_000_000_000L);
        received(ana, 902, "¿estás?", 1_700_000_060_000L);
        received(luis, 903, "buenas", 1_700_000_120_000L);
        Message mine = new Message(ana, "sí");
        db.messages.insertMessage(mine);

        // Only received messages are counted: Ana's two plus Luis's one give 3, and the outgoing
        // "sí" is left out.
        assertEquals(3, db.messages.countUnread());
        assertEquals(2, db.messages.countUnreadByContact(ana.id));
        assertEquals("sí", db.messages.getLatestMessageByContact(ana.id).text);
        assertEquals(ana.id, db.messages.getMessageByServerId(902).contact.id);

        // Loading a chat with getMessages marks it read. Ana's count drops to 0, and only Luis's
        // message stays unread.
        List<Message> chat = db.messages.getMessages(ana);
        assertEquals(3, chat.size());
        assertEquals(0, db.messages.countUnreadByContact(ana.id));
        assertEquals(1, db.messages.countUnread());

        // An outgoing message gets its server id and sent flag after it is sent. Once deleted, it
        // can no longer be found by server id.
        db.messages.updateServerId(mine.id, 904);
        db.messages.updateSentStatus(mine.id, 1);
        assertTrue(db.messages.getMessageById(mine.id).sent);
        assertEquals(904, db.messages.getServerIdById(mine.id));
        db.messages.deleteMessage(mine.id);
        assertFalse(db.messages.existsByServerId(904));
        // Search results are keyed by contact id, so the hit on "buenas" is found under Luis's id.
        assertTrue(db.messages.searchContactsByText("buenas").containsKey(luis.id));
    }

    @Test
    public void callsAndRechargesMakeTheContactHistory() throws Exception {
        Contact ana = contact("Ana", "+5351234567", 41);
        long now = System.currentTimeMillis() / 1000;

        // As the sync reads them: the local contact is found by the number.
        CallRecord call = new CallRecord(new JSONObject().put("provider_id", "sinch-1")
                .put("id", 501).put("date", now - 60).put("phone_number", "+5351234567")
                .put("duration", 125).put("status", 2), db.contacts);
        // The CallRecord constructor resolves contactId by looking up phone_number through the
        // contacts part passed to it.
        assertEquals(ana.id, call.contactId);
        db.calls.insertCall(call);
        assertTrue(db.calls.hasCall("sinch-1"));
        call.duration = 185;
        db.calls.updateCall(call);

        RechargeRecord recharge = new RechargeRecord(new JSONObject().put("id", 601).put("date", now - 120)
                .put("phone_number", "+5351234567").put("amount", "10.00").put("type", 1), db.contacts);
        db.recharges.insertRecharge(recharge);
        assertTrue(db.recharges.existsByServerId(601));
        recharge.amount = "20.00";
        db.recharges.updateRecharge(recharge);

        // The call, 60 seconds old, comes before the recharge, 120 seconds old, so the newest
        // entry is first. The updated values are the ones shown: 185 seconds reads as 4 minutes,
        // so the partial minute is rounded up, and "20.00" reads as 20 GB.
        List<AccountActivity> history = db.contacts.getHistory(ana.id);
        assertEquals(2, history.size());
        assertEquals("Llamada de 4 minutos", history.get(0).description);
        assertEquals("Recarga de 20 GB", history.get(1).description);

        // The result is a map, and Ana is the entry under key 0, with a label beginning "Última
        // llamada".
        Map<Integer, ContactActivity> calls = db.contacts.getRecentContacts(500, Section.CALLS);
        assertEquals(ana.id, calls.get(0).id);
        assertTrue(calls.get(0).lastCallLabel.startsWith("Última llamada"));

        // deleteByPhone takes the number without the country code, "51234567", and still removes
        // the call stored for +5351234567.
        db.calls.deleteByPhone("51234567");
        db.recharges.deleteByServerId(601);
        assertFalse(db.calls.hasCall("sinch-1"));
        assertFalse(db.recharges.existsByServerId(601));
        assertTrue(db.contacts.getHistory(ana.id).isEmpty());
    }

    @Test
    public void configKeepsOneValuePerKey() {
        // Writing the same key twice keeps only the second value. getInt reads a value written by
        // putLong, getBoolean reads "1" as true, and a missing key gives "" or the default passed
        // in.
        db.config.putString(AppConfig.PREF_DATE, "2024-01-01");
        db.config.putString(AppConfig.PREF_DATE, "2024-02-01");
        db.config.putLong(AppConfig.PREF_LAST_FILE_RECEIVED, 77);
        db.config.putString(AppConfig.PREF_CUBA_CONTACTS_SYNCED, "1");

        assertEquals("2024-02-01", db.config.getString(AppConfig.PREF_DATE));
        assertEquals(77, db.config.getInt(AppConfig.PREF_LAST_FILE_RECEIVED, 0));
        assertTrue(db.config.getBoolean(AppConfig.PREF_CUBA_CONTACTS_SYNCED));
        assertEquals("", db.config.getString("Missing"));
        assertEquals(5, db.config.getInt("Missing", 5));
    }

    @Test
    public void digestStringIsMd5Hex() {
        // Standard MD5 test vectors, written as 32 lowercase hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.digestString("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", CommonUtils.digestString(""));
    }
}
