package app.media;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the registration token the calling client asks for in onCredentialsRequired: a JWT
 * (HS256) whose claims name the application key and the user, signed with a key derived for the
 * current UTC day from the application secret. The key and the secret are used as they are
 * handed in.
 */
public abstract class SinchCredentials {

    private static final String LOG_TAG = "CMAPP_" + SinchCredentials.class.getSimpleName();

    /** The token is only needed for one registration, so it expires after ten minutes. */
    private static final long TOKEN_LIFETIME_SECONDS = 600L;

    private static final int BASE64_URL_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    /**
     * Returns "" when the token cannot be built; the failure is logged.
     */
    public static String create(String applicationKey, String applicationSecret, String userId) {
        try {
            long issuedAt = System.currentTimeMillis() / 1000L;

            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
            dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String day = dayFormat.format(new Date(issuedAt * 1000L));

            JSONObject header = new JSONObject();
            header.put("alg", "HS256");
            header.put("kid", "hkdfv1-" + day);

            String application = "//rtc.sinch.com/applications/" + applicationKey;
            JSONObject claims = new JSONObject();
            claims.put("iss", application);
            claims.put("sub", application + "/users/" + userId);
            claims.put("iat", issuedAt);
            claims.put("exp", issuedAt + TOKEN_LIFETIME_SECONDS);
            claims.put("nonce", UUID.randomUUID().toString());

            String signedPart = encode(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encode(claims.toString().getBytes(StandardCharsets.UTF_8));

            // The signing key is the day signed with the secret, so each day has its own key.
            byte[] signingKey = hmacSha256(applicationSecret.getBytes(StandardCharsets.UTF_8),
                    day.getBytes(StandardCharsets.UTF_8));
            byte[] signature = hmacSha256(signingKey, signedPart.getBytes(StandardCharsets.UTF_8));

            return signedPart + "." + encode(signature);
        } catch (Exception e) {
            AppLogger.logException(LOG_TAG, e);
        }
        return "";
    }

    private static String encode(byte[] data) {
        return Base64.encodeToString(data, BASE64_URL_FLAGS);
    }

    private static byte[] hmacSha256(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }
}
