/*
 * Reads and writes rows of the SQLite message table, plus one key of the config table, for the
 * chat screens. Lookups read the cursor's first row into a Message, or into a blank Message, 0,
 * false or "" when nothing matches, and close the cursor before returning. Every list read goes
 * through queryMessages, which ends by marking all of the contact's messages read. insertMessage
 * stores one row and, for received media, raises a high-water server ID in config through
 * getConfigValue and an insert-or-replace.
 */
package app.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.media.AppLogger;
import app.model.Contact;
import app.model.Message;
import config.AppConfig;

public class MessageDao extends BaseDao {

    private static final String LOG_TAG = "CMAPP_" + MessageDao.class.getSimpleName();

    public MessageDao(Context context, long chatId) {
        super(context, chatId);
    }

    /**
     * Sets MessageRead on every row of the contact, not only on the rows a caller just loaded, so
     * paging through one page still marks the whole conversation read.
     */
    private void markContactMessagesRead(long chatId) {
        ContentValues values = new ContentValues();

        values.put("MessageRead", "1");

        String[] whereArgs = new String[] { Long.toString(chatId) };

        db.update("message", values, "MessageContactID = ?", whereArgs);

        AppLogger.log(LOG_TAG, "Mark Messages As Read On CMContact " + chatId);
    }

    /**
     * Every row whose MessageServerID equals serverId gets the new text; the text is bound as an
     * argument, while the ID is written into the SQL as a quoted literal.
     */
    public void updateMessageText(final long serverId, final String text) {
        String sql = "UPDATE message SET MessageText = ?  WHERE MessageServerID = '" + serverId + "'";

        db.execSQL(sql, new Object[] { text });

        AppLogger.log(LOG_TAG, "Update text on message server id " + serverId);
    }

    /**
     * True when at least one row carries this server ID; duplicates also count as true.
     */
    public boolean existsByServerId(long serverId) {
        boolean result;

        String sql = "SELECT MessageID FROM message WHERE MessageServerID = '" + serverId + "'";
        Cursor dbCursor = db.rawQuery(sql, null);

        result = dbCursor.getCount() > 0;
        dbCursor.close();

        return result;
    }

    /**
     * First page of a conversation: newest first, no date bound, no filters.
     */
    public List getMessages(Contact chat) {
        return getMessagesPage(chat, false, 0);
    }

    public List getMessagesPage(Contact contact, boolean unread, long lastTimestamp) {
        return queryMessages(contact, unread, lastTimestamp, "", "");
    }

    /**
     * Unread mode returns every unread row of the contact, oldest first, ignoring lastTimestamp,
     * filterText and searchType. Otherwise rows come newest first, and lastTimestamp pages
     * backwards: passing the MessageDate of the oldest row already shown, say 1000, returns only
     * rows dated below 1000. In every mode, the contact's messages are marked read afterwards.
     */
    public List queryMessages(Contact contact, boolean unread, long lastTimestamp, String filterText, String searchType) {
        List messages = new ArrayList<>();
        String order, filters, limit;
        String[] selectionArgs = null;
        filters = "";
        limit = "";

        if (unread) {
            filters += " AND MessageRead = 0";
            order = "ASC";
        } else {
            order = "DESC";

            // A lastTimestamp of 0 or less starts from the newest message.
            if (lastTimestamp > 0) {
                filters += " AND MessageDate < " + lastTimestamp;
            }

            // Filtering by a media column returns every match; other queries are paged
            if (!searchType.isEmpty()) {
                // searchType is written into the SQL as a column name, so "MessagePhoto" keeps
                // only rows with a non-empty photo path; filterText is then ignored.
                filters += " AND " + searchType + " IS NOT NULL AND " + searchType + " <> ''";
            } else {
                if (!filterText.isEmpty()) {
                    filters += " AND MessageText LIKE ?";
                    // The percent signs on both sides let the text match anywhere inside
                    // MessageText.
                    selectionArgs = new String[] { "%" + filterText + "%" };
                }

                // The offset stays 0 because paging works through the MessageDate bound, not
                // through an offset.
                limit = "LIMIT 0, " + AppConfig.MESSAGES_PAGE_SIZE;
            }
        }

        String sql = "SELECT * FROM message WHERE MessageContactID = " + contact.id + filters;
        sql += " ORDER BY MessageDate " + order + " " + limit;

        // selectionArgs stays null unless the LIKE placeholder was added, so the argument count
        // matches the placeholders.
        Cursor dbCursor = db.rawQuery(sql, selectionArgs);

        if (dbCursor.moveToFirst()) {
            do {
                Message message = new Message(dbCursor, contact);

                messages.add(message);

            } while(dbCursor.moveToNext());
        }

        dbCursor.close();

        // Runs after the cursor is read, so the returned messages keep their earlier read flags. A
        // following countUnreadByContact for this contact returns 0.
        markContactMessagesRead(contact.id);

        return messages;
    }

    /**
     * Rows with a non-empty path in any of the four media columns, with no ordering and no limit;
     * unlike queryMessages, this does not mark anything read.
     */
    public List getMediaMessages(Contact contact) {
        List messages = new ArrayList<>();

        String sql = "SELECT * FROM message WHERE MessageContactID = " + contact.id;

        sql += " AND ( ";
        sql += " ( MessagePhoto IS NOT NULL AND MessagePhoto != '' ) OR ";
        sql += " ( MessageAudio IS NOT NULL AND MessageAudio != '' ) OR ";
        sql += " ( MessageVideo IS NOT NULL AND MessageVideo != '' ) OR ";
        sql += " ( MessageFile IS NOT NULL AND MessageFile != '' )";
        sql += " ) ";

        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.moveToFirst()) {
            do {
                Message message = new Message(dbCursor, contact);

                messages.add(message);

            } while(dbCursor.moveToNext());
        }

        dbCursor.close();

        return messages;
    }

    /**
     * Returns "" both for a missing key and for a NULL value; insertMessage relies on this to
     * treat an unset key as 0.
     */
    public String getConfigValue(String configKey) {
        String result = "";

        String sql = "SELECT ConfigValue FROM config WHERE ConfigKey = ?";
        Cursor dbCursor = db.rawQuery(sql, new String[] { configKey });

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            String value = dbCursor.getString(dbCursor.getColumnIndex("ConfigValue"));

            if (value != null) {
                result = value;
            }

        }

        dbCursor.close();

        return result;
    }

    /**
     * The join adds the contact's columns to the row. With no match, this returns a blank Message
     * rather than null. A contact with no messages gives the blank one too.
     */
    public Message getLatestMessageByContact(long contactId) {
        Message record;

        String sql = "SELECT * FROM message INNER JOIN contact ON MessageContactID = ContactID ";
            sql += " WHERE MessageContactID = '" + contactId + "' ORDER BY MessageDate DESC";

        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            // Only the first row is read, which the DESC ordering makes the newest message.
            record = new Message(dbCursor, null);

        } else {
            record = new Message();
        }

        dbCursor.close();

        return record;
    }

    /**
     * The inner join means a message whose contact row is missing also yields the blank Message.
     */
    public Message getMessageById(long recordId) {
        Message record;

        String sql = "SELECT * FROM message INNER JOIN contact ON MessageContactID = ContactID ";
            sql += " WHERE MessageID = '" + recordId + "'";

        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            record = new Message(dbCursor, null);

        } else {
            record = new Message();
        }

        dbCursor.close();

        return record;
    }

    /**
     * When several rows share a server ID, the first row SQLite returns is used, since no ordering
     * is given.
     */
    public Message getMessageByServerId(long serverId) {
        Message record;

        String sql = "SELECT * FROM message INNER JOIN contact ON MessageContactID = ContactID ";
            sql += " WHERE MessageServerID = '" + serverId + "'";

        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            record = new Message(dbCursor, null);

        } else {
            record = new Message();
        }

        dbCursor.close();

        return record;
    }

    /**
     * Returns 0 when no message has this local ID.
     */
    public long getServerIdById(long recordId) {
        long result = 0;
        String sql = "SELECT MessageServerID FROM message WHERE MessageID =  " + recordId;

        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            result = dbCursor.getLong(dbCursor.getColumnIndex("MessageServerID"));
        }

        dbCursor.close();

        return result;
    }

    /**
     * Counts only rows that are received and unread, so outgoing messages never add to the total.
     */
    public int countUnread() {
        int result = 0;

        String sql = "SELECT COUNT(*) AS unreadCount FROM message";
            sql += " WHERE MessageRead = 0 AND MessageReceived = 1";

        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            result = dbCursor.getInt(dbCursor.getColumnIndex("unreadCount"));
        }

        dbCursor.close();

        return result;
    }

    public int countUnreadByContact(long contactId) {
        int result = 0;

        String sql = "SELECT COUNT(*) AS unreadCount FROM message";
            sql += " WHERE MessageContactID = " + contactId + " AND MessageRead = 0 AND MessageReceived = 1";

        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            result = dbCursor.getInt(dbCursor.getColumnIndex("unreadCount"));
        }

        dbCursor.close();

        return result;
    }

    /**
     * Unread mode: all unread rows, oldest first, and the contact is marked read afterwards.
     */
    public List getUnreadMessages(Contact contact) {
        return getMessagesPage(contact, true, 0);
    }

    /**
     * Numeric and boolean fields are stored as strings. Only the media column matching record.type
     * receives mediaPath, and MessageError always starts at "0". record.id is set from the insert.
     */
    public void insertMessage(Message record) {
        ContentValues recordValues = new ContentValues();

        if (record.date == 0) {
            // The filled-in date is written back to record, so the caller sees the stored value.
            record.date = System.currentTimeMillis();
        }

        recordValues.put("MessageDate", String.valueOf(record.date));
        recordValues.put("MessageContactID", String.valueOf(record.contact.id));
        recordValues.put("MessageServerID", String.valueOf(record.serverId));
        recordValues.put("MessageServerCode", String.valueOf(record.serverCode));
        recordValues.put("MessageServerCodeUsed", toDbBool(record.serverCodeUsed));
        recordValues.put("MessageText", record.text);

        // A TEXT message matches no case, so its mediaPath is not stored.
        switch(record.type) {
            case AUDIO: recordValues.put("MessageAudio", record.mediaPath); break;
            case IMAGE: recordValues.put("MessagePhoto", record.mediaPath); break;
            case VIDEO: recordValues.put("MessageVideo", record.mediaPath); break;
            case FILE:  recordValues.put("MessageFile", record.mediaPath); break;
        }

        recordValues.put("MessageURLFile", record.fileUrl);
        recordValues.put("MessageRead", toDbBool(record.read));
        recordValues.put("MessageSent", toDbBool(record.sent));
        recordValues.put("MessageReceived", toDbBool(record.received));
        recordValues.put("MessageError", "0");
        recordValues.put("MessageLocal", toDbBool(record.local));

        // SQLiteDatabase.insert returns -1 when the insert fails, and record.id takes that value.
        record.id = db.insert("message", null, recordValues);

        AppLogger.log(LOG_TAG, "New message id: " + record.id + " (" + record.serverId + ")" +
            " to contact:" + record.contact.id + " on " + record.date + " inserted into message");

        // Remember the highest server ID of a received media message
        if (record.type != Message.MessageType.TEXT) {
            // Applies only to received rows whose serverId is above 0 and below 1550000000.
            if (record.received && record.serverId > 0 && record.serverId < 1550000000) {
                String lastFileReceivedKey = AppConfig.PREF_LAST_FILE_RECEIVED;
                String lastFileReceived = getConfigValue(lastFileReceivedKey);

                if (lastFileReceived.isEmpty())
                    lastFileReceived = "0";

                // The stored value only ever rises. With 40 stored, a new serverId of 55 stores
                // 55, while 30 leaves 40.
                if (record.serverId > Long.parseLong(lastFileReceived)) {
                    recordValues = new ContentValues();

                    recordValues.put("ConfigKey", lastFileReceivedKey);
                    recordValues.put("ConfigValue", String.valueOf(record.serverId));

                    // CONFLICT_REPLACE lets a row that conflicts on a constraint be replaced
                    // instead of making the insert fail.
                    db.insertWithOnConflict("config",
                            null,
                            recordValues,
                            SQLiteDatabase.CONFLICT_REPLACE
                    );
                }
            }
        }
    }

    /**
     * True only when MessageLocal reads exactly "1"; a missing row or a NULL value gives false.
     */
    public boolean isLocalMessage(long recordId) {
        boolean result = false;

        String sql = "SELECT MessageLocal FROM message WHERE MessageID = " + recordId;

        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            String messageLocal = dbCursor.getString(dbCursor.getColumnIndex("MessageLocal"));

            if (messageLocal != null && messageLocal.equals("1")) {
                result = true;
            }
        }

        dbCursor.close();

        return result;
    }

    /**
     * Looks across all contacts at rows with MessageReceived 0, takes the one with the latest
     * MessageDate, and returns 0 when there is none.
     */
    public long getLastSentServerId() {
        long result = 0;

        String sql = "SELECT MessageServerID FROM message WHERE MessageReceived = 0 ORDER BY MessageDate DESC LIMIT 0,1";
        Cursor dbCursor = db.rawQuery(sql, null);

        if (dbCursor.getCount() >= 1) {
            dbCursor.moveToFirst();

            result = dbCursor.getLong(dbCursor.getColumnIndex("MessageServerID"));
        }

        dbCursor.close();

        return result;
    }

    public void deleteMessagesByContact(long chatId) {
        String whereClause = "MessageContactID = ?";
        String[] whereArgs = new String[] { Long.toString(chatId) };

        db.delete("message", whereClause, whereArgs);
    }

    public void deleteMessage(long recordId) {
        String whereClause = "MessageID = ?";
        String[] whereArgs = new String[] { Long.toString(recordId) };

        db.delete("message", whereClause, whereArgs);
    }

    /**
     * Maps each contact with a matching message to one matching text. GROUP BY gives one row per
     * contact, and a later row for the same contact would overwrite the earlier one. A HashMap
     * keeps no order, so the ORDER BY does not carry into the result.
     */
    public HashMap searchContactsByText(String searchText) {
        HashMap contactIDs = new HashMap<Long, String>();

        String sql = "SELECT MessageContactID, MessageText FROM message WHERE MessageText LIKE ?";
        sql += " GROUP BY MessageContactID ORDER BY MessageDate DESC";

        Cursor dbCursor = db.rawQuery(sql, new String[] { "%" + searchText + "%" });

        if (dbCursor.moveToFirst()) {
            do {
                long contactID = dbCursor.getLong(dbCursor.getColumnIndex("MessageContactID"));
                String messageText = dbCursor.getString(dbCursor.getColumnIndex("MessageText"));

                contactIDs.put(contactID, messageText);

            } while(dbCursor.moveToNext());
        }

        dbCursor.close();

        return contactIDs;
    }

    /**
     * The row is found by its local MessageID, and only MessageServerID changes.
     */
    public void updateServerId(long recordId, long serverId) {
        String whereClause = "MessageID = ?";

        ContentValues values = new ContentValues();

        values.put("MessageServerID", serverId);

        String[] whereArgs = new String[] { Long.toString(recordId) };

        db.update("message", values, whereClause, whereArgs);
    }

    // status: 0 = pending, 1 = sent, 2 = error
    public void updateSentStatus(long recordId, int status) {
        ContentValues values = new ContentValues();

        // Only 0, 1 and 2 set any columns, and each writes both flags so that sent and error never
        // both read "1".
        switch(status) {
            case 1:
                values.put("MessageSent", "1");
                values.put("MessageError", "0");
                break;

            case 2:
                values.put("MessageSent", "0");
                values.put("MessageError", "1");
                break;

            case 0:
                values.put("MessageSent", "0");
                values.put("MessageError", "0");
                break;
        }

        String[] whereArgs = new String[] { Long.toString(recordId) };

        db.update("message", values, "MessageID = ?", whereArgs);

        AppLogger.log(LOG_TAG, "Mark Messages As " + status + " ID " + recordId);
    }

    public void updateDate(long serverId, long date) {
        // The date is written as a quoted literal on every row with this server ID.
        String sql = "UPDATE message SET MessageDate = '" + date + "' ";
            sql += "WHERE MessageServerID = '" + serverId + "'";

        db.execSQL(sql);

        AppLogger.log(LOG_TAG, "Update date for " + serverId);
    }

    /**
     * The path goes into the column chosen by type, and TEXT matches no case. The row is found by
     * MessageServerID, which is bound as an argument.
     */
    public void updateMediaPath(long serverId, String path, Message.MessageType type) {
        ContentValues values = new ContentValues();

        switch(type) {
            case AUDIO:
                values.put("MessageAudio", path);
                break;

            case IMAGE:
                values.put("MessagePhoto", path);
                break;

            case VIDEO:
                values.put("MessageVideo", path);
                break;

            case FILE:
                values.put("MessageFile", path);
                break;
        }

        String[] whereArgs = new String[] { Long.toString(serverId) };

        db.update("message", values, "MessageServerID = ?", whereArgs);

        AppLogger.log(LOG_TAG, "Update file on message server ID " + serverId);
    }
}
