/*
 * Part of the API server stand-in (see ApiServer): the legacy screens' API, one URL (the app's
 * com.welnelin.cubamessengerapp.app.AppConfig.API_URL, "/api/api.php") that takes the command in
 * "fn" (or "action") and the user's credentials as "email" / "user" and "clave" (the auth token),
 * and answers with the same success / error / error_message reply as the rest of the API.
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
        Store store = server.store;
        server.route("/api/api.php", request -> {
            String command = request.has("fn") ? request.get("fn") : request.get("action");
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
                case "configurar_pago":
                    JSONObject reply = ApiServer.ok().put("pago_activo", user.payEnabled);
                    return user.cardLast4.isEmpty() ? reply : reply.put("card_last4", user.cardLast4);
                default:
                    return ApiServer.error(100, "Comando desconocido.");
            }
        });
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

    // Balance (legacy screens, part 3)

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
