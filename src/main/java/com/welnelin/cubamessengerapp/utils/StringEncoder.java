package com.welnelin.cubamessengerapp.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import app.media.AppLogger;

/**
 * The encoding whose inverse is app.media.CommonUtils.decryptDes (DES, then Base64), with the
 * same key. Like decryptDes, it returns its input when the cipher can't be set up.
 */
public class StringEncoder {

    private static final String logTag = "CMAPP_" + StringEncoder.class.getSimpleName();

    public static String encode(String str) {
        if (str == null || str.isEmpty()) { return ""; }
        try {
            DESKeySpec keySpec = new DESKeySpec("".getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey key = keyFactory.generateSecret(keySpec);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(str.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception error) { AppLogger.logException(logTag, error); }
        return str;
    }

    public static String encodePassword(String str) {
        return encode(str);
    }
}
