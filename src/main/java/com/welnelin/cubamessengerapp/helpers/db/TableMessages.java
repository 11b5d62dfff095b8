/*
 * Stores chat messages in the "message" table and reads them back as string maps keyed by column
 * name. Every Insert overload funnels into the ten-argument Insert, which fills in direction, read
 * and sent flags, writes the row and returns the map with the new MessageID added. Read methods
 * build SQL, copy cursor columns into HashMaps and close the cursor. getContactMessages marks a
 * contact's messages read as a side effect. The status, server-ID and media update methods change
 * existing rows afterwards, keyed by either the local MessageID or the MessageServerID.
 */
package com.welnelin.cubamessengerapp.helpers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.welnelin.cubamessengerapp.app.AppConfig;
import com.welnelin.cubamessengerapp.helpers.LogHelper;
import com.welnelin.cubamessengerapp.helpers.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableMessages extends Table {
    /**
     * Log tag made of the shared app prefix plus the simple class name, used only when
     * AppConfig.APP_DEBUG is set.
     */
    private static final String TAG = AppConfig.APP_TAG + TableMessages.class.getSimpleName();
    /**
     * The Context and userID go straight to Table, which supplies the mDatabase handle that every
     * query here uses.
     */
    public TableMessages(Context context, int userID) {
        super(context, userID);
    }

    /**
     * An outgoing text is stored with MessageReceived 0 and MessageRead 1, because the user wrote
     * it. Its server ID is 0, so MessageSent starts at "0" until setMessageStatus changes it.
     */
    public Map<String, String> InsertSent(String messageText, String messageContactNumber, long messageContactID) {
        return Insert(System.currentTimeMillis(), 0, messageText, messageContactID, messageContactNumber, 0, 1);
    }

    /**
     * An incoming text is stored with MessageReceived 1 and MessageRead 0, so
     * getUnreadContactMessages finds it until the contact's messages are read.
     */
    public Map<String, String> InsertReceived(String messageText, String messageContactNumber, long messageContactID) {
        return Insert(System.currentTimeMillis(), 0, messageText, messageContactID, messageContactNumber, 1, 0);
    }

    /**
     * Same as the other InsertReceived, but the caller supplies the phone code instead of having
     * it computed from the number.
     */
    public Map<String, String> InsertReceived(String messageText, String messageContactNumber, long messageContactID, String messagePhoneCode) {
        return Insert(System.currentTimeMillis(), 0, messageText, messageContactID, messageContactNumber, 1, 0, messagePhoneCode);
    }

    /**
     * Defaults MessageRead to 0, so rows inserted this way count as unread even when
     * messageReceived is 0.
     */
    public Map<String, String> Insert(long messageDate, long messageServerID, String messageText, long messageContactID, String messageContactNumber, int messageReceived) {
        return Insert(messageDate, messageServerID, messageText, messageContactID, messageContactNumber, messageReceived, 0);
    }

    /**
     * Fills MessageContactNumberCode from StringHelper.getVerificationCode on the contact number,
     * as the audio and photo inserts also do.
     */
    public Map<String, String> Insert(long messageDate, long messageServerID, String messageText, long messageContactID, String messageContactNumber, int messageReceived, int messageRead) {
        return Insert(messageDate, messageServerID, messageText, messageContactID, messageContactNumber, messageReceived, messageRead,
                      StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST));
    }

    /**
     * Outgoing audio with empty text and server ID 0, so MessageSent starts at "0". The empty last
     * argument leaves MessagePhoto blank.
     */
    public Map<String, String> InsertAudio(long messageContactID, String messageContactNumber, String messageAudio) {
        return Insert(System.currentTimeMillis(), 0, "", messageContactID, messageContactNumber, 0, 1,
                      StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST),
                      messageAudio, "");
    }

    /**
     * Outgoing audio that already has a server ID. Any positive ID makes Insert store MessageSent
     * "1"; for example, ID 42 gives "1" and ID 0 gives "0".
     */
    public Map<String, String> InsertAudio(long messageDate, long messageContactID, String messageContactNumber, String messageAudio, long messageServerId) {
        return Insert(messageDate, messageServerId, "", messageContactID, messageContactNumber, 0, 1,
                      StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST),
                      messageAudio, "");
    }

    /**
     * Incoming audio, timestamped now. Because messageReceived is 1, MessageSent stays "0"
     * whatever the server ID.
     */
    public Map<String, String> InsertAudioReceived(long messageContactID, String messageContactNumber, String messageAudio, long messageServerID) {
        return Insert(System.currentTimeMillis(), messageServerID, "", messageContactID, messageContactNumber, 1, 0,
                      StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST),
                      messageAudio, "");
    }

    /**
     * Incoming audio that keeps the caller's date instead of the current time.
     */
    public Map<String, String> InsertAudioReceived(long messageDate, long messageContactID, String messageContactNumber, String messageAudio, long messageServerID) {
        return Insert(messageDate, messageServerID, "", messageContactID, messageContactNumber, 1, 0,
                      StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST),
                      messageAudio, "");
    }

    /**
     * Outgoing photo: the audio argument is "" and the photo path goes last.
     */
    public Map<String, String> InsertPhoto(long messageContactID, String messageContactNumber, String messagePhoto) {
        return Insert(System.currentTimeMillis(), 0, "", messageContactID, messageContactNumber, 0, 1,
                StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST),
                "", messagePhoto);
    }

    /**
     * Outgoing photo that already has a server ID, so a positive ID marks it sent on insert.
     */
    public Map<String, String> InsertPhoto(long messageDate, long messageContactID, String messageContactNumber, String messagePhoto, long messageServerId) {
        return Insert(messageDate, messageServerId, "", messageContactID, messageContactNumber, 0, 1,
                StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST),
                "", messagePhoto);
    }

    /**
     * Incoming photo, timestamped now and stored unread.
     */
    public Map<String, String> InsertPhotoReceived(long messageContactID, String messageContactNumber, String messagePhoto, long messageServerID) {
        return Insert(System.currentTimeMillis(), messageServerID, "", messageContactID, messageContactNumber, 1, 0,
                StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST),
                "", messagePhoto);
    }

    /**
     * Incoming photo that keeps the caller's date.
     */
    public Map<String, String> InsertPhotoReceived(long messageDate, long messageContactID, String messageContactNumber, String messagePhoto, long messageServerID) {
        return Insert(messageDate, messageServerID, "", messageContactID, messageContactNumber, 1, 0,
                StringHelper.getVerificationCode(messageContactNumber, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST),
                "", messagePhoto);
    }

    /**
     * Text-only form: both audio and photo columns are stored as empty strings, not null.
     */
    public Map<String, String> Insert(long messageDate, long messageServerID, String messageText, long messageContactID, String messageContactNumber, int messageReceived, int messageRead, String messagePhoneCode) {
        return Insert(messageDate, messageServerID, messageText, messageContactID, messageContactNumber, messageReceived, messageRead, messagePhoneCode, "", "");
    }

    /**
     * Builds the row as a String map, and that same map is the return value, so callers get every
     * column they passed plus MessageSent, MessageError "0" and the new MessageID.
     */
    public Map<String, String> Insert(long messageDate, long messageServerID, String messageText, long messageContactID, String messageContactNumber, int messageReceived, int messageRead, String messagePhoneCode, String messageAudio, String messagePhoto) {
        Map<String, String> map = new HashMap<>();
        map.put("MessageRead",              String.valueOf(messageRead));
        map.put("MessageDate",              String.valueOf(messageDate));
        map.put("MessageServerID",          String.valueOf(messageServerID));
        map.put("MessageText",              messageText);
        map.put("MessageContactID",         String.valueOf(messageContactID));
        map.put("MessageContactNumber",     messageContactNumber);
        map.put("MessageContactNumberCode", messagePhoneCode);
        map.put("MessageReceived",          String.valueOf(messageReceived));
        map.put("MessageAudio",             messageAudio);
        map.put("MessagePhoto",             messagePhoto);
        map.put("MessageError",             "0");

        // A row counts as sent on insert only if it is outgoing and already has a positive server
        // ID. Received rows always get "0", because the flag only tracks delivery of the user's
        // own messages.
        if (messageServerID > 0 && messageReceived == 0) {
            map.put("MessageSent", "1");
        } else {
            map.put("MessageSent", "0");
        }

        // Convert the map into ContentValues (a Parcel written with writeMap no longer reads back
        // as ContentValues, whose parcel form is an ArrayMap)
        ContentValues values = new ContentValues();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
        }
        // SQLiteDatabase.insert returns the new rowid, or -1 on failure. The failure is not
        // checked, so the returned map then carries MessageID "-1".
        long insert_id = mDatabase.insert("message", null, values);
        map.put("MessageID", String.valueOf(insert_id));

        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "New message id: " + insert_id + " (" + messageServerID + ") to contact:" + messageContactID + " (" + messageContactNumber + ") on " + messageDate + " inserted into message");
        }

        return map;
    }

    /**
     * Returns one entry per contact that has messages, most recent conversation first. The INNER
     * JOIN drops messages whose MessageContactID matches no ContactID.
     */
    public List<Map<String, String>> listChats() {

        List<Map<String, String>> mapList = new ArrayList<>();

        // With a bare MAX() in a GROUP BY, SQLite takes the other selected columns from the row
        // holding the maximum. Each group's MessageText, MessageID and so on therefore come from
        // that contact's latest message.
        String selectQuery = "SELECT *, MAX(MessageDate) FROM message INNER JOIN contact ON MessageContactID = ContactID GROUP BY MessageContactID ORDER BY MessageDate DESC";

        Cursor c = mDatabase.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> mMap = new HashMap<>();
                mMap.put("MessageID",           c.getString(c.getColumnIndex("MessageID")));
                mMap.put("MessageRead",         c.getString(c.getColumnIndex("MessageRead")));
                mMap.put("MessageReceived",     c.getString(c.getColumnIndex("MessageReceived")));
                mMap.put("MessageDate",         c.getString(c.getColumnIndex("MessageDate")));
                mMap.put("MessageText",         c.getString(c.getColumnIndex("MessageText")));
                mMap.put("MessageAudio",        c.getString(c.getColumnIndex("MessageAudio")));
                mMap.put("MessagePhoto",        c.getString(c.getColumnIndex("MessagePhoto")));
                mMap.put("MessageContactNumber",c.getString(c.getColumnIndex("MessageContactNumber")));
                mMap.put("ContactID",           c.getString(c.getColumnIndex("ContactID")));
                mMap.put("ContactName",         c.getString(c.getColumnIndex("ContactName")));
                mMap.put("ContactColor",        c.getString(c.getColumnIndex("ContactColor")));

                mapList.add(mMap);
            } while (c.moveToNext());
        }

        c.close();

        return mapList;
    }

    /**
     * The first page of history: passing the current time as the cutoff includes every stored
     * message.
     */
    public List<Map<String, String>> getAllContactMessages(long contactID) {
        return getContactMessages(contactID, false, System.currentTimeMillis());
    }

    /**
     * A cutoff of 0 is passed, but getContactMessages ignores it when only unread messages are
     * requested.
     */
    public List<Map<String, String>> getUnreadContactMessages(long contactID) {
        return getContactMessages(contactID, true, 0);
    }

    /**
     * Two modes. Unread: every MessageRead = 0 row for the contact, oldest first, no limit.
     * History: rows strictly older than lastMessageDate, newest first, at most
     * AppConfig.messagesPerPage. The next page comes from passing the oldest MessageDate of the
     * previous page.
     */
    public List<Map<String, String>> getContactMessages(long contactID, boolean onlyUnreadMessages, long lastMessageDate) {

        List<Map<String, String>> mapList = new ArrayList<>();

        String whereRead, orderDirection = "DESC", SQLimit = "";

        if (onlyUnreadMessages) {
            whereRead = " AND MessageRead = 0";
            orderDirection = "ASC";
        } else {
            // The date and contact ID are numbers, so they are concatenated directly into the SQL.
            whereRead = " AND MessageDate < " + lastMessageDate;
            SQLimit = "LIMIT 0, " + AppConfig.messagesPerPage;
        }

        String selectQuery = "SELECT * FROM message WHERE MessageContactID = " + contactID + whereRead + " ORDER BY MessageDate " + orderDirection + " " + SQLimit;

        Cursor c = mDatabase.rawQuery(selectQuery, null);
        if (c.moveToFirst()) {
            do {
                HashMap<String, String> mMap = new HashMap<>();
                mMap.put("MessageID",           c.getString(c.getColumnIndex("MessageID")));
                mMap.put("MessageDate",         c.getString(c.getColumnIndex("MessageDate")));
                mMap.put("MessageText",         c.getString(c.getColumnIndex("MessageText")));
                mMap.put("MessageReceived",     c.getString(c.getColumnIndex("MessageReceived")));
                mMap.put("MessageSent",         c.getString(c.getColumnIndex("MessageSent")));
                mMap.put("MessageError",        c.getString(c.getColumnIndex("MessageError")));
                mMap.put("MessageAudio",        c.getString(c.getColumnIndex("MessageAudio")));
                mMap.put("MessagePhoto",        c.getString(c.getColumnIndex("MessagePhoto")));
                mapList.add(mMap);
            } while (c.moveToNext());
        }

        c.close();

        // Runs after the cursor is closed, in both modes. It marks all of the contact's messages
        // read, not only the returned page, so a second unread query returns an empty list.
        markContactMessagesAsRead(contactID);

        return mapList;
    }

    /**
     * Returns an empty map when no row, or more than one row, has this ID. Callers can test
     * isEmpty() instead of checking for null.
     */
    public Map<String, String> getMessage(long messageId)
    {
        Map<String, String> mapList = new HashMap<>();
        String selectQuery = "SELECT * FROM message WHERE MessageID = '" + messageId  + "'";

        Cursor c = mDatabase.rawQuery(selectQuery, null);
        if (c.getCount() == 1) {
            c.moveToFirst();
            mapList.put("MessageID",            c.getString(c.getColumnIndex("MessageID")));
            mapList.put("MessageContactID",     c.getString(c.getColumnIndex("MessageContactID")));
            mapList.put("MessageContactNumber", c.getString(c.getColumnIndex("MessageContactNumber")));
            mapList.put("MessageDate",          c.getString(c.getColumnIndex("MessageDate")));
            mapList.put("MessageText",          c.getString(c.getColumnIndex("MessageText")));
            mapList.put("MessageAudio",         c.getString(c.getColumnIndex("MessageAudio")));
            mapList.put("MessagePhoto",         c.getString(c.getColumnIndex("MessagePhoto")));
        }

        c.close();

        return mapList;
    }

    /**
     * Matches on MessageServerID, so every row sharing that server ID gets the path. Rows still at
     * server ID 0 all match an ID of 0.
     */
    public void updateMessageAudio(long messageServerId, String audioPath)
    {
        ContentValues values = new ContentValues();
        values.put("MessageAudio", audioPath);

        String[] whereArgs = {Long.toString(messageServerId)};
        mDatabase.update("message", values, "MessageServerID = ?", whereArgs);

        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "Update audio on message server ID " + messageServerId);
        }
    }

    /**
     * Photo counterpart of updateMessageAudio, with the same server-ID matching.
     */
    public void updateMessagePhoto(long messageServerId, String photoPath)
    {
        ContentValues values = new ContentValues();
        values.put("MessagePhoto", photoPath);

        String[] whereArgs = {Long.toString(messageServerId)};
        mDatabase.update("message", values, "MessageServerID = ?", whereArgs);

        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "Update photo on message server ID " + messageServerId);
        }
    }

    /**
     * Sets MessageRead to 1 on every row for the contact, including outgoing rows, which are
     * already inserted as read by InsertSent.
     */
    public void markContactMessagesAsRead(long contactID) {
        ContentValues values = new ContentValues();
        values.put("MessageRead", "1");

        String[] whereArgs = {Long.toString(contactID)};
        mDatabase.update("message", values, "MessageContactID = ?", whereArgs);

        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "Mark Messages As Read On Contact " + contactID);
        }
    }

    /**
     * Only records the server ID. MessageSent is left as it is, so setMessageStatus is needed to
     * flag the row as sent.
     */
    public void setMessagesServerId(long messageId, long messageServerId) {
        ContentValues values = new ContentValues();
        values.put("MessageServerID", messageServerId);

        String[] whereArgs = {Long.toString(messageId)};
        mDatabase.update("message", values, "MessageID = ?", whereArgs);
    }

    /**
     * Status codes: 0 is pending (neither sent nor error), 1 is sent, 2 is failed. Any other code
     * leaves values empty, and SQLiteDatabase.update throws IllegalArgumentException for empty
     * values.
     */
    public void setMessageStatus(long messageID, int status) {
        ContentValues values = new ContentValues();
        switch (status) {
            case 0 :
                values.put("MessageSent", "0");
                values.put("MessageError", "0");
                break;
            case 1 :
                values.put("MessageSent", "1");
                values.put("MessageError", "0");
                break;
            case 2 :
                values.put("MessageSent", "0");
                values.put("MessageError", "1");
                break;
        }

        String[] whereArgs = {Long.toString(messageID)};

        mDatabase.update("message", values, "MessageID = ?", whereArgs);

        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "Mark Messages As " + status + " ID " + messageID);
        }
    }

    /**
     * Checks whether a server message is already stored, for example before inserting an incoming
     * one a second time. Any row count above zero counts as a match.
     */
    public boolean existMessage(long messageServerID) {
        String selectQuery = "SELECT MessageID FROM message WHERE MessageServerID = '" + messageServerID + "'";
        Cursor c = mDatabase.rawQuery(selectQuery, null);
        boolean exists = (c.getCount() > 0);
        c.close();
        return exists;
    }

    /**
     * Returns the server ID of the newest outgoing message by MessageDate. The result is 0 when
     * there are no outgoing rows, or when the newest one has no server ID yet.
     */
    public long lastSentServerId() {
        long serverId = 0;
        String selectQuery = "SELECT MessageServerID FROM message WHERE MessageReceived = 0 ORDER BY MessageDate DESC LIMIT 0,1";
        Cursor c = mDatabase.rawQuery(selectQuery, null);
        if(c.getCount() == 1) {
            c.moveToFirst();
            serverId = c.getLong(c.getColumnIndex("MessageServerID"));
        }
        c.close();

        return serverId;
    }

    /**
     * Deletes every row but keeps the table itself, so later inserts still work.
     */
    public void emptyTable() {
        mDatabase.execSQL("delete from message");
    }
}
