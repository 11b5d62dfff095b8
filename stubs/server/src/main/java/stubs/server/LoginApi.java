/*
 * Part of the API server stand-in (see ApiServer): sign-in by phone. login/send_sms makes a code and
 * "sends" it by SMS (Store.sendSms prints it and keeps it), login/get_token trades the code for an
 * auth token, login/logout drops the token. login/get_token_pwd gives a new token to a device that
 * was signed in before the phone login (no auth token) when its `data` proof checks out: the
 * phone's verification code (md5 of the number and "PD*ST", as the e-mail era stored it for a
 * verified phone) or, for an account with a password, md5("ATT*ST" + md5(password)).
 */
package stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

class LoginApi {

    private LoginApi() {
    }

    static void install(ApiServer server) {
        Store store = server.store;
        server.route("login/send_sms", request -> {
            String countryCode = request.get("country_code");
            String phoneNumber = request.get("phone_number");
            if (!countryCode.matches("\\d{1,4}") || !phoneNumber.matches("\\d{4,15}")) {
                return ApiServer.error(101, "El número de teléfono no es válido.");
            }
            Store.User user = store.userByPhone(countryCode, phoneNumber);
            if (user == null) {
                user = store.addUser(countryCode, phoneNumber);
            }
            user.smsCode = store.newCode();
            store.sendSms(user.phone(), user.smsCode);
            return ApiServer.ok();
        });
        server.route("login/get_token", request -> {
            Store.User user = store.userByPhone(request.get("country_code"), request.get("phone_number"));
            if (user == null || user.smsCode.isEmpty() || !user.smsCode.equals(request.get("sms_code"))) {
                return ApiServer.error(102, "El código de verificación no es correcto.");
            }
            user.smsCode = "";
            return signIn(store, user, request);
        });
        server.route("login/get_token_pwd", request -> {
            Store.User user = store.userByPhone(request.get("country_code"), request.get("phone_number"));
            String data = request.get("data");
            if (user == null || data.isEmpty()
                    || !(data.equals(phoneCode(user.phone())) || !user.password.isEmpty()
                            && data.equals(md5("ATT*ST" + md5(user.password))))) {
                return ApiServer.error(104, "No se pudo verificar la cuenta. Inicia sesión de nuevo.");
            }
            return signIn(store, user, request);
        });
        server.route("login/logout", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            user.tokens.remove(request.get("auth_token"));
            return ApiServer.ok();
        });
    }

    /** A new auth token for this device, with the user object. */
    static JSONObject signIn(Store store, Store.User user, Request request) throws Exception {
        String token = store.newToken();
        user.tokens.add(token);
        user.devices.put(request.get("device_id"), request.get("device_model"));
        if (request.has("device_push_token")) {
            user.pushToken = request.get("device_push_token");
        }
        return ApiServer.ok().put("auth_token", token).put("user", user.toJson());
    }

    /** The code a verified phone keeps: 5 hex digits of md5(phone + "PD*ST"), letters as digits. */
    static String phoneCode(String phone) throws Exception {
        String code = md5(phone + "PD*ST").substring(27, 32);
        return code.replace('a', '4').replace('b', '9').replace('c', '8').replace('d', '2')
                .replace('e', '1').replace('f', '7');
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
