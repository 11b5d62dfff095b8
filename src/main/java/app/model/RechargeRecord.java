/*
 * Holds one recharge, read either from a local table row or from a server JSON object. Both
 * constructors fill a display Contact, and a nauta account, when present, is shown in place of the
 * phone. Only the JSON path tries to link the phone to a stored contact through the ContactDao.
 */
package app.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import app.contacts.ContactDao;
import config.AppConfig;

/**
 * Record read from a JSON object and linked to a local contact.
 */

public class RechargeRecord extends RecordReader {

    public long id = 0;

    public long serverId = 0;

    public long timestampMillis = 0;

    public long contactId = 0;

    public String phone = "";

    public String nautaAccount = "";

    public String amount = "";

    public int rechargeType = 0;

    public Contact contact = new Contact();

    //
    // Initialization
    //

    private static final String logTag = "CMAPP_" + RechargeRecord.class.getSimpleName();

    /**
     * A row of the recharges table (RechargeDao), with its field mapping.
     */
    public RechargeRecord(Cursor cursor) {
        this.id = getLongColumn(cursor, "RechargeID");
        this.serverId = getLongColumn(cursor, "RechargeServerID");
        this.timestampMillis = getLongColumn(cursor, "RechargeDate");
        this.contactId = getLongColumn(cursor, "RechargeContactID");
        this.phone = getStringColumn(cursor, "RechargeContactPhone");
        this.nautaAccount = getStringColumn(cursor, "RechargeContactNauta");
        this.amount = getStringColumn(cursor, "RechargeAmount");
        this.rechargeType = getIntColumn(cursor, "RechargeType");
        // A non-empty nauta account takes precedence over the phone for both the shown name and
        // the shown phone. This path never looks up a stored contact, so contactId comes only from
        // the row.
        this.contact.name = nautaAccount.isEmpty() ? phone : nautaAccount;
        this.contact.phone = nautaAccount.isEmpty() ? phone : nautaAccount;
    }

    public RechargeRecord(JSONObject json, ContactDao contactDao) throws JSONException {

        this.serverId = getLongField(json, AppConfig.CALL_ID_ALT_KEY);
        // Server dates arrive in seconds; for example 5 becomes 5000 milliseconds.
        this.timestampMillis = 1000 * getLongField(json, AppConfig.KEY_DATE);
        this.phone = getStringField(json, AppConfig.KEY_PHONE_NUMBER);
        this.nautaAccount = getStringField(json, AppConfig.NAUTA_KEY);
        this.amount = getStringField(json, AppConfig.AMOUNT_KEY);
        this.rechargeType = getIntField(json, AppConfig.TYPE_KEY);
        // Lookup contact info
        if (phone.isEmpty() || phone.equals(AppConfig.DEFAULT_COUNTRY_CODE)) {
            this.contact.name = nautaAccount;
            this.contact.phone = nautaAccount;
            return;
        }
        Contact storedContact = contactDao.findByPhoneOrLandline(phone);
        // An id above zero links the stored contact. Without a match, the phone becomes the name
        // and the shown phone is the nauta account when there is one. For example, phone X with
        // account Y shows name X and phone Y.
        if (storedContact.id > 0) {
            this.contactId = storedContact.id;
            this.contact = storedContact;
        } else {
            this.contact.name = phone;
            if (nautaAccount.isEmpty()) {
                this.contact.phone = phone;
            } else {
                this.contact.phone = nautaAccount;
            }
        }
    }
}
