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

/**
 * Contacts SQLite table class
 */
public class TableContacts extends  Table {

    private static final String TAG = AppConfig.APP_TAG + TableContacts.class.getSimpleName();

    public TableContacts(Context context,int userID) {
        super(context,userID);
    }

    /**
     * Add new user contact into SQLite
     * @param name Contact name
     * @param phone Contact phone number
     * @return New contact id
     */
    public long Insert(String name, String phone) {
        // Empty color makes Insert pick from AppConfig.COLORS by the new row id; server id 0 and
        // blocked "0" are the defaults.
        return Insert(name, phone, "", 0, "0");
    }

    /**
     * Add new user contact into SQLite
     * @param name Contact name
     * @param phone Contact phone number
     * @param color Contact group avatar color
     * @param serverID Contact server ID
     * @param blocked Blocked Contact status
     * @return New contact id
     */
    public long Insert(String name, String phone, String color, long serverID,String blocked) {

        //Remove any space, hyphen or parenthesis in the phone number
        String number = phone.replaceAll("[\\s\\-()]", "");

        // A color without '#' gets one, e.g. "ff8800" becomes "#ff8800"; an empty color is left
        // empty here and filled in after the insert.
        if(!color.isEmpty()){
            //Adds the color prefix
            if (color.charAt(0) != '#') {
                color = "#" + color;
            }
        }

        ContentValues values = new ContentValues();
        values.put(SQLiteDB.COLUMN_CONTACT_NAME, name);
        // Phone is stored stripped, e.g. "+53 (5) 123-4567" becomes "+5351234567"; lookups by
        // phone must pass the stripped form.
        values.put(SQLiteDB.COLUMN_CONTACT_PHONE, number);
        // The code is derived from the stripped number, so every write of the phone also rewrites
        // the code.
        values.put(SQLiteDB.COLUMN_CONTACT_PHONECODE, StringHelper.getVerificationCode(number, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST)); //Generate contact phone number code
        values.put(SQLiteDB.COLUMN_CONTACT_COLOR, color);
        values.put(SQLiteDB.COLUMN_CONTACT_SERVERID, serverID);
        values.put(SQLiteDB.COLUMN_CONTACT_BLOCKED, blocked);

        // The default color depends on the row id, which only exists after the insert; hence
        // insert first and set the color second.
        long insert_id = mDatabase.insert(SQLiteDB.TABLE_CONTACT, null, values);

        if(color.isEmpty()){
            String[] whereArgs = new String[] { Long.toString(insert_id)};
            // Color index is the row id wrapped to the size of COLORS, e.g. contact 3 gets
            // COLORS[3].
            color = AppConfig.COLORS[(int)((insert_id % AppConfig.COLORS.length + AppConfig.COLORS.length) % AppConfig.COLORS.length)];

            ContentValues values1 = new ContentValues();
            values1.put(SQLiteDB.COLUMN_CONTACT_COLOR, color);

            mDatabase.update(SQLiteDB.TABLE_CONTACT, values1, SQLiteDB.COLUMN_CONTACT_ID + " = ?", whereArgs);
        }

        if (AppConfig.APP_DEBUG) {
            LogHelper.Log(TAG, "New contact:"+name+" inserted into sqlite");
        }

        return insert_id;
    }

    /**
     * Method for update Contact data
     * @param contactId Contact ID
     * @param name Contact name
     * @param phone Contact phone number
     * @param color Contact color
     */
    public void Update(long contactId, String name, String phone, String color) {
        // This overload always writes blocked "0", so it unblocks a contact that was blocked.
        Update(contactId, name, phone, color, "0");
    }

    /**
     * Method for update Contact data
     * @param contactId Contact ID
     * @param name Contact name
     * @param phone Contact phone number
     * @param color Contact color
     * @param blocked Blocked Contact status
     */
    public void Update(long contactId, String name, String phone, String color, String blocked){
        //Remove any space, hyphen or parenthesis in the phone number
        String number = phone.replaceAll("[\\s\\-()]", "");

        ContentValues values = new ContentValues();
        values.put(SQLiteDB.COLUMN_CONTACT_NAME, name);
        values.put(SQLiteDB.COLUMN_CONTACT_PHONE, number);
        values.put(SQLiteDB.COLUMN_CONTACT_PHONECODE, StringHelper.getVerificationCode(number, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST)); //Generate contact phone number code
        values.put(SQLiteDB.COLUMN_CONTACT_BLOCKED, blocked);

        // Same normalization as Insert: empty picks from COLORS by id, otherwise '#' is added if
        // missing.
        if(color.isEmpty()){
            color = AppConfig.COLORS[(int)((contactId % AppConfig.COLORS.length + AppConfig.COLORS.length) % AppConfig.COLORS.length)];
        }else if (color.charAt(0) != '#') {
            color = "#" + color;
        }

        values.put(SQLiteDB.COLUMN_CONTACT_COLOR, color);

        String[] whereArgs = new String[] { Long.toString(contactId)};

        // An id with no row changes nothing.
        mDatabase.update(SQLiteDB.TABLE_CONTACT, values, SQLiteDB.COLUMN_CONTACT_ID + " = ?", whereArgs);
    }
    /**
     * Method for update any Contact phone number
     * @param id Contact ID
     * @param phone New phone number
     */
    public void UpdatePhone(long id, String phone) {

        //Remove any space, hyphen or parenthesis in the phone number
        String number = phone.replaceAll("[\\s\\-()]", "");

        // Phone and code are written together so lookups by phone code keep matching the phone.
        ContentValues values = new ContentValues();
        values.put(SQLiteDB.COLUMN_CONTACT_PHONE, number);
        values.put(SQLiteDB.COLUMN_CONTACT_PHONECODE, StringHelper.getVerificationCode(number, AppConfig.CONFIG_CONTACT_PHONECODE_VERIFYST)); //Generate contact phone number code

        String[] whereArgs = new String[] { Long.toString(id)};

        mDatabase.update(SQLiteDB.TABLE_CONTACT, values, SQLiteDB.COLUMN_CONTACT_ID + " = ?", whereArgs);
    }

    /**
     * Method for update any Contact Name
     * @param id Contact ID
     * @param name New Name
     */
    public void UpdateName(long id, String name) {
        ContentValues values = new ContentValues();
        values.put(SQLiteDB.COLUMN_CONTACT_NAME, name);

        String[] whereArgs = new String[] { Long.toString(id)};

        mDatabase.update(SQLiteDB.TABLE_CONTACT, values, SQLiteDB.COLUMN_CONTACT_ID + " = ?", whereArgs);
    }

    /**
     * Method for update any Contact Color
     * @param id Contact ID
     * @param color New color
     */
    public void UpdateColor(long id, String color) {
        ContentValues values = new ContentValues();

        // Unlike Update, an empty color is stored as empty rather than replaced by a COLORS
        // default.
        if (!color.isEmpty() && color.charAt(0) != '#') {
            color = "#" + color;
        }

        values.put(SQLiteDB.COLUMN_CONTACT_COLOR, color);

        String[] whereArgs = new String[] { Long.toString(id)};

        mDatabase.update(SQLiteDB.TABLE_CONTACT, values, SQLiteDB.COLUMN_CONTACT_ID + " = ?", whereArgs);
    }

    /**
     * Method for get all Contacts
     * @return Array with all contacts data
     */
    public List<Map<String, String>> listContacts() {
        // Sorted by name. The blocked flag is not included; only getContact returns it. All values
        // are read as strings.
        List<Map<String, String>> mapList = new ArrayList();

        String selectQuery = "SELECT * FROM "+SQLiteDB.TABLE_CONTACT + " ORDER BY "+SQLiteDB.COLUMN_CONTACT_NAME+" ASC";

        Cursor c = mDatabase.rawQuery(selectQuery,null);

        if (c.moveToFirst()) {
            do {
                HashMap<String, String> mMap = new HashMap();
                mMap.put(SQLiteDB.COLUMN_CONTACT_ID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_ID)));
                mMap.put(SQLiteDB.COLUMN_CONTACT_NAME, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_NAME)));
                mMap.put(SQLiteDB.COLUMN_CONTACT_PHONE, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_PHONE)));
                mMap.put(SQLiteDB.COLUMN_CONTACT_COLOR, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_COLOR)));
                mMap.put(SQLiteDB.COLUMN_CONTACT_SERVERID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_SERVERID)));

                mapList.add(mMap);
            } while (c.moveToNext());
        }

        c.close();

        return mapList;
    }

    /**
     * Method for get a Contact
     * @param contact_id Contact ID
     * @return An array with all contact data
     */
    public Map<String, String> getContact(long contact_id){
        Map<String, String> mapList = new HashMap<>();
        // The id is quoted, yet still matches the INTEGER key because SQLite applies the column's
        // integer affinity to the literal.
        String selectQuery = "SELECT * FROM "+ SQLiteDB.TABLE_CONTACT + " WHERE " + SQLiteDB.COLUMN_CONTACT_ID + " = '" + contact_id+"'";

        Cursor c = mDatabase.rawQuery(selectQuery, null);

        // Returns an empty map when the id is not found.
        if(c.getCount() == 1){
            c.moveToFirst();
            mapList.put(SQLiteDB.COLUMN_CONTACT_ID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_ID)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_NAME, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_NAME)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_PHONE, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_PHONE)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_COLOR, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_COLOR)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_BLOCKED, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_BLOCKED)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_SERVERID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_SERVERID)));
        }
        c.close();

        return mapList;
    }

    /**
     * Method for get a Contact by it phone number
     * @param contact_phone Contact phone number
     * @return An array with all contact data
     */
    public Map<String, String> getContactByPhone(String contact_phone){
        Map<String, String> mapList = new HashMap();
        String selectQuery = "SELECT * FROM "+ SQLiteDB.TABLE_CONTACT + " WHERE " + SQLiteDB.COLUMN_CONTACT_PHONE + " = ?";

        // Matches the stored stripped number exactly, so a formatted number finds nothing.
        Cursor c = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(contact_phone)});

        // Two or more contacts with the same phone yield an empty map, the same as none.
        if(c.getCount() == 1){
            c.moveToFirst();
            mapList.put(SQLiteDB.COLUMN_CONTACT_ID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_ID)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_NAME, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_NAME)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_PHONE, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_PHONE)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_COLOR, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_COLOR)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_SERVERID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_SERVERID)));
        }
        c.close();

        return mapList;
    }

    /**
     * Method for get a Contact by it phone number code
     * @param phoneCode Contact phone code
     * @return An array with all contact data
     */
    public Map<String, String> getContactByPhoneCode(String phoneCode){
        Map<String, String> mapList = new HashMap();
        String selectQuery = "SELECT * FROM "+ SQLiteDB.TABLE_CONTACT + " WHERE " + SQLiteDB.COLUMN_CONTACT_PHONECODE + " = ?";

        Cursor c = mDatabase.rawQuery(selectQuery, new String[]{String.valueOf(phoneCode)});

        // Likewise, a phone code shared by several contacts yields an empty map.
        if(c.getCount() == 1){
            c.moveToFirst();
            mapList.put(SQLiteDB.COLUMN_CONTACT_ID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_ID)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_NAME, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_NAME)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_PHONE, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_PHONE)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_COLOR, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_COLOR)));
            mapList.put(SQLiteDB.COLUMN_CONTACT_SERVERID, c.getString(c.getColumnIndex(SQLiteDB.COLUMN_CONTACT_SERVERID)));
        }
        c.close();

        return mapList;
    }

    /**
     * Update local stored contact Server ID
     * @param contactID Contact ID
     * @param contactServerID New contact server ID
     */
    public void UpdateContactServerID(long contactID, long contactServerID){
        String updateQuery = "UPDATE "+SQLiteDB.TABLE_CONTACT + " SET "+SQLiteDB.COLUMN_CONTACT_SERVERID
            +" = '"+contactServerID+"' WHERE " + SQLiteDB.COLUMN_CONTACT_ID + " = '" + contactID+"'";
        Cursor c = mDatabase.rawQuery(updateQuery, null);
        // rawQuery only runs the statement when the cursor is first moved, so this moveToFirst is
        // what performs the UPDATE.
        c.moveToFirst();
        c.close();
    }

    /**
     * Method for get a Contact color
     * @param contactID Contact ID
     * @return Color hex string
     */
    public String getContactColor(long contactID) {
        // Returns "" when the contact is not found.
        return getContactProperty(contactID, SQLiteDB.COLUMN_CONTACT_COLOR);
    }

    /**
     * Method for get a Contact phone number
     * @param contactID Contact ID
     * @return Contact phone number
     */
    public String getContactNumber(long contactID){
        return getContactProperty(contactID, SQLiteDB.COLUMN_CONTACT_PHONE);
    }

    /**
     * Method for get a Contact phone number using server ID
     * @param contactServerID Contact server ID
     * @return Contact phone number
     */
    public String getContactNumberByServerID(long contactServerID){
        return getContactPropertyByServerID(contactServerID, SQLiteDB.COLUMN_CONTACT_PHONE);
    }

    /**
     * Method for get a Contact Server ID
     * @param contactID Contact ID
     * @return Contact server ID
     */
    public long getContactServerID(long contactID) {
        String serverID = getContactProperty(contactID, SQLiteDB.COLUMN_CONTACT_SERVERID);
        // "" from a missing contact maps to 0; a stored server id of 0 also returns 0, so 0 cannot
        // tell the two apart.
        return (serverID != null && !serverID.isEmpty())?Long.parseLong(serverID):0;
    }

    /**
     * Method for get a Contact ID by Server ID
     * @param contactServerID Contact Server ID
     * @return Contact ID
     */
    public long getContactIDByServerID(long contactServerID) {
        String contactID = getContactPropertyByServerID(contactServerID, SQLiteDB.COLUMN_CONTACT_ID);
        // 0 means no contact with that server id was found.
        return (contactID != null && !contactID.isEmpty()) ?Long.parseLong(contactID):0;
    }

    /**
     * Method for get property Contact
     * @param contactID Contact ID
     * @return value
     */
    private String getContactProperty(long contactID, String contactProperty) {

        String value;

        String selectQuery = "SELECT "+ contactProperty+" FROM "+SQLiteDB.TABLE_CONTACT + " WHERE " + SQLiteDB.COLUMN_CONTACT_ID + " = '" + contactID+"'";

        Cursor c = mDatabase.rawQuery(selectQuery, null);

        // Anything but exactly one row returns ""; a single row whose column is NULL returns null.
        if(c.getCount() == 1){
            c.moveToFirst();
            value = c.getString(c.getColumnIndex(contactProperty));
            c.close();
        }else{ //Theres more than one contact result or none
            c.close();
            value = "";
        }

        return value;
    }

    /**
     * Method for get property Contact by server id
     * @param contactServerID Contact Server ID
     * @return Value
     */
    private String getContactPropertyByServerID(long contactServerID, String contactProperty) {
        String value;
        String selectQuery = "SELECT "+ contactProperty+" FROM "+SQLiteDB.TABLE_CONTACT + " WHERE " + SQLiteDB.COLUMN_CONTACT_SERVERID + " = '" + contactServerID+"'";
        Cursor c = mDatabase.rawQuery(selectQuery, null);

        // Unlike the id lookup, several rows with the same server id are accepted and one of them
        // supplies the value.
        if(c.getCount() > 0){
            c.moveToFirst();
            value = c.getString(c.getColumnIndex(contactProperty));
            c.close();
        }else{
            c.close();
            value = "";
        }
        return value;
    }

    /**
     * Check if contact is already saved in local contact
     * @param contactServerID Contact Server ID
     * @return Exists ?
     */
    public boolean existContact(long contactServerID) {
        // Contacts inserted without a server id default to 0, so existContact(0) is true whenever
        // any such contact exists.
        String selectQuery = "SELECT "+SQLiteDB.COLUMN_CONTACT_ID+" FROM "+SQLiteDB.TABLE_CONTACT + " WHERE " + SQLiteDB.COLUMN_CONTACT_SERVERID + " = '" + contactServerID+"'";
        Cursor c = mDatabase.rawQuery(selectQuery, null);
        boolean exists = (c.getCount() > 0);
        c.close();
        return exists;
    }

    /**
     * Method for set Blocked a Contact
     * @param contactID Contact ID
     * @param blocked Blocked status (0:false, 1:true)
     */
    public void setBlockedContact(int contactID, int blocked) {
        String updateQuery = "UPDATE "+ SQLiteDB.TABLE_CONTACT + " SET "+SQLiteDB.COLUMN_CONTACT_BLOCKED
                +" = '"+blocked+"' WHERE "+ SQLiteDB.COLUMN_CONTACT_ID + " = '" + contactID+"'";
        Cursor c = mDatabase.rawQuery(updateQuery, null);
        // As in UpdateContactServerID, moving the cursor is what executes the UPDATE.
        c.moveToFirst();
        c.close();
    }

    /**
     * Method for remove a Contact
     * @param contactID Contact to be removed ID
     */
    public void DeleteContact(int contactID) {
        String[] whereArgs = new String[] { Integer.toString(contactID)};
        mDatabase.delete(SQLiteDB.TABLE_CONTACT, SQLiteDB.COLUMN_CONTACT_ID + " = ?", whereArgs);
        // The contact's messages are deleted too, matched by MessageContactID against the same id.
        mDatabase.delete(SQLiteDB.TABLE_MESSAGE, SQLiteDB.COLUMN_MESSAGE_CONTACTID + " = ?", whereArgs);
    }

    /**
     * Remove all Contacts
     */
    public void emptyTable() {
        // Removes contacts only; their rows in the message table remain.
        mDatabase.execSQL("delete from "+ SQLiteDB.TABLE_CONTACT);
    }
}
