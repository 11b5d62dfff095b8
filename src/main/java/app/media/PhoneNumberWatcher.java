/*
 * Reformats a phone number in an editable text while the user types, using libphonenumber's
 * as-you-type formatter for the default locale's country. It keeps the cursor beside the same
 * digit, puts a '+' at the start, and passes the resulting text to a callback after each edit. An
 * edit that adds or removes separator characters pauses formatting until the field is emptied,
 * which lets the user lay out the number by hand.
 */
package app.media;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

public class PhoneNumberWatcher implements TextWatcher {

    private ResultCallback listener;
    /** Cached formatter for a specific country */
    private AsYouTypeFormatter formatter;
    /** Whether the text is being replaced by this watcher */
    private boolean isFormatting = false;
    /** Whether formatting is paused until the text is erased */
    private boolean suppressChanges;

    public PhoneNumberWatcher(ResultCallback listener) {
        this(Locale.getDefault().getCountry());
        this.listener = listener;
    }

    private PhoneNumberWatcher(String countryCode) {
        if (countryCode == null) throw new IllegalArgumentException();
        formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode);
    }

    private String inputDigit(char c, boolean lastDigit) {
        // Only the character just before the cursor uses the remembering variant, so the formatter
        // can report where it landed in the formatted output.
        return lastDigit ?
                formatter.inputDigitAndRememberPosition(c) :
                formatter.inputDigit(c);
    }

    /** Checks for separators among the count characters starting at start. */
    private boolean hasDigitsInRange(CharSequence s, int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (! PhoneNumberUtils.isNonSeparator(s.charAt(i))) return true;
        }
        return false;
    }

    /**
     * Reformats the number held in s.
     * @param position 0-based index of the cursor in s.
     * @return the formatted number, or null if s holds no digits.
     */
    private String formatNumber(CharSequence s, int position) {
        // Index of the character just before the cursor.
        int cursor = position - 1;
        String formatted = null;
        char lastChar = 0;
        boolean rememberPosition = false;

        formatter.clear();

        // Each dialable character is fed one step late, once it is known whether the cursor index
        // was passed. For "123" with the cursor at 3, cursor is 2, so '1' and '2' are fed plainly
        // and '3' is fed with its position remembered. Separators are never fed.
        for (int i = 0, count = s.length(); i < count; i++) {
            char c = s.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastChar != 0) {
                    formatted = inputDigit(lastChar, rememberPosition);
                    rememberPosition = false;
                }
                lastChar = c;
            }
            if (i == cursor) rememberPosition = true;
        }
        if (lastChar != 0) formatted = inputDigit(lastChar, rememberPosition);
        return formatted;
    }

    private void reset() {
        // Pauses formatting and clears the formatter's digits; afterTextChanged keeps the pause
        // until the text is empty.
        suppressChanges = true;
        formatter.clear();
    }

    @Override
    public synchronized void afterTextChanged(Editable s) {
        if (suppressChanges) {
            suppressChanges = s.length() != 0;    // Keep resetting unless the text has been erased
            return;
        }
        // Blocks the nested callbacks fired by the replace and insert below from formatting again.
        if (isFormatting) return;

        String formatted = formatNumber(s, Selection.getSelectionEnd(s));

        if (formatted != null) {
            int rememberedPos = formatter.getRememberedPosition();
            isFormatting = true;
            s.replace(0, s.length(), formatted, 0, formatted.length());

            // When the formatted text lacks a leading '+', one is added. The text then no longer
            // equals formatted, so the remembered cursor position is not applied.
            if (s.charAt(0) != '+') {
                s.insert(0, "+");
            }

            if (formatted.equals(s.toString())) Selection.setSelection(s, rememberedPos);
            isFormatting = false;
        } else if (s.length() == 0) {
            isFormatting = false;
        }

        // Called on every edit not stopped by the pause or by the re-entry guard, whether or not
        // the text was reformatted.
        if (listener!=null)
            listener.onResult(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Triggers the pause when the characters about to be removed include a separator, such as
        // deleting a '-' that the formatter inserted.
        if ((! isFormatting)               &&
                (! suppressChanges)        &&
                (count > 0)                &&
                hasDigitsInRange(s, start, count))
            reset();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same check for newly inserted characters, such as typing a space.
        if ((! isFormatting)               &&
                (! suppressChanges)        &&
                (count > 0)                &&
                hasDigitsInRange(s, start, count))
            reset();
    }
}
