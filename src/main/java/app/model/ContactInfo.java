/*
 * Contact info read from a JSON object: name, phone and email come from the image, title and
 * action keys, and getString throws JSONException if any key is missing.
 */
package app.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import config.AppConfig;

/**
 * Represents information returned about a contact.
 */

public class ContactInfo extends RecordReader implements Serializable {
    public String name = "";
    public String phone = "";
    public String email = "";

    public ContactInfo(JSONObject json) throws JSONException {
        this.name = json.getString(AppConfig.KEY_IMAGE);
        this.phone = json.getString(AppConfig.KEY_TITLE);
        this.email = json.getString(AppConfig.KEY_ACTION);
    }

}
