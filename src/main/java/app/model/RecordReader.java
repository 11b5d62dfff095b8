/*
 * Base class whose package-private helpers read typed values from a Cursor column or a JSON key,
 * turning absent or empty values into 0, false or an empty string. Subclasses in the package call
 * them from their constructors.
 */
package app.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds common methods for reading data from a Cursor or JSONObject.
 */

public abstract class RecordReader {

    //
    // Cursor methods
    //

    boolean getBooleanColumn(Cursor cursor, String column) {
        // Only the exact text 1 counts as true; null, empty and every other value give false.
        int columnIndex = cursor.getColumnIndex(column);
        String value = cursor.getString(columnIndex);
        return value != null && !value.isEmpty() && value.equals("1");
    }

    int getIntColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        String value = cursor.getString(columnIndex);
        int result = 0;
        // Null or empty gives 0, while other non-numeric text throws NumberFormatException.
        if (value != null && !value.isEmpty()) {
            result = Integer.parseInt(value);
        }
        return result;
    }

    long getLongColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        String value = cursor.getString(columnIndex);
        long result = 0;
        if (value != null && !value.isEmpty()) {
            result = Long.parseLong(value);
        }
        return result;
    }

    String getStringColumn(Cursor cursor, String column) {
        int columnIndex = cursor.getColumnIndex(column);
        String value = cursor.getString(columnIndex);
        // Null becomes an empty string, so callers can use String methods without a null check.
        if (value == null) { value = ""; }
        return value;
    }

    //
    // JSON methods
    //

    boolean getBooleanField(JSONObject json, String key) throws JSONException {
        boolean result = false;
        if (json.has(key)) {
            Object value = json.get(key);
            // Accepts a Boolean, the strings true (any case) or 1, or a nonzero Integer. Other
            // types, such as Long or Double, give false.
            if (value instanceof Boolean) { result = (Boolean) value; }
            else if (value instanceof String) {
                String stringValue = (String) value;
                result = "true".equalsIgnoreCase(stringValue) || "1".equals(stringValue);
            }
            else if (value instanceof Integer) {
                //noinspection ConstantConditions
                result = !((Integer) value).equals(0);
            }
        }
        return result;
    }

    float getFloatField(JSONObject json, String key) throws JSONException {
        float value = 0.0f;
        if (json.has(key)) {
            String text = json.getString(key);
            // Parsed from the string form; a missing key gives 0, but non-numeric text throws
            // NumberFormatException.
            value = Float.parseFloat(text);
        }
        return value;
    }

    int getIntField(JSONObject json, String key) throws JSONException {
        int value = 0;
        // A missing key gives 0, and a value that is not numeric makes getInt throw JSONException.
        if (json.has(key)) { value = json.getInt(key); }
        return value;
    }

    long getLongField(JSONObject json, String key) throws JSONException {
        long value = 0;
        if (json.has(key)) { value = json.getLong(key); }
        return value;
    }

    String getStringField(JSONObject json, String key) throws JSONException {
        String result = "";
        if (json.has(key)) {
            result = json.getString(key);
            // org.json returns the text null for a JSON null, which is mapped to an empty string
            // here.
            if (result.equals("null")) { result = ""; }
        }
        return result;
    }
}
