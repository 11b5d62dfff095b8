package app.model;

import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;

import app.media.TimeFormatter;

public class ContactActivity extends Contact {
    private static final String logTag = "CMAPP_" + ContactActivity.class.getSimpleName();

    public String amountLabel = config.AppConfig.EMPTY_RECHARGES_TEXT;
    public String dateLabel = config.AppConfig.EMPTY_CALLS_TEXT;
    public String timeLabel = config.AppConfig.EMPTY_MESSAGES_TEXT;
    public String htmlDescription = config.AppConfig.EMPTY_RESULTS_TEXT;

    public Spanned getSpannedDescription() {
        return Html.fromHtml(htmlDescription, Html.FROM_HTML_MODE_COMPACT);
    }

    public ContactActivity(Cursor cursor) {
        super(cursor);
        applyCursorFields(cursor);
        computeDisplayFields();
    }

    public void applyCursorFields(Cursor cursor) {
        int type = getIntColumn(cursor, "Type");
        long date = getLongColumn(cursor, "Date");
        switch (type) {
            case 1:
                amountLabel = TimeFormatter.formatSentMessage(date, getStringColumn(cursor, "Amount"));
                String text = getStringColumn(cursor, "Target");
                if (!text.isEmpty()) { phone = text; }
                break;
            case 2:
                amountLabel = TimeFormatter.formatSentMessage(date, getStringColumn(cursor, "Amount"));
                phone = getStringColumn(cursor, "Target") + config.AppConfig.NAUTA_COM_DOMAIN_SUFFIX;
                break;
            case 3:
                dateLabel = TimeFormatter.formatLastCall(date);
                text = getStringColumn(cursor, "Target");
                if (!text.isEmpty()) { phone = text; }
                break;
            case 4:
                timeLabel = TimeFormatter.formatLastMessage(date);
                break;
        }
    }
}
