/*
 * Splits an international number into country-code and national-number strings using
 * libphonenumber. Null, empty or unparseable input leaves both fields empty, and parse errors are
 * logged.
 */
package app.model;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.media.AppLogger;

/**
 * Parses a phone number and extracts its country code and national
 * number.
 */

public class PhoneParts {
    private static final String logTag = "CMAPP_" + PhoneParts.class.getSimpleName();

    public String countryCode = "";

    public String nationalNumber = "";

    public PhoneParts(String phone) {
        if (phone == null || phone.isEmpty()) { return; }
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            // With no default region, the number must carry a leading plus and country code. The
            // national number is a long, so any leading zero is lost in the string.
            Phonenumber.PhoneNumber number = phoneUtil.parse(phone, null);
            countryCode = Integer.toString(number.getCountryCode());
            nationalNumber = Long.toString(number.getNationalNumber());
        } catch (Exception error) {
            AppLogger.logException(logTag, error);
        }
    }
}
