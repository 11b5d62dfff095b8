/*
 * Holds one chat message built from one of three sources: a locally composed text or media
 * message, a database cursor row, or a server JSON object. The type field decides which of the
 * is-checks returns true. For cursor rows the type comes from whichever media column is filled.
 * For JSON it comes from a one-letter file type code. Server messages that were not received are
 * marked as sent.
 */
package app.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

/**
 * Storage class for a message. You can also use as a
 * data transfer object.
 */

public class Message extends RecordReader {

    public enum MessageType {
        TEXT, AUDIO, IMAGE, VIDEO, FILE
    }

    public long id = 0;

    public long date = 0;

    public Contact contact = new Contact();

    public long serverId = 0;

    public String serverCode = "";

    public boolean serverCodeUsed = false;

    public MessageType type = MessageType.TEXT;

    public String text = "";

    public String mediaPath = "";

    public String fileUrl = "";

    public boolean read = false;

    public boolean sent = false;

    public boolean received = false;

    public boolean local = false;

    public boolean error = false;

    public int attempts = 0;

    //
    // Computed properties
    //

    public boolean isAudio() { return type == MessageType.AUDIO; }

    public boolean isFile() { return type == MessageType.FILE; }

    public boolean isImage() { return type == MessageType.IMAGE; }

    public boolean isText() { return type == MessageType.TEXT; }

    public boolean isVideo() { return type == MessageType.VIDEO; }

    //
    // Utility methods
    //

    private void loadMediaFromCursor(Cursor cursor) {
        String audio = getStringColumn(cursor, "MessageAudio");
        String image = getStringColumn(cursor, "MessagePhoto");
        String video = getStringColumn(cursor, "MessageVideo");
        String file = getStringColumn(cursor, "MessageFile");

        // The checks run in the order audio, image, video, file, and each one overwrites the
        // previous. If several columns are filled, the last wins: a photo plus a file gives FILE
        // with the file path. If none is filled, the type stays TEXT and mediaPath stays empty.
        if (audio != null && !audio.isEmpty()) {
            mediaPath = audio;
            type = MessageType.AUDIO;
        }
        if (image != null && !image.isEmpty()) {
            mediaPath = image;
            type = MessageType.IMAGE;
        }
        if (video != null && !video.isEmpty()) {
            mediaPath = video;
            type = MessageType.VIDEO;
        }
        if (file != null && !file.isEmpty()) {
            mediaPath = file;
            type = MessageType.FILE;
        }
    }

    //
    // Initialization
    //

    public Message() { }

    public Message(Contact contact, String text) {
        this.date = System.currentTimeMillis();
        this.contact = contact;
        this.text = text;
    }

    /**
     * Media messages composed locally start out as read, unlike text messages.
     */
    public Message(Contact contact, MessageType type, String path) {
        this.date = System.currentTimeMillis();
        this.contact = contact;
        this.type = type;
        this.mediaPath = path;
        this.read = true;
    }


    public Message(Cursor cursor, Contact contact) {
        // The id is read straight from the cursor by column index, while every other column goes
        // through the RecordReader helpers.
        this.id = cursor.getLong(cursor.getColumnIndex("MessageID"));

        this.date = getLongColumn(cursor, "MessageDate");

        this.serverId = getLongColumn(cursor, "MessageServerID");

        this.serverCode = getStringColumn(cursor, "MessageServerCode");

        this.serverCodeUsed = getBooleanColumn(cursor, "MessageServerCodeUsed");

        this.text = getStringColumn(cursor, "MessageText");

        this.fileUrl = getStringColumn(cursor, "MessageURLFile");

        this.read = getBooleanColumn(cursor, "MessageRead");

        this.sent = getBooleanColumn(cursor, "MessageSent");

        this.received = getBooleanColumn(cursor, "MessageReceived");

        this.local = getBooleanColumn(cursor, "MessageLocal");

        this.error = getBooleanColumn(cursor, "MessageError");

        // The literal string null stored as the text is shown as empty text.
        if (text.equals("null")) {
            text = "";
        }

        // A caller that already has the contact passes it in. Otherwise the contact is built from
        // the same cursor row, which must then carry the contact columns.
        if (contact != null) {
            this.contact = contact;
        } else {
            this.contact = new Contact(cursor);
        }

        // Runs last, so the media columns set type and mediaPath after the plain fields are read.
        loadMediaFromCursor(cursor);
    }

    public Message(JSONObject json) throws JSONException {
        // Server dates are in seconds and are stored in milliseconds.
        this.date = 1000 * getLongField(json, AppConfig.KEY_DATE);
        this.serverId = getLongField(json, AppConfig.MESSAGE_ID_KEY);
        this.text = getStringField(json, AppConfig.MESSAGE_TEXT_KEY);
        this.received = getBooleanField(json, AppConfig.MESSAGE_RECEIVED_KEY);
        // Only a message that carries a file type gets a file URL, built from the site domain and
        // the file path. An unknown code keeps the URL but leaves the type as TEXT.
        if (json.has(AppConfig.FILE_TYPE_KEY)) {
            this.fileUrl = "https://" + AppConfig.WWW_DOMAIN + getStringField(json, AppConfig.FILE_KEY);
            switch (json.getString(AppConfig.FILE_TYPE_KEY)) {
                case "A": this.type = MessageType.AUDIO; break;
                case "D": this.type = MessageType.FILE; break;
                case "F": this.type = MessageType.IMAGE; break;
                case "V": this.type = MessageType.VIDEO; break;
                default:  break;
            }
        }
        // A message that was not received is marked as sent
        if (!this.received) { this.sent = true; }
    }
}
