/*
 * Contact record built either from a database cursor row or from a server JSON object, with phone
 * accessors that strip the default country code. Both constructors fill the raw fields and then
 * call computeDisplayFields, which derives the name fallback, the initial and hasNoPhone. That
 * call must therefore come after phone and name are set.
 */
package app.model;

import android.database.Cursor;

import java.io.Serializable;

import app.media.PhoneUtils;
import config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Storage class for a contact. You can also use as a data transfer object.
 */

public class Contact extends RecordReader implements Serializable {

    public long id = 0;

    public long serverId = 0;

    public String name = "";

    public String phone = "";

    public String phoneCode = "";

    public String landline = "";

    public String color = AppConfig.DEFAULT_COLOR;

    public String photoUrl = "";

    public boolean hasPhoto = false;

    public String email = "";

    public boolean loadMore = true;

    public boolean blocked = false;

    public String initial = "";

    public boolean hasNoPhone = false;

    /**
     * Neither constructor sets this field.
     */
    public boolean selected = false;

    public Contact() { }

    //
    // Computed properties
    //

    public String getLandline() {
        // replace removes every occurrence of the default country code, not only a leading one.
        return landline.replace(AppConfig.DEFAULT_COUNTRY_CODE, "");
    }

    public String getPhone() {
        return phone.replace(AppConfig.DEFAULT_COUNTRY_CODE, "");
    }

    public String getDisplayName() {
        // Falls back to the landline when computeDisplayFields has marked the contact as having no
        // phone.
        if (hasNoPhone) { return PhoneUtils.formatInternational(landline); }
        return PhoneUtils.formatInternational(phone);
    }

    /**
     * True only when both numbers hold more than the bare country code and differ from each other.
     */
    public boolean hasDistinctLandline() {
        return !phone.isEmpty() && !phone.equals(AppConfig.DEFAULT_COUNTRY_CODE) &&
                !landline.isEmpty() && !landline.equals(AppConfig.DEFAULT_COUNTRY_CODE) &&
                !phone.equals(landline);
    }

    //
    // Utility methods
    //

    protected void computeDisplayFields() {
        // An empty name takes the phone; if both are empty, the initial becomes "?".
        if (name.isEmpty()) { name = phone; }
        if (!name.isEmpty()) {
            initial = String.valueOf(name.charAt(0)).toUpperCase();
        } else { initial = "?"; }
        // A phone equal to just the default country code counts as no phone.
        hasNoPhone = phone.isEmpty() || phone.equals(AppConfig.DEFAULT_COUNTRY_CODE);
    }

    //
    // Initialization
    //

    public Contact(Cursor cursor) {
        id = getLongColumn(cursor, "ContactID");
        name = getStringColumn(cursor, "ContactName");
        phone = getStringColumn(cursor, "ContactPhone");
        phoneCode = getStringColumn(cursor, "ContactPhoneCode");
        landline = getStringColumn(cursor, "ContactLandline");
        color = getStringColumn(cursor, "ContactColor");
        serverId = getLongColumn(cursor, "ContactServerID");
        photoUrl = getStringColumn(cursor, "ContactURLPhoto");
        hasPhoto = getBooleanColumn(cursor, "ContactProfilePhoto");
        email = getStringColumn(cursor, "ContactMail");
        loadMore = getBooleanColumn(cursor, "ContactLoadMore");
        blocked = getBooleanColumn(cursor, "ContactBlocked");
        computeDisplayFields();
    }

    public Contact(JSONObject json) throws JSONException {
        name = json.getString(AppConfig.CONTACT_NAME_KEY);
        // The phone is stored in international form: a plus, the country code, then the number.
        phone = "+" + json.getString(AppConfig.KEY_COUNTRY_CODE) + json.getString(AppConfig.KEY_PHONE_NUMBER);
        if (json.has(AppConfig.KEY_LANDLINE)) {
            landline = json.getString(AppConfig.KEY_LANDLINE);
            // org.json returns the text null for a JSON null, and that text is kept as is without
            // a prefix.
            if (!landline.toLowerCase().equals("null")) {
                landline = "+" + json.getString(AppConfig.KEY_COUNTRY_CODE) + landline;
            }
        }
        color = json.getString(AppConfig.CONTACT_COLOR_KEY);
        // Only serverId comes from JSON; the local id stays 0.
        serverId = json.getLong(AppConfig.CONTACT_ID_KEY);
        if (json.has(AppConfig.CONTACT_PHOTO_KEY)) {
            String photoPath = json.getString(AppConfig.CONTACT_PHOTO_KEY);
            // photoUrl is built only for a real path, and hasPhoto also needs a non-empty profile
            // photo field.
            if (photoPath != null && !photoPath.isEmpty() && !photoPath.equals("null")) {
                this.photoUrl = "https://" + AppConfig.WWW_DOMAIN + photoPath;
                if (json.has(AppConfig.KEY_PROFILE_PHOTO)) {
                    String profilePhoto = json.getString(AppConfig.KEY_PROFILE_PHOTO);
                    if (profilePhoto != null && !profilePhoto.isEmpty() && !profilePhoto.equals("null")) {
                        this.hasPhoto = true;
                    }
                }
            }
        }
        // The blocked key and the email key are required; getBoolean and getString throw
        // JSONException when either is absent.
        if (json.getBoolean(AppConfig.CONTACT_BLOCKED_KEY)) {
            blocked = true;
        }
        email = json.getString(AppConfig.KEY_EMAIL);
        computeDisplayFields();
    }
}
