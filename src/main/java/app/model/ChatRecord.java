package app.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import app.contacts.ContactDao;
import config.AppConfig;

/**
 * Record read from a JSON object and linked to a local contact.
 */

public class ChatRecord extends RecordReader {

    public long id = 0;

    public long chatId = 0;

    public long timestampMillis = 0;

    public long contactId = 0;

    public String phone = "";

    public String alternatePhone = "";

    public String text = "";

    public int status = 0;

    public Contact contact = new Contact();

    //
    // Initialization
    //

    private static final String logTag = "CMAPP_" + ChatRecord.class.getSimpleName();

    /**
     * A row of the recharges table (RechargeDao), with its field mapping.
     */
    public ChatRecord(Cursor cursor) {
        this.id = getLongColumn(cursor, "RechargeID");
        this.chatId = getLongColumn(cursor, "RechargeServerID");
        this.timestampMillis = getLongColumn(cursor, "RechargeDate");
        this.contactId = getLongColumn(cursor, "RechargeContactID");
        this.phone = getStringColumn(cursor, "RechargeContactPhone");
        this.alternatePhone = getStringColumn(cursor, "RechargeContactNauta");
        this.text = getStringColumn(cursor, "RechargeAmount");
        this.status = getIntColumn(cursor, "RechargeType");
        this.contact.name = alternatePhone.isEmpty() ? phone : alternatePhone;
        this.contact.phone = alternatePhone.isEmpty() ? phone : alternatePhone;
    }

    public ChatRecord(JSONObject json, ContactDao contactDao) throws JSONException {

        this.chatId = getLongField(json, AppConfig.CALL_ID_ALT_KEY);
        this.timestampMillis = 1000 * getLongField(json, AppConfig.KEY_DATE);
        this.phone = getStringField(json, AppConfig.KEY_PHONE_NUMBER);
        this.alternatePhone = getStringField(json, AppConfig.NAUTA_KEY);
        this.text = getStringField(json, AppConfig.AMOUNT_KEY);
        this.status = getIntField(json, AppConfig.TYPE_KEY);
        // Lookup contact info
        if (phone.isEmpty() || phone.equals(AppConfig.DEFAULT_COUNTRY_CODE)) {
            this.contact.name = alternatePhone;
            this.contact.phone = alternatePhone;
            return;
        }
        Contact storedContact = contactDao.findByPhoneOrLandline(phone);
        if (storedContact.id > 0) {
            this.contactId = storedContact.id;
            this.contact = storedContact;
        } else {
            this.contact.name = phone;
            if (alternatePhone.isEmpty()) {
                this.contact.phone = phone;
            } else {
                this.contact.phone = alternatePhone;
            }
        }
    }
}
