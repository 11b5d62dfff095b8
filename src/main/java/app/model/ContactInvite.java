package app.model;

import org.json.JSONException;
import org.json.JSONObject;

import app.contacts.ContactDao;
import config.AppConfig;

/**
 * Storage class for invitation requests. You can also
 * use as a data transfer object.
 */

public class ContactInvite extends RecordReader {
    private static final String logTag = "CMAPP_" + ContactInvite.class.getSimpleName();

    public long id = 0;

    public String title = "";

    public long timestamp = 0;

    public long timestampMillis = 0;

    public long contactId = 0;

    public String phone = "";

    public boolean isRead = false;

    public boolean isAccepted = false;

    public long status = 0;

    public Contact contact = new Contact();

    public ContactInvite() { }

    //
    // Initialization
    //

    public ContactInvite(JSONObject json, ContactDao contactDao) throws JSONException {
        this.title = getStringField(json, AppConfig.KEY_PROVIDER_ID);
        this.timestamp = getLongField(json, AppConfig.KEY_ID);
        this.timestampMillis = 1000 * getLongField(json, AppConfig.KEY_DATE);
        this.phone = getStringField(json, AppConfig.KEY_PHONE_NUMBER);
        this.isRead = false;
        this.status = getLongField(json, AppConfig.KEY_DURATION);
        this.isAccepted = getLongField(json, AppConfig.KEY_STATUS) == 2;
        // Lookup contact info
        Contact storedContact = contactDao.findByPhoneOrLandline(phone);
        if (storedContact.id > 0) {
            this.contactId = storedContact.id;
            this.contact = storedContact;
        } else {
            this.contact.name = phone;
            this.contact.phone = phone;
        }
    }
}
