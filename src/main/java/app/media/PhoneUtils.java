/*
 * Phone number helpers: a fixed rewrite of certain prefixes, a length test for local numbers,
 * removal of formatting, and region lookups built on libphonenumber and the telephony service. On
 * numbers that don't parse, the region and flag helpers fall back to the input, null or a default
 * flag instead of throwing.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welnelin.cubamessengerapp.R;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

public abstract class PhoneUtils {

    private static final String TAG = "CMAPP_" + PhoneUtils.class.getSimpleName();

    public static String normalizePhone(String phone) {

        // Numbers without "119" anywhere are returned unchanged.
        if (!phone.contains("119")){
            return phone;
        }

        // Each rule matches an exact length and prefix and keeps the last ten digits after "+1".
        // Every result is 12 characters, shorter than any rule's length, so at most one rewrite
        // applies. For example, "+1195551234567" (14 chars) matches "+119" and becomes
        // "+15551234567".
        if (phone.length()==17 && phone.substring(0,7).equals("+100119")){
            phone = "+1" + phone.substring(7);
        }
        if (phone.length()==16 && phone.substring(0,6).equals("+10119")){
            phone = "+1" + phone.substring(6);
        }
        if (phone.length()==15 && phone.substring(0,5).equals("+1119")){
            phone = "+1" + phone.substring(5);
        }

        if (phone.length()==14 && phone.substring(0,4).equals("+119")){
            phone = "+1" + phone.substring(4);
        }
        // These rules also drop a "1" that follows "119"; for example, "+11915551234567" (15
        // chars) becomes "+15551234567".
        if (phone.length()==18 && phone.substring(0,8).equals("+1001191")){
            phone = "+1" + phone.substring(8);
        }
        if (phone.length()==17 && phone.substring(0,7).equals("+101191")){
            phone = "+1" + phone.substring(7);
        }
        if (phone.length()==16 && phone.substring(0,6).equals("+11191")){
            phone = "+1" + phone.substring(6);
        }
        if (phone.length()==15 && phone.substring(0,5).equals("+1191")){
            phone = "+1" + phone.substring(5);
        }

        return phone;
    }

    public static boolean isLocalNumber(String phone) {
        phone = phone.replace(" ","");
        // After spaces are removed, exactly eight characters starting with "5" or "63" count as
        // local; for example, "5 1234567" becomes "51234567" and is local.
        return (phone.length() == 8 && (phone.startsWith("5") || phone.startsWith("63")));
    }

    // The helpers below are built on libphonenumber. Every parse passes a null default region, so a
    // number only parses when it starts with "+" and a country code.

    public static String stripFormatting( String phone) {
        return phone.replaceAll("[\\s\\-()]", "");
    }

    public static String formatInternational( String phone) {
        // Any failure returns the input unchanged.
        try {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            PhoneNumber swissNumberProto = phoneUtil.parse(phone, null);

            phone = phoneUtil.format(swissNumberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }catch (Exception e){

        }

        return phone;
    }


    public static String getCountryCode( Context context)  {

        // 1. Try to use the line 1 phone number to get a country
        String countryCode = null;
        TelephonyManager tm = null;
        // The telephony manager is fetched only when READ_PHONE_STATE is granted. Without it tm
        // stays null, and the fallback below uses the locale's country.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){

            tm = ( TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            String phoneNumber = tm != null ? tm.getLine1Number() : null;

            // A missing line number, or one made only of zeros, is ignored.
            if ( !TextUtils.isEmpty(phoneNumber) && !phoneNumber.matches("^0*$"))
                countryCode = getRegionFromNumber(phoneNumber);

        }

        // 2. Try the network iso
        if ( countryCode == null)
        {
            // A non-null network ISO wins; otherwise the SIM ISO is used. The result is
            // upper-cased, or null if no source gave a value.
            String networkCountryIso = tm != null ? tm.getNetworkCountryIso() : null;
            if ( networkCountryIso == null) {
                String simCountryIso = tm != null ? tm.getSimCountryIso() : context.getResources().getConfiguration().locale.getCountry();
                countryCode = simCountryIso;
            } else
                countryCode = networkCountryIso;
        }

        return countryCode != null ? countryCode.toUpperCase() : null;


    }



    public static int getFlagResId( Context context, String phone) {

            try {

                // The flag drawable is named "f_" plus the lower-case region; for example, region
                // "US" gives f_us. A parse failure or any other exception falls back to f_us,
                // while a region without such a drawable yields 0 from getIdentifier.
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                PhoneNumber phoneNumberObj = phoneUtil.parse(phone, null);

             String countryCode = phoneUtil.getRegionCodeForNumber(phoneNumberObj).toLowerCase();

                return context.getApplicationContext().getResources().getIdentifier("f_" + countryCode, "drawable", context.getApplicationContext().getPackageName());

            }catch (Exception e){

            }


        return R.drawable.f_us;

    }

    private static String getRegionFromNumber( String phoneNumber){
        String regionCode = null;

        if ( phoneNumber == null)
            return null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            // Returns null when the number doesn't parse.
            regionCode = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(phoneNumber, null));
        }
        catch ( NumberParseException np){
            return null;
        }

        return regionCode;
    }
}
