/*
 * Turns one account-history row into display data: an icon resource, a Spanish description chosen
 * by the row's Type, and a day label from its Date timestamp. All cursor reads go through the
 * RecordReader helpers.
 */
package app.model;

import android.database.Cursor;

import com.welnelin.cubamessengerapp.R;

import app.media.AppLogger;
import app.media.TimeFormatter;

public class AccountActivity extends RecordReader {
    private static final String logTag = "CMAPP_" + AccountActivity.class.getSimpleName();

    public long id = 0;
    public int type = 0;
    public int iconResId = 0;
    public String description = "";
    public String date = "";

    public AccountActivity(Cursor cursor) {
        this.id = getLongColumn(cursor, "Id");
        this.type = getIntColumn(cursor, "Type");
        String amountString = getStringColumn(cursor, "Amount");
        int amount = 0;
        try {
            // The cast truncates, so "14.0" gives 14 and "9.7" gives 9. An empty or non-numeric
            // Amount is logged and leaves amount at 0.
            amount = (int) Double.parseDouble(amountString);
        } catch (NumberFormatException error) {
            AppLogger.logException(logTag, error);
        }
        // Types other than 1 to 4 leave the icon at 0 and the description empty.
        switch (type) {
            case 1:
                iconResId = R.drawable.recharge_icon_text;
                // Amounts of zero or below, including failed parses, show the raw Amount text.
                if (amount > 0) {
                    switch (amount) {
                        case  9: this.description = "Recarga de 9 GB"; break;
                        case 14: this.description = "Recarga de 14 GB"; break;
                        case 20: this.description = "Recarga de 20 GB"; break;
                        default: this.description = "Recarga de " + amount + "";
                    }
                } else {
                    description = "Recarga de " + amountString;
                }
                break;
            case 2:
                iconResId = R.drawable.nauta_icon;
                if (amount > 0) {
                    description = "Recarga Nauta de " + amount + "";
                } else {
                    description = "Recarga Nauta de " + amountString;
                }
                break;
            case 3:
                iconResId = R.drawable.call_icon_text;
                if (amount == 0) {
                    description = "Llamada de 0 minutos";
                } else {
                    // Integer division plus one, so 125 gives 3 minutes and exactly 60 gives 2.
                    int minutes = amount / 60 + 1;
                    description = "Llamada de " + minutes + " minutos";
                }
                break;
            case 4:
                iconResId = R.drawable.message_icon_text;
                description = getStringColumn(cursor, "Text");
                // Texts over 30 characters are cut to 30 and followed by an ellipsis.
                if (description.length() > 30) {
                    description = description.substring(0, 30) + "...";
                }
                break;
        }
        // An empty or non-numeric Date throws NumberFormatException out of the constructor.
        long timestamp = Long.parseLong(getStringColumn(cursor, "Date"));
        date = TimeFormatter.formatDayLabel(timestamp);
    }
}
