/*
 * Contact enriched with its latest recharge, call and message labels taken from an activity row.
 * The constructor reads the contact columns through super and lets applyCursorFields replace the
 * phone with the activity Target. It then recomputes the display fields so the initial and
 * hasNoPhone follow the new phone.
 */
package app.model;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import app.media.TimeFormatter;

public class ContactActivity extends Contact {
    private static final String logTag = "CMAPP_" + ContactActivity.class.getSimpleName();

    public String lastRechargeLabel = config.AppConfig.EMPTY_RECHARGES_TEXT;
    public String lastCallLabel = config.AppConfig.EMPTY_CALLS_TEXT;
    public String lastMessageLabel = config.AppConfig.EMPTY_MESSAGES_TEXT;
    public String htmlDescription = config.AppConfig.EMPTY_RESULTS_TEXT;

    public Spanned getSpannedDescription() {
        return Html.fromHtml(htmlDescription, Html.FROM_HTML_MODE_COMPACT);
    }

    public ContactActivity(Cursor cursor) {
        super(cursor);
        applyCursorFields(cursor);
        // A name that was empty was already set to the original phone by super, so only initial
        // and hasNoPhone change here.
        computeDisplayFields();
    }

    public void applyCursorFields(Cursor cursor) {
        int type = getIntColumn(cursor, "Type");
        long date = getLongColumn(cursor, "Date");
        switch (type) {
            case 1:
                lastRechargeLabel = TimeFormatter.formatSentMessage(date, getStringColumn(cursor, "Amount"));
                String text = getStringColumn(cursor, "Target");
                // An empty Target keeps the stored phone.
                if (!text.isEmpty()) { phone = text; }
                break;
            case 2:
                lastRechargeLabel = TimeFormatter.formatSentMessage(date, getStringColumn(cursor, "Amount"));
                // The suffix is appended even when Target is empty.
                phone = getStringColumn(cursor, "Target") + config.AppConfig.NAUTA_COM_DOMAIN_SUFFIX;
                break;
            case 3:
                lastCallLabel = TimeFormatter.formatLastCall(date);
                text = getStringColumn(cursor, "Target");
                if (!text.isEmpty()) { phone = text; }
                break;
            case 4:
                lastMessageLabel = TimeFormatter.formatLastMessage(date);
                break;
        }
    }
}
