/*
 * Holds one call, either empty by default or parsed from a server JSON object. The JSON
 * constructor reads values through the RecordReader helpers and converts the date from seconds to
 * milliseconds. It then looks up the phone in the ContactDao. The record ends up pointing either
 * at a stored contact or at a placeholder named after the number.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.contacts.ContactDao;
import config.AppConfig;

/**
 * Storage class for calls (a row of the calls table). You can also
 * use as a data transfer object.
 */

public class CallRecord extends RecordReader {
    private static final String logTag = "CMAPP_" + CallRecord.class.getSimpleName();

    public long id = 0;

    public String providerCallId = "";

    public long serverId = 0;

    public long dateMillis = 0;

    public long contactId = 0;

    public String phone = "";

    public boolean received = false;

    public boolean successful = false;

    public long duration = 0;

    public Contact contact = new Contact();

    public CallRecord() { }

    //
    // Initialization
    //

    public CallRecord(JSONObject json, ContactDao contactDao) throws JSONException {
        this.providerCallId = getStringField(json, AppConfig.KEY_PROVIDER_ID);
        this.serverId = getLongField(json, AppConfig.KEY_ID);
        // Server dates arrive in seconds; for example 60 becomes 60000 milliseconds.
        this.dateMillis = 1000 * getLongField(json, AppConfig.KEY_DATE);
        this.phone = getStringField(json, AppConfig.KEY_PHONE_NUMBER);
        this.received = false;
        this.duration = getLongField(json, AppConfig.KEY_DURATION);
        // Only a status of exactly 2 counts as successful; any other value leaves the call
        // unsuccessful.
        this.successful = getLongField(json, AppConfig.KEY_STATUS) == 2;
        // Lookup contact info
        Contact storedContact = contactDao.findByPhoneOrLandline(phone);
        // An id above zero means the lookup matched a stored contact. Otherwise contactId stays 0,
        // and the default Contact shows the raw number as both its name and its phone.
        if (storedContact.id > 0) {
            this.contactId = storedContact.id;
            this.contact = storedContact;
        } else {
            this.contact.name = phone;
            this.contact.phone = phone;
        }
    }
}
