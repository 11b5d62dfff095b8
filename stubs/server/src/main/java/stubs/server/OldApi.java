/*
 * Part of the API server stand-in (see ApiServer): the API of the app's mail-era version, two
 * files that take the command in the field "fn" and answer with the envelope respuesta /
 * codigo_error / texto_error.
 *   /api/api.php       users outside Cuba, by email and password (clave): acceso, chequeo, and the
 *                      requests the app queues while offline: enviar_mensaje, contacto_anadir.
 *   /api/api_cuba.php  users in Cuba, by Cuban number (numero_cuba) and its phone code (codigo):
 *                      chequeo.
 * chequeo answers fecha (the server's time, which the app sends back next time), the user's
 * contactos, the mensajes since the fecha sent, and saldo. Message files are served at the path
 * given in archivo.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

class OldApi {

    private static final java.util.List<String> MAIL_ERA_COMMANDS =
            java.util.Arrays.asList("acceso", "chequeo", "contacto_anadir", "enviar_mensaje");

    private OldApi() {
    }

    static void install(ApiServer server) {
        Store store = server.store;
        server.route("/api/api.php", request -> {
            String fn = request.get("fn");
            if (!MAIL_ERA_COMMANDS.contains(fn)) {
                // The legacy screens post their own commands to the same file.
                return LegacyApi.handle(store, request);
            }
            Store.User user = null;
            for (Store.User candidate : store.users.values()) {
                if (!candidate.email.isEmpty() && candidate.email.equalsIgnoreCase(request.get("email"))
                        && !candidate.password.isEmpty() && candidate.password.equals(request.get("clave"))) {
                    user = candidate;
                }
            }
            if (user == null) {
                JSONObject error = error(1, "El correo o la clave no son correctos.");
                return fn.equals("chequeo") ? error.put("fecha", "") : error;
            }
            switch (fn) {
                case "acceso":
                    return ok().put("id_usuario", user.id)
                            .put("saldo", String.format(Locale.US, "%.2f", user.balance))
                            .put("codigo_pais", user.countryCode)
                            .put("numero", user.phoneNumber)
                            .put("verificado", user.phoneVerified);
                case "chequeo":
                    return check(server, user, request);
                case "contacto_anadir":
                    return addContact(store, user, request);
                case "enviar_mensaje":
                    return sendMessage(store, user, request);
                default:
                    return error(2, "Función desconocida.");
            }
        });
        server.route("/api/api_cuba.php", request -> {
            if (!request.get("fn").equals("chequeo")) {
                return error(2, "Función desconocida.");
            }
            Store.User user = store.userByPhone("53", request.get("numero_cuba"));
            if (user == null || !user.phoneVerified || !phoneCode(user.phone()).equals(request.get("codigo"))) {
                return error(4, "El número no está verificado.").put("fecha", "");
            }
            return check(server, user, request);
        });
    }

    /** The reply to chequeo: contacts, messages since fecha, balance. */
    private static JSONObject check(ApiServer server, Store.User user, Request request) throws Exception {
        Store store = server.store;
        long since = request.get("fecha").matches("\\d+") ? Long.parseLong(request.get("fecha")) : 0;
        JSONArray contacts = new JSONArray();
        for (Store.Contact contact : store.contacts.values()) {
            if (contact.ownerId == user.id && !contact.deleted) {
                contacts.put(new JSONObject().put("id_contacto", contact.id)
                        .put("codigo_pais", contact.countryCode).put("numero", contact.phoneNumber)
                        .put("nombre", contact.name).put("color", contact.color)
                        .put("bloqueado", contact.blocked));
            }
        }
        JSONArray messages = new JSONArray();
        for (Store.Message message : store.messages.values()) {
            boolean received = message.toUserId == user.id;
            if (message.date < since || message.deletedFor.contains(user.id)
                    || !(received || message.fromUserId == user.id)) {
                continue;
            }
            Store.User other = store.users.get(received ? message.fromUserId : message.toUserId);
            String phone = other != null ? other.phone() : message.toPhone;
            JSONObject item = new JSONObject().put("id_mensaje", message.id).put("fecha", message.date)
                    .put("recibido", received ? 1 : 0);
            Store.Contact contact = contactByPhone(store, user, phone);
            if (contact != null) {
                item.put("id_contacto", contact.id);
            } else {
                // The app puts "+" before codigo_pais + numero
                item.put("codigo_pais", other != null ? other.countryCode : "")
                        .put("numero", other != null ? other.phoneNumber : phone.replaceFirst("^\\+", ""));
            }
            if (message.file != null) {
                String path = "/archivos/" + message.id + "/" + message.fileName;
                byte[] file = message.file;
                server.route(path, fileRequest -> file);
                item.put("tipo_archivo", message.fileType).put("archivo", path);
            } else {
                item.put("mensaje", message.text);
            }
            messages.put(item);
        }
        return ok().put("fecha", String.valueOf(store.now())).put("contactos", contacts)
                .put("mensajes", messages)
                .put("saldo", String.format(Locale.US, "%.2f", user.balance));
    }

    private static JSONObject addContact(Store store, Store.User user, Request request) throws Exception {
        if (!request.get("codigo_pais").matches("\\d{1,4}") || !request.get("numero").matches("\\d{4,15}")) {
            return error(101, "El número de teléfono no es válido.");
        }
        Store.Contact contact = new Store.Contact();
        contact.id = store.nextId();
        contact.ownerId = user.id;
        contact.name = request.get("nombre");
        contact.countryCode = request.get("codigo_pais");
        contact.phoneNumber = request.get("numero");
        if (request.has("color")) {
            contact.color = request.get("color");
        }
        store.contacts.put(contact.id, contact);
        return ok().put("id_contacto", contact.id);
    }

    /** A text message to one of the user's contacts (id_contacto) or to a number. */
    private static JSONObject sendMessage(Store store, Store.User user, Request request) throws Exception {
        String phone;
        if (request.has("id_contacto")) {
            Store.Contact contact = store.contacts.get(Long.parseLong(request.get("id_contacto")));
            if (contact == null || contact.ownerId != user.id || contact.deleted) {
                return error(5, "El contacto no existe.");
            }
            phone = "+" + contact.countryCode + contact.phoneNumber;
        } else if (request.get("codigo_pais").matches("\\d{1,4}") && request.get("numero").matches("\\d{4,15}")) {
            phone = "+" + request.get("codigo_pais") + request.get("numero");
        } else {
            return error(101, "El número de teléfono no es válido.");
        }
        if (!request.has("mensaje")) {
            return error(6, "El mensaje está vacío.");
        }
        Store.Message message = new Store.Message();
        message.id = store.nextId();
        message.fromUserId = user.id;
        for (Store.User other : store.users.values()) {
            if (other.phone().equals(phone)) {
                message.toUserId = other.id;
            }
        }
        message.toPhone = phone;
        message.text = request.get("mensaje");
        message.date = store.now();
        store.messages.put(message.id, message);
        return ok().put("id_mensaje", message.id);
    }

    private static Store.Contact contactByPhone(Store store, Store.User user, String phone) {
        for (Store.Contact contact : store.contacts.values()) {
            if (contact.ownerId == user.id && !contact.deleted
                    && phone.equals("+" + contact.countryCode + contact.phoneNumber)) {
                return contact;
            }
        }
        return null;
    }

    /** The code a verified phone gets (the app keeps it as PhoneDataVerifyCode and sends it back). */
    static String phoneCode(String phone) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest((phone + "PD*ST").getBytes(StandardCharsets.UTF_8));
        String hex = String.format("%032x", new BigInteger(1, digest));
        StringBuilder code = new StringBuilder();
        for (char c : hex.substring(27, 32).toCharArray()) {
            code.append(c <= '9' ? c : "498217".charAt(c - 'a'));
        }
        return code.toString();
    }

    static JSONObject ok() throws Exception {
        return new JSONObject().put("respuesta", true).put("codigo_error", 0).put("texto_error", "");
    }

    static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("respuesta", false).put("codigo_error", code).put("texto_error", message);
    }
}
