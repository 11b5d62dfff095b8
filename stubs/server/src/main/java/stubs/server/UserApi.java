/*
 * Part of the API server stand-in (see ApiServer): the signed-in user's profile. user/update_photo
 * keeps the uploaded profile_photo (and serves it at its path), user/delete_photo drops it,
 * user/update_name sets the name and the send-SMS flag, user/update_phone moves the account to a
 * number whose code login/send_sms sent, user/update_email sets a new (unverified) address and
 * "mails" its code (printed and kept in mailLog), resends it (email alone) or checks it (email and
 * code), user/update_email_promo sets the promotional e-mail choice.
 */
package stubs.server;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;

class UserApi {

    private UserApi() {
    }

    static void install(ApiServer server) {
        Store store = server.store;
        server.route("user/update_photo", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            byte[] photo = request.files.get("profile_photo");
            if (photo == null || photo.length == 0) {
                return ApiServer.error(201, "No se recibió la foto.");
            }
            user.photoFile = photo;
            user.photo = "/fotos/perfil/" + user.id + ".png";
            server.route(user.photo, photoRequest -> user.photoFile != null ? user.photoFile
                    : ApiServer.error(404, "La foto no existe."));
            return ApiServer.ok();
        });
        server.route("user/delete_photo", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            user.photo = "";
            user.photoFile = null;
            return ApiServer.ok();
        });
        server.route("user/update_name", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            String name = request.get("name").trim();
            if (name.isEmpty() && !"1".equals(request.get("empty_name"))) {
                return ApiServer.error(202, "El nombre no puede estar vacío.");
            }
            user.name = name;
            user.sendSms = "1".equals(request.get("send_sms"));
            return ApiServer.ok();
        });
        server.route("user/update_phone", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            String countryCode = request.get("country_code");
            String phoneNumber = request.get("phone_number");
            String code = store.lastSmsCode("+" + countryCode + phoneNumber);
            if (code.isEmpty() || !code.equals(request.get("sms_code"))) {
                return ApiServer.error(102, "El código de verificación no es correcto.");
            }
            Store.User other = store.userByPhone(countryCode, phoneNumber);
            if (other != null && other != user) {
                if (!other.tokens.isEmpty()) {
                    return ApiServer.error(203, "El número ya pertenece a otra cuenta.");
                }
                // The entry login/send_sms made for the number, never signed in.
                store.users.remove(other.id);
            }
            user.countryCode = countryCode;
            user.phoneNumber = phoneNumber;
            return ApiServer.ok();
        });
        server.route("user/update_email", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            String email = request.get("email").trim();
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return ApiServer.error(204, "La dirección de correo no es válida.");
            }
            if (request.has("code")) {
                if (!email.equals(user.email) || user.emailCode.isEmpty()
                        || !user.emailCode.equals(request.get("code"))) {
                    return ApiServer.error(205, "El código de verificación no es correcto.");
                }
                user.emailVerified = true;
                user.emailCode = "";
                return ApiServer.ok();
            }
            if (!email.equals(user.email)) {
                user.email = email;
                user.emailVerified = false;
            }
            if (request.fields.containsKey("email_promo")) {
                user.emailPromo = "1".equals(request.get("email_promo"));
            }
            user.emailCode = emailCode(email);
            store.mailLog.add(new Store.Sms(email, user.emailCode));
            System.out.println("[Mail to " + email + "] code " + user.emailCode);
            return ApiServer.ok();
        });
        server.route("user/update_email_promo", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            user.emailPromo = "1".equals(request.get("email_promo"));
            return ApiServer.ok();
        });
    }

    /** The code mailed for an address, the one the app derives from it to check what is typed. */
    static String emailCode(String email) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest((email + "PD*ST").getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        String code = hex.substring(27, 32).replace('a', '4').replace('b', '9').replace('c', '8')
                .replace('d', '2').replace('e', '1').replace('f', '7');
        return code.substring(0, 4);
    }
}
