package app.media;

public abstract class PhoneUtils {

    private static final String TAG = "CMAPP_" + PhoneUtils.class.getSimpleName();

    /**
     * Strings without "119" are returned untouched. Each rule needs an exact length plus a prefix,
     * and keeps "+1" with the last ten digits: "+10119" followed by ten digits (16 chars) becomes
     * "+1" plus those ten. A rewritten number is 12 chars, so no later rule can match it.
     */
    public static String normalizePhone(String phone) {

        if (!phone.contains("119")){
            return phone;
        }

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

    /**
     * Spaces are removed first. Only 8-character strings starting with 5 or 63 count.
     */
    public static boolean isLocalNumber(String phone) {
        phone = phone.replace(" ","");
        return (phone.length() == 8 && (phone.startsWith("5") || phone.startsWith("63")));
    }

}
