/*
 * Reads and writes the contact table of the app's local SQLite database, working through the db
 * handle it inherits from BaseDao. Phone numbers are normalised the same way on every write path,
 * and a salted phone code is stored beside each number so contacts can also be found by that code.
 * The lookups by id, phone or server id return an empty Contact or 0 when nothing matches, never
 * null. The history and recent-contact methods join the recharges, calls and message tables into
 * one ordered list of activity.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.media.AppLogger;
import app.media.CommonUtils;
import app.model.AccountActivity;
import app.model.Contact;
import app.model.ContactActivity;
import com.welnelin.cubamessengerapp.activities.ContactsActivityBase.Section;
import config.AppConfig;

public class ContactDao extends BaseDao {
    private static final String TAG = "CMAPP_" + ContactDao.class.getSimpleName();

    public ContactDao(Context context, long userId) {
        super(context, userId);
    }

    /**
     * Writes one column of one contact row; fld goes into the values map, so it must be a real
     * column name, and a missing ContactID simply updates no rows.
     */
    private void setField(long contId, String fld, String value) {
        ContentValues vals = new ContentValues();
        vals.put(fld, value);
        String[] args = {Long.toString(contId)};
        db.update("contact", vals,"ContactID = ?", args);
    }

    /**
     * fld is joined into the SQL text, so callers pass only fixed column names. ORDER BY ContactID
     * DESC makes the newest row win when several share a value. With no match it returns a fresh
     * Contact(), so callers test its fields instead of testing for null.
     */
    private Contact findContact(String fld, String value) {
        Cursor c;
        String qry = "SELECT * FROM contact WHERE " + fld + " = ? ORDER BY ContactID DESC";
        c = db.rawQuery(qry, new String[]{value});
        Contact found;
        if (c.getCount() >= 1) {
            c.moveToFirst();
            found = new Contact(c);
        } else {
            found = new Contact();
        }
        c.close();
        return found;
    }

    /**
     * Returns "" when no row has this ContactID, and can return null when the row exists but the
     * column is NULL. That is why getServerId checks for both.
     */
    private String getStringField(long contactId, String field) {
        Cursor cursor;
        String qry = "SELECT " +  field + " FROM contact WHERE ContactID = '" + contactId + "'";
        cursor = db.rawQuery(qry, null);

        if (cursor.getCount() >= 1) {
            cursor.moveToFirst();
            @SuppressWarnings("ConstantConditions")
            String val = cursor.getString(cursor.getColumnIndex(field));
            cursor.close();
            return val;
        }
        cursor.close();
        return "";
    }

    /**
     * Same shape as getStringField, keyed on ContactServerID. When several rows share a server id,
     * the first row the cursor yields is used.
     */
    private String getStringFieldByServerId(long serverId, String field) {
        Cursor cursor;
        String qry = "SELECT " +  field + " FROM contact WHERE ContactServerID = '" + serverId + "'";
        cursor = db.rawQuery(qry, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            @SuppressWarnings("ConstantConditions")
            String veal = cursor.getString(cursor.getColumnIndex(field));
            cursor.close();
            return veal;
        }
        cursor.close();
        return "";
    }

    // Sort key for a contact: how far the expected next activity (from the average gap between dates) is from now
    private String dateOrderExpression(String col) {
        // Dates are stored in milliseconds and are divided down to seconds here. Trace for dates
        // of 100, 200 and 300 s with now = 350: AVG−MIN = 100, divided by COUNT−1 = 2 gives 50,
        // times 2 gives 100, plus MAX gives 400, minus now gives 50. With a single date the gap
        // term is 0, so the key is just |MAX − now|.
        String seconds = col + "/1000";
        return " ABS((AVG(" + seconds + ") - MIN(" + seconds + ")) / (CASE COUNT(*) WHEN 1 THEN 1 ELSE (COUNT(*) - 1) END) * 2 + MAX(" + seconds + ") - strftime('%s', 'now')) AS DateOrder, ";
    }


    /**
     * Adds the '#' prefix to the passed Contact itself before storing it, so the caller's object
     * matches the row. An empty colour is stored as it is.
     */
    public void saveColor(Contact contact) {
        if (!contact.color.isEmpty() && contact.color.charAt(0) != '#') {
            contact.color = '#' + contact.color;
        }
        setField(contact.id, "ContactColor", contact.color);
    }

    public void saveServerId(Contact contact) {
        setField(contact.id, "ContactServerID", String.valueOf(contact.serverId));
    }

    public void saveName(Contact contact) {
        setField(contact.id, "ContactName", contact.name);
    }

    /**
     * Strips whitespace, hyphens and parentheses, so "+53 (5) 123-4567" becomes "+5351234567". The
     * salted code is then rebuilt from the stripped number, which keeps ContactPhoneCode in step
     * for findByPhoneCode.
     */
    public void savePhone(Contact contact) {
        contact.phone = contact.phone.replaceAll("[\\s\\-()]", "");
        ContentValues vals = new ContentValues();
        vals.put("ContactPhone", contact.phone);
        vals.put("ContactPhoneCode", CommonUtils.makeSaltedCode(contact.phone, AppConfig.PN_SECRET_ID));
        String[] args = {Long.toString(contact.id)};
        db.update("contact", vals,"ContactID = ?", args);
    }

    /**
     * Matches the stored number with or without a leading '+', because insert and update keep
     * whatever prefix they were given. For example, slot "53" with number "5123" matches both
     * "+535123" and "535123".
     */
    public void updateServerIdByPhone(long serverId, String phoneSlot, String phoneNumber) {
        Cursor c;
        String qry = "UPDATE contact SET ContactServerID = '" + serverId + "' WHERE ContactPhone = ? OR ContactPhone = ?";
        c = db.rawQuery(qry, new String[]{"+" + phoneSlot + phoneNumber, phoneSlot + phoneNumber});
        // The UPDATE is sent through rawQuery, and moving the cursor is what steps the statement.
        // Closing the cursor without moving it would leave the row unchanged.
        c.moveToFirst();
        c.close();
    }

    /**
     * Removes the contact's messages together with the contact row. Calls and recharges rows that
     * point at this ContactID are not touched here.
     */
    public void deleteContact(long contactId) {
        String[] args = {Long.toString(contactId)};
        db.delete("contact", "ContactID = ?", args);
        db.delete("message", "MessageContactID = ?", args);
    }

    public void clearPhotoUrl(long contactId) {
        Cursor c;
        // The same rawQuery-and-move pattern as updateServerIdByPhone, so the moveToFirst below is
        // needed for the UPDATE to run.
        String qry = "UPDATE contact SET ContactURLPhoto = '' WHERE ContactID = '" + contactId + "'";
        c = db.rawQuery(qry, null);
        c.moveToFirst();
        c.close();
    }

    /**
     * A ContactServerID of '0' marks rows that have not yet been given a server id through
     * saveServerId or updateServerIdByPhone.
     */
    public List getUnsyncedContacts() {
        List contacts = new ArrayList();
        Cursor cursor;
        String qry = "SELECT * FROM contact WHERE ContactServerID = '0'";
        cursor = db.rawQuery(qry, null);

        if (cursor.moveToFirst()) {
            do {
                contacts.add(new Contact(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contacts;
    }

    public Contact findById(long id) {
        return findContact("ContactID", String.valueOf(id));
    }

    public Contact findByPhone(String cm) {
        return findContact("ContactPhone", cm);
    }

    public Contact findByPhoneCode(String pc) {
        return findContact("ContactPhoneCode", pc);
    }


    /**
     * A single number is checked against both the mobile and the landline column. As in
     * findContact, the highest ContactID wins and a miss returns an empty Contact.
     */
    public Contact findByPhoneOrLandline(String num) {
        Cursor c;
        String qry = "SELECT * FROM contact WHERE ContactPhone = ? OR ContactLandline = ? ORDER BY ContactID DESC";
        c = db.rawQuery(qry, new String[]{num, num});
        Contact found;
        if (c.getCount() >= 1) {
            c.moveToFirst();
            found = new Contact(c);
        } else {
            found = new Contact();
        }
        c.close();
        return found;
    }

    public Contact findByServerId(long serverId) {
        return findContact("ContactServerID", String.valueOf(serverId));
    }

    /**
     * Falls back to AppConfig.DEFAULT_COLOR both when no row exists and when the stored colour is
     * empty.
     */
    public String getColor(long contactID) {
        String color = getStringField(contactID, "ContactColor");
        if (color.isEmpty()) {
            color = AppConfig.DEFAULT_COLOR;
        }
        return color;
    }

    /**
     * Returns 0 when there is no match or the column is NULL. Long.parseLong would throw on any
     * other non-numeric text.
     */
    public long getContactIdByServerId(long serverId) {
        String contactId = getStringFieldByServerId(serverId, "ContactID");
        if (contactId == null || contactId.isEmpty())
            return 0;
        return Long.parseLong(contactId);
    }

    /**
     * Unlike findByPhone, this query has no ORDER BY, so among duplicate numbers the row returned
     * is whichever the cursor yields first.
     */
    public long getIdByPhone(String cm) {
        Cursor c;
        long id;
        String qry = "SELECT ContactID FROM contact WHERE ContactPhone = ?";
        c = db.rawQuery(qry, new String[]{cm});

        if (c.getCount() >= 1) {
            c.moveToFirst();
            String sid = c.getString(c.getColumnIndex("ContactID"));
            id = Long.parseLong(sid);
            c.close();
            return id;
        }
        c.close();

        return 0;
    }

    public long getServerId(long id) {
        String contactId = getStringField(id, "ContactServerID");
        if (contactId == null || contactId.isEmpty())
            return 0;
        return Long.parseLong(contactId);
    }

    public long getMaxContactId() {
        Cursor c;
        // An aggregate without GROUP BY always yields one row, and on an empty table MAX is NULL,
        // which getLong reads back as 0.
        String qry = "SELECT MAX(ContactID) AS maxId FROM contact";
        c = db.rawQuery(qry, null);

        if (c.getCount() >= 1) {
            c.moveToFirst();
            long maxId = c.getLong(c.getColumnIndex("maxId"));
            c.close();
            return maxId;
        }
        c.close();

        return 0;
    }

    /**
     * Normalises the contact in place before inserting it: the phone is stripped as in savePhone,
     * an empty name falls back to the phone, and the colour gets its '#' prefix.
     */
    public void insertContact(Contact contact) {
        contact.phone = contact.phone.replaceAll("[\\s\\-()]", "");
        if (contact.name.isEmpty()) {
            contact.name = contact.phone;
        }
        if (!contact.color.isEmpty() && contact.color.charAt(0) != '#') {
            contact.color = '#' + contact.color;
        }

        // Any landline text containing "null" is replaced with the default country code;
        // updateContact applies the same rule.
        if (contact.landline.contains("null")) {
            contact.landline = AppConfig.DEFAULT_COUNTRY_CODE;
        }

        ContentValues vals = new ContentValues();
        vals.put("ContactServerID", contact.serverId);
        vals.put("ContactName", contact.name);
        vals.put("ContactPhone", contact.phone);
        vals.put("ContactLandline", contact.landline);
        // A phone code already supplied on the Contact is kept as it is; only an empty one is
        // derived from the stripped phone.
        if (contact.phoneCode.isEmpty()) {
            vals.put("ContactPhoneCode", CommonUtils.makeSaltedCode(contact.phone, AppConfig.PN_SECRET_ID));
        } else {
            vals.put("ContactPhoneCode", contact.phoneCode);
        }
        vals.put("ContactColor", contact.color);
        vals.put("ContactURLPhoto", contact.photoUrl);
        vals.put("ContactProfilePhoto", toDbBool(contact.hasPhoto));
        vals.put("ContactBlocked", toDbBool(contact.blocked));
        vals.put("ContactMail", contact.email);
        vals.put("ContactLoadMore", toDbBool(contact.loadMore));

        // The colour pick below depends on the new row id, so it has to follow the insert. A
        // second write then stores that colour through saveColor.
        contact.id = db.insert("contact", null, vals);
        if (contact.color.isEmpty() || contact.color.toUpperCase().equals(AppConfig.DEFAULT_COLOR)) {
            // The colour is chosen by row id modulo the palette size. For example, id 7 with 5
            // colours gives index 2. The compare is made on the upper-cased colour.
            contact.color = AppConfig.CHAT_COLORS[(int) contact.id % AppConfig.CHAT_COLORS.length];
            saveColor(contact);
        }

        AppLogger.log(TAG, "New CMContact: " + contact.name + " inserted into sqlite");
    }

    /**
     * Returns up to 100 AccountActivity rows, newest first. Recharges keep their own RechargeType,
     * calls are Type 3 and the single message is Type 4.
     */
    public List getHistory(long contactId) {
        Cursor c;
        List list = new ArrayList();

        String rechargesSelect = "SELECT "
                + "RechargeType AS Type, "
                + "RechargeServerID AS Id, "
                + "RechargeDate AS Date, "
                + "RechargeAmount AS Amount, "
                + "'' AS Text"
                + " FROM recharges WHERE RechargeContactID = " + contactId;


        String callsSelect = "SELECT "
                + "3 AS Type, "
                + "CallServerID AS Id, "
                + "CallDate AS Date, "
                + "CallDuration AS Amount, "
                + "'' AS Text"
                + " FROM calls WHERE CallContactID = " + contactId;


        // Only the latest text message (no file) takes part in the history
        String messagesSelect = "SELECT * FROM (SELECT "
                + "4 AS Type, "
                + "MessageServerID AS Id, "
                + "MessageDate AS Date, "
                + "0 AS Amount, "
                + "MessageText AS Text"
                + " FROM message WHERE MessageContactID = " + contactId
                + " AND (MessageFile IS NULL OR MessageFile = '') ORDER BY MessageDate DESC LIMIT 1)";


        // The message part is wrapped in SELECT * FROM (...) because SQLite does not accept ORDER
        // BY or LIMIT on one member of a compound select. Only the outer ORDER BY and LIMIT apply
        // to the union as a whole.
        String qry = rechargesSelect + " UNION " + callsSelect + " UNION " + messagesSelect
                + " ORDER BY Date DESC LIMIT 100";

        c = db.rawQuery(qry, null);

        if (c.moveToFirst()) {
            do {
                list.add(new AccountActivity(c));
            } while (c.moveToNext());
        }
        c.close();

        return list;
    }

    public List getAllContacts() {
        List list = new ArrayList();
        Cursor cursor;

        String qry = "SELECT * FROM contact ORDER BY ContactName ASC";
        cursor = db.rawQuery(qry, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(new Contact(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Builds one union per section and returns contacts keyed by their position 0, 1, 2… in query
     * order. Each contact appears once, and at most `limit` contacts are returned.
     */
    public Map getRecentContacts(int limit, Section currentSection) {
        Map items = new HashMap();
        Map list = new HashMap();
        Cursor cursor;

        String dateOrderExpr = dateOrderExpression("RechargeDate");
        // rechargesSelect (types other than 2) and reNauticSelect (type 2) split the same table.
        // NAUTAS uses only the type-2 rows, with no all-contacts part.
        String rechargesSelect = "SELECT " + dateOrderExpr
                + "contact.*, MAX(RechargeDate) AS Date, "
                + "1 AS Type, "
                + "RechargeAmount AS Amount, "
                + "RechargeContactPhone AS Target"
                + " FROM recharges LEFT JOIN contact ON RechargeContactID = ContactID"
                + " WHERE RechargeType <> 2"
                + " GROUP BY RechargeContactID";

        String reNauticSelect = "SELECT " + dateOrderExpr
                + "contact.*, MAX(RechargeDate) AS Date, "
                + "2 AS Type, "
                + "RechargeAmount AS Amount, "
                + "RechargeContactNauta AS Target"
                + " FROM recharges LEFT JOIN contact ON RechargeContactID = ContactID"
                + " WHERE RechargeType = 2"
                + " GROUP BY RechargeContactID";

        // dateOrderExpr is reassigned before each select is built, so each part's DateOrder is
        // computed over its own date column.
        dateOrderExpr = dateOrderExpression("CallDate");
        String callsSelect = "SELECT " + dateOrderExpr
                + "contact.*, MAX(CallDate) AS Date, "
                + "3 AS Type, "
                + "0 AS Amount, "
                + "CallContactPhone AS Target"
                + " FROM calls LEFT JOIN contact ON CallContactID = ContactID"
                + " GROUP BY CallContactID";

        dateOrderExpr = dateOrderExpression("MessageDate");
        String messagesSelect = "SELECT " + dateOrderExpr
                + "contact.*, MAX(MessageDate) AS Date, "
                + "4 AS Type, "
                + "0 AS Amount, "
                + "'' AS Target"
                + " FROM message LEFT JOIN contact ON MessageContactID = ContactID"
                + " GROUP BY MessageContactID";

        // Every contact, so that contacts without any activity are listed too
        String allContactsSelect = "SELECT "
                + "strftime('%s', 'now') AS DateOrder, "
                + "contact.*, 0 AS Date, "
                + "5 AS Type, "
                + "0 AS Amount, "
                + "'' AS Target"
                + " FROM contact";

        String qry;
        // Every section except the default sorts by Date DESC. The all-contacts rows carry Date 0,
        // so they sort after any contact that has activity.
        switch (currentSection) {
            case CALLS:
                qry = callsSelect + " UNION " + allContactsSelect
                        + " ORDER BY Date DESC, ContactName ASC LIMIT 500";
                break;

            case MESSAGES:
                // Limited to unread messages, with DateOrder in seconds since the last one, so in
                // the default ordering the most recent unread chats come first.
                String lastMessageSelect = "SELECT "
                        + "strftime('%s', 'now') - MAX(MessageDate/1000) AS DateOrder, "
                        + "contact.*, MAX(MessageDate) AS Date, "
                        + "4 AS Type, "
                        + "0 AS Amount, "
                        + "'' AS Target"
                        + " FROM message LEFT JOIN contact ON MessageContactID = ContactID"
                        + " WHERE MessageRead = 0"
                        + " GROUP BY MessageContactID";

                // UNION removes only rows that match exactly, so one contact can come back on
                // several rows; the loop below merges them.
                qry = lastMessageSelect + " UNION " + messagesSelect + " UNION " + allContactsSelect
                        + " ORDER BY Date DESC, ContactName ASC LIMIT 500";
                break;

            case RECHARGES:
                qry = rechargesSelect + " UNION " + allContactsSelect
                        + " ORDER BY Date DESC, ContactName ASC LIMIT 500";
                break;

            case NAUTAS:
                qry = reNauticSelect
                        + " ORDER BY Date DESC, ContactName ASC LIMIT 500";
                break;

            default:
                String defaultParamsSelect = "SELECT "
                        + "strftime('%s', 'now') - MAX(MessageDate/1000) AS DateOrder, "
                        + "contact.*, MAX(MessageDate) AS Date, "
                        + "4 AS Type, "
                        + "0 AS Amount, "
                        + "'' AS Target"
                        + " FROM message LEFT JOIN contact ON MessageContactID = ContactID"
                        + " WHERE MessageRead = 0"
                        + " GROUP BY MessageContactID";

                // Only this branch sorts by DateOrder ascending, which ranks contacts by how close
                // their predicted next activity is to now.
                qry = defaultParamsSelect
                        + " UNION " + rechargesSelect
                        + " UNION " + callsSelect
                        + " UNION " + messagesSelect
                        + " UNION " + allContactsSelect
                        + " ORDER BY DateOrder ASC, ContactName ASC LIMIT 500";
                break;
        }

        cursor = db.rawQuery(qry, null);

        if (cursor.moveToFirst()) {
            long current;
            int position = 0;
            do {
                // The first row for a contact id becomes its entry and takes the next position.
                // Later rows for the same id only pass their cursor fields to that entry through
                // applyCursorFields.
                ContactActivity row = new ContactActivity(cursor);
                current = row.id;
                if (!items.containsKey(current)) {
                    items.put(current, row);
                    list.put(position++, row);
                } else {
                    ((ContactActivity) items.get(current)).applyCursorFields(cursor);
                }

                // The limit counts distinct contacts, not rows. Because it is checked after the
                // first insert, a limit of 0 or less still returns one entry.
                if (position >= limit) {
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    public void setBlocked(long contactid, int blocked) {
        Cursor c;
        // The int is written as it is given, and the moveToFirst below is what runs the UPDATE.
        String qry = "UPDATE contact SET ContactBlocked = '" + blocked + "' WHERE ContactID = '" + contactid + "'";
        c = db.rawQuery(qry, null);
        c.moveToFirst();
        c.close();
    }

    public void clearLoadMore(long contactid) {
        Cursor c;
        // Ends the load-more state for one contact, using the same rawQuery-and-move pattern to
        // execute the UPDATE.
        String qry = "UPDATE contact SET ContactLoadMore = '0' WHERE ContactID = '" + contactid + "'";
        c = db.rawQuery(qry, null);
        c.moveToFirst();
        c.close();
    }

    public void updateContact(Contact contact) {
        contact.phone = contact.phone.replaceAll("[\\s\\-()]", "");
        if (contact.landline.contains("null")) {
            contact.landline = AppConfig.DEFAULT_COUNTRY_CODE;
        }
        ContentValues vals = new ContentValues();
        vals.put("ContactName", contact.name);
        vals.put("ContactServerID", contact.serverId);
        vals.put("ContactPhone", contact.phone);
        vals.put("ContactLandline", contact.landline);
        // Unlike insertContact, the phone code is always rebuilt from the newly stripped phone,
        // and any phoneCode set on the Contact is ignored.
        vals.put("ContactPhoneCode", CommonUtils.makeSaltedCode(contact.phone, AppConfig.PN_SECRET_ID));
        vals.put("ContactURLPhoto", contact.photoUrl);
        vals.put("ContactProfilePhoto", toDbBool(contact.hasPhoto));
        // ContactLoadMore stays as stored: only the chat's history ends it (clearLoadMore), and
        // the sync's copies of a contact, built from the server's answer, would set it again.
        vals.put("ContactBlocked", toDbBool(contact.blocked));
        vals.put("ContactMail", contact.email);
        // An empty colour is replaced by the palette pick keyed on contact.id, as on insert, and
        // any other colour gets its '#' prefix; either change is also made on the caller's
        // Contact.
        if (contact.color.isEmpty()) {
            contact.color = AppConfig.CHAT_COLORS[(int) contact.id % AppConfig.CHAT_COLORS.length];
        } else if (contact.color.charAt(0) != '#') {
            contact.color = '#' + contact.color;
        }
        vals.put("ContactColor", contact.color);
        String[] args = {Long.toString(contact.id)};
        db.update("contact", vals,"ContactID = ?", args);
    }
}
