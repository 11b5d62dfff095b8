/*
 * Parses one comma-separated country line into name, ISO code, calling code, optional priority and
 * a flag drawable id, exposed through read-only getters.
 */
package app.media;

import android.content.Context;

/**
 * Item for the Country dropdown list
 */
public class CountryItem {
    private int index, priority;
    private int callingCode, flagResId;
    private String name, isoCode, dialCode;

    public CountryItem(Context context, String str, int index){
        // Expected form is "name,iso,code" with an optional fourth priority field. "Spain,ES,34,2"
        // gives dialCode "+34", callingCode 34, priority 2 and flag "f_es". Fewer than three
        // fields throws ArrayIndexOutOfBoundsException, a non-numeric code or priority throws
        // NumberFormatException, and a comma inside the name shifts every field.
        String[] fields = str.split(",");
        this.index = index;

        this.name = fields[0];

        this.isoCode = fields[1];

        this.callingCode = Integer.parseInt(fields[2]);
        this.dialCode = "+"+fields[2];

        if(fields.length > 3)
            this.priority = Integer.parseInt(fields[3]);
        else
            this.priority = 0;

        String flag_name = "f_"+isoCode.toLowerCase();
        // getIdentifier returns 0 when no drawable with that name exists.
        this.flagResId = context.getApplicationContext().getResources().getIdentifier(flag_name, "drawable", context.getApplicationContext().getPackageName());
    }

    public int getCallingCode() {
        return callingCode;
    }

    public String getDialCode() {
        return dialCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public int getPriority() {
        return priority;
    }

    public int getFlagResId() {
        return flagResId;
    }
}
