/*
 * Part of the API server stand-in (see ApiServer): the legacy screens' API, one URL (the app's
 * com.welnelin.cubamessengerapp.app.AppConfig.API_URL, "/api/api.php") that takes the command in
 * "fn" (or "action") and the user's credentials as "email" / "user" and "clave" (the auth token),
 * and answers with the same success / error / error_message reply as the rest of the API.
 * The account screens' commands: registro makes an account from e-mail, password and phone (the app
 * then keeps the password as its session key, so it becomes one of the account's tokens),
 * recuperar_clave "mails" (or texts) a new password, cambiar_clave checks the current one,
 * cambiar_email and actualizar_telefono change the account, modificar_pago (user id and key) turns
 * automatic payment on or off.
 */
package stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.Locale;

class LegacyApi {

    private LegacyApi() {
    }

    static void install(ApiServer server) {
        server.route("/api/api.php", request -> handle(server.store, request));
    }

    /**
     * One request to api.php. OldApi answers the mail era's own commands there and hands the
     * legacy screens' commands here.
     */
    static Object handle(Store store, Request request) throws Exception {
        String command = request.has("fn") ? request.get("fn") : request.get("action");
        switch (command) {
            case "registro":
                return register(store, request);
            case "recuperar_clave":
                return recover(store, request);
            case "cambiar_clave":
                return changePassword(store, request);
            case "modificar_pago":
                return modifyPay(store, request);
            default:
                break;
        }
        Store.User user = store.userByToken(request.get("clave"));
        if (user == null) {
            return ApiServer.error(3, "La sesión no es válida.");
        }
        switch (command) {
            case "sync/synchronize":
                return check(store, user, request);
            case "login/logout":
                if (!user.phoneNumber.equals(request.get("phone_number"))) {
                    return ApiServer.error(101, "El número de teléfono no es el de la cuenta.");
                }
                user.tokens.remove(request.get("clave"));
                return ApiServer.ok();
            case "registrar_token":
                if (!request.has("token")) {
                    return ApiServer.error(104, "Falta el token del dispositivo.");
                }
                user.pushToken = request.get("token");
                return ApiServer.ok();
            case "eliminar_recarga":
                return deleteRecharges(store, user, "id_recarga", request.get("id_recarga"));
            case "eliminar_recargas":
                return deleteRecharges(store, user, "numero", request.get("numero"));
            case "pago_IAP_GP":
                return playPurchase(store, user, request);
            case "cambiar_email":
                return changeEmail(store, user, request.get("email_nuevo"));
            case "actualizar_telefono":
                return changePhone(store, user, request);
            case "configurar_pago":
                JSONObject reply = ApiServer.ok().put("pago_activo", user.payEnabled);
                return user.cardLast4.isEmpty() ? reply : reply.put("card_last4", user.cardLast4);
            default:
                return ApiServer.error(100, "Comando desconocido.");
        }
    }

    private static JSONObject register(Store store, Request request) throws Exception {
        String email = request.get("email");
        String countryCode = request.get("codigo_pais");
        String number = request.get("numero");
        if (!email.contains("@") || !request.has("clave") || countryCode.isEmpty() || number.isEmpty()) {
            return ApiServer.error(201, "Faltan datos para crear la cuenta.");
        }
        if (userByEmail(store, email) != null) {
            return ApiServer.error(202, "Ya existe una cuenta con el correo " + email + ".");
        }
        if (store.userByPhone(countryCode, number) != null) {
            return ApiServer.error(204, "Ya existe una cuenta con el teléfono +" + countryCode + number + ".");
        }
        Store.User user = store.addUser(countryCode, number);
        user.email = email;
        user.password = request.get("clave");
        user.tokens.add(user.password);
        if (request.has("token_dispositivo")) {
            user.pushToken = request.get("token_dispositivo");
        }
        return ApiServer.ok().put("id_usuario", user.id)
                .put("saldo", String.format(java.util.Locale.US, "%.2f", user.balance)).put("tipo_cuenta", 0);
    }

    /** A new password for the account of that e-mail (mailed) or phone (texted). */
    private static JSONObject recover(Store store, Request request) throws Exception {
        String login = request.get("email");
        Store.User user = userByEmail(store, login);
        for (Store.User other : store.users.values()) {
            if (user == null && !login.isEmpty() && other.phone().equals(login)) {
                user = other;
            }
        }
        if (user == null) {
            return ApiServer.error(203, "No existe ninguna cuenta con " + login + ".");
        }
        user.tokens.remove(user.password);
        user.password = store.newCode() + store.newCode();
        if (login.contains("@")) {
            store.mailLog.add(new Store.Sms(user.email, user.password));
        } else {
            store.sendSms(user.phone(), user.password);
        }
        return ApiServer.ok();
    }

    private static JSONObject changePassword(Store store, Request request) throws Exception {
        Store.User user = userByEmail(store, request.get("email"));
        if (user == null || user.password.isEmpty() || !user.password.equals(request.get("clave"))) {
            return ApiServer.error(206, "La contraseña actual no es correcta.");
        }
        if (!request.has("clave_nueva")) {
            return ApiServer.error(207, "Falta la contraseña nueva.");
        }
        user.tokens.remove(user.password);
        user.password = request.get("clave_nueva");
        user.tokens.add(user.password);
        return ApiServer.ok();
    }

    private static JSONObject changeEmail(Store store, Store.User user, String email) throws Exception {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return ApiServer.error(208, "El correo no es válido.");
        }
        Store.User other = userByEmail(store, email);
        if (other != null && other != user) {
            return ApiServer.error(202, "Ya existe una cuenta con el correo " + email + ".");
        }
        user.email = email;
        user.emailVerified = false;
        return ApiServer.ok();
    }

    /**
     * Moves the account to another number, verified when the phone proof the app sent (the number
     * through StringEncoder, which leaves it as it is while the app's key is blank) is that number.
     */
    private static JSONObject changePhone(Store store, Store.User user, Request request) throws Exception {
        String countryCode = request.get("codigo_pais");
        String number = request.get("numero");
        if (countryCode.isEmpty() || number.isEmpty()) {
            return ApiServer.error(209, "Falta el número de teléfono.");
        }
        Store.User other = store.userByPhone(countryCode, number);
        if (other != null && other != user) {
            return ApiServer.error(204, "Ya existe una cuenta con el teléfono +" + countryCode + number + ".");
        }
        user.countryCode = countryCode;
        user.phoneNumber = number;
        return ApiServer.ok().put("verificado", request.get("sms_code").equals(user.phone()) ? 1 : 0);
    }

    private static JSONObject modifyPay(Store store, Request request) throws Exception {
        Store.User user = store.userByToken(request.get("auth_token"));
        if (user == null || !String.valueOf(user.id).equals(request.get("id_usuario"))) {
            return ApiServer.error(3, "La sesión no es válida.");
        }
        if (user.cardLast4.isEmpty()) {
            return ApiServer.error(210, "No tienes ninguna tarjeta guardada.");
        }
        user.payEnabled = "1".equals(request.get("pago_activo"));
        return ApiServer.ok();
    }

    private static Store.User userByEmail(Store store, String email) {
        for (Store.User user : store.users.values()) {
            if (!email.isEmpty() && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    /** The app's daily check: the version the app can update to, or the account's phone check. */
    private static JSONObject check(Store store, Store.User user, Request request) throws Exception {
        JSONObject reply = ApiServer.ok();
        if (request.has("version")) {
            reply.put("version", store.legacyVersion);
        }
        if (request.has("auth_token") && !request.get("auth_token").equals(user.phone())) {
            return ApiServer.error(102, "El teléfono no coincide con el de la cuenta.");
        }
        return reply;
    }

    private static JSONObject deleteRecharges(Store store, Store.User user, String by, String value) throws Exception {
        int deleted = 0;
        for (Store.Recharge recharge : store.recharges.values()) {
            boolean match = by.equals("id_recarga") ? String.valueOf(recharge.id).equals(value)
                    : recharge.nauta.equals(value) || recharge.phone.replace("+", "").equals(value);
            if (recharge.userId == user.id && !recharge.deleted && match) {
                recharge.deleted = true;
                deleted++;
            }
        }
        return deleted == 0 ? ApiServer.error(105, "No se encontró la recarga.") : ApiServer.ok();
    }

    // Balance (legacy screens)

    /**
     * A Google Play purchase the app hands on (fn pago_IAP_GP: the purchase data as Google Play
     * signed it, and the signature): credited once to the user's balance, when Google Play's key
     * signed it and it is a paid purchase of a product on sale.
     */
    private static JSONObject playPurchase(Store store, Store.User user, Request request) throws Exception {
        if (!request.has("compra") || !request.has("firma")) {
            return ApiServer.error(106, "Faltan los datos de la compra.");
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(store.playKeys().getPublic());
        signature.update(request.get("compra").getBytes(StandardCharsets.UTF_8));
        boolean signed;
        try {
            signed = signature.verify(Base64.getDecoder().decode(request.get("firma")));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            signed = false;
        }
        if (!signed) {
            return ApiServer.error(107, "La compra no está firmada por la tienda.");
        }
        JSONObject purchase = new JSONObject(request.get("compra"));
        Double credit = store.playProducts.get(purchase.optString("productId"));
        String token = purchase.optString("purchaseToken");
        if (credit == null || purchase.optInt("purchaseState", -1) != 0 || token.isEmpty()) {
            return ApiServer.error(108, "La compra no es válida.");
        }
        if (store.playPurchases.containsKey(token)) {
            return ApiServer.error(109, "La compra ya fue acreditada.");
        }
        store.playPurchases.put(token, user.id);
        user.balance += credit;
        return ApiServer.ok().put("saldo", String.format(Locale.US, "%.2f", user.balance));
    }
}
