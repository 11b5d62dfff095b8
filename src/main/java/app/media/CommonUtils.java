/*
 * Static helpers for MD5 hashing, DES decryption, short numeric codes, a checksum test on +1 phone
 * numbers, input checks, clipboard copy and lenient parsing. makeCode and makeTrimmedCode delegate
 * to makeSaltedCode, which hashes through digestString. No state is shared beyond the log tag.
 */
package app.media;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Patterns;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import config.AppConfig;

public abstract class CommonUtils {
    private static String logTag = "CMAPP_" + CommonUtils.class.getSimpleName();

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters; any exception, including
     * one from a null argument, yields an empty string.
     */
    public static String digestString(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] byte_data = messageDigest.digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : byte_data)
                sb.append(String.format("%02x", b));
            return sb.toString().toLowerCase();
        } catch (Exception ignore) { }
        return "";
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) { return text; }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Base64-decodes the input and DES-decrypts it. Null or empty input gives an empty string, and
     * on any failure the error is logged and the input is returned unchanged.
     */
    public static String decryptDes(String str) {
        if (str == null || str.isEmpty()) { return ""; }
        try {
            DESKeySpec keySpec = new DESKeySpec("".getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            byte[] encrypt = Base64.decode(str, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plainText = cipher.doFinal(encrypt);
            return new String(plainText, "UTF-8");
        } catch (Exception error) { AppLogger.logException(logTag, error); }
        return str;
    }

    public static String makeCode(String str) {
        return makeSaltedCode(str, AppConfig.PD_SECRET_ID);
    }

    /**
     * Keeps the last five hex characters of the MD5 of str plus key and maps a to f onto digits,
     * so the code is five digits. For example, a hash ending in 3fa0c yields 37408.
     */
    public static String makeSaltedCode(String str, String key) {
        String tempCode = digestString(str + key);
        tempCode = tempCode.substring(27, 32);
        tempCode = tempCode.replace('a', '4');
        tempCode = tempCode.replace('b', '9');
        tempCode = tempCode.replace('c', '8');
        tempCode = tempCode.replace('d', '2');
        tempCode = tempCode.replace('e', '1');
        tempCode = tempCode.replace('f', '7');
        return tempCode;
    }

    /**
     * Drops the last digit of the salted code, so 37408 becomes 3740.
     */
    public static String makeTrimmedCode(String str) {
        String code = makeSaltedCode(str, AppConfig.PD_SECRET_ID);
        return code.substring(0, code.length() - 1);
    }

    /**
     * Returns five digits of a valid +1 number, or an empty string. The input must be non-empty
     * because charAt(0) is read first, and a non-digit after +1 makes Integer.valueOf throw.
     */
    public static String parseCheckedPhone(String phone) {
        String number = phone.replaceAll("", "");
        if (!String.valueOf(number.charAt(0)).equals("+")) {
            number = "+" + number;
        }
        // Twelve characters are required: the plus, the 1, then ten digits n1 to n10.
        if (number.length() != 12) { return ""; }
        if (!String.valueOf(number.charAt(1)).equals("1")) { return ""; }
        int n1 = Integer.valueOf(String.valueOf(number.charAt(2)));
        int n2 = Integer.valueOf(String.valueOf(number.charAt(3)));
        int n3 = Integer.valueOf(String.valueOf(number.charAt(4)));
        int n4 = Integer.valueOf(String.valueOf(number.charAt(5)));
        int n5 = Integer.valueOf(String.valueOf(number.charAt(6)));
        int n6 = Integer.valueOf(String.valueOf(number.charAt(7)));
        int n7 = Integer.valueOf(String.valueOf(number.charAt(8)));
        int n8 = Integer.valueOf(String.valueOf(number.charAt(9)));
        int n9 = Integer.valueOf(String.valueOf(number.charAt(10)));
        int n10 = Integer.valueOf(String.valueOf(number.charAt(11)));
        int expected;
        // Sums n1, n3, n5, n8 and n10, whose parities must follow the pattern chosen by n1.
        int test = n1 + n3 + n5 + n8 + n10;
        if (n1 % 2 == 0) {
            if (n3 % 2 == 0) { return ""; }
            if (n5 % 2 == 0) { return ""; }
            if (n8 % 2 != 0) { return ""; }
            if (n10 % 2 == 0) { return ""; }
            expected = 27;
        } else {
            if (n3 % 2 != 0) { return ""; }
            if (n5 % 2 != 0) { return ""; }
            if (n8 % 2 == 0) { return ""; }
            if (n10 % 2 != 0) { return ""; }
            expected = 26;
        }
        // Either the sum, or the sum with n10 subtracted instead of added, must hit the target.
        // For example, +12153756489 has n1=2, n3=5, n5=7, n8=4 and n10=9, which sum to 27, and it
        // returns 13568.
        if (test == expected || test - (n10 * 2) == expected) {
            return String.valueOf(n2) + String.valueOf(n4) + String.valueOf(n6) +
                    String.valueOf(n7) + String.valueOf(n9);
        } else { return ""; }
    }

    /**
     * An empty string returns true because the loop never runs, while null returns false.
     */
    public static boolean isDigitsOnly(String str) {
        if (str == null) { return false; }
        final int len = str.length();
        for (int i = 0; i < len; i++) {
            if (!Character.isDigit(str.charAt(i))) { return false; }
        }
        return true;
    }

    public static boolean isValidEmail(CharSequence email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
    }

    /**
     * The suffix match is case-sensitive.
     */
    public static boolean isNautaEmail(CharSequence email) {
        if (!isValidEmail(email)) { return false; }
        String mail = email.toString();
        return mail.endsWith(config.AppConfig.NAUTA_COM_DOMAIN_SUFFIX);
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setText(text);
        }
    }

    /**
     * Returns true only for "true" in any case or for "1".
     */
    public static boolean toBoolean(String value) {
        if (value == null || value.isEmpty()) { return false; }
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "".equalsIgnoreCase(value);
    }

    /**
     * Text such as "12x", or a value beyond the int range, is logged and returns the fallback.
     */
    public static int parseIntOrDefault(String value, int fallback) {
        if (value == null || value.isEmpty()) { return fallback; }
        try {
            return Integer.parseInt(value);
        } catch (Exception error) {
            AppLogger.logException(logTag, error);
        }
        return fallback;
    }
}
