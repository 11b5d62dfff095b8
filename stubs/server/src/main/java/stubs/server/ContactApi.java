/*
 * Part of the API server stand-in (see ApiServer): the signed-in user's contacts (contact/add,
 * update, delete, block, unblock, update_photo, delete_photo) and the deletes of the history the
 * contact-info screen shows (recharge/delete[_all], call/delete[_all], message/delete_all).
 */
package stubs.server;

import org.json.JSONObject;

class ContactApi {

    private ContactApi() {
    }

    /** What a path does once the token has named the user. */
    private interface UserHandler {
        Object handle(Request request, Store.User user) throws Exception;
    }

    static void install(ApiServer server) {
        Store store = server.store;
        route(server, "contact/add", (request, user) -> {
            JSONObject invalid = checkFields(request);
            if (invalid != null) {
                return invalid;
            }
            for (Store.Contact known : store.contacts.values()) {
                if (known.ownerId == user.id && !known.deleted && !known.phoneNumber.isEmpty()
                        && known.countryCode.equals(request.get("country_code"))
                        && known.phoneNumber.equals(request.get("phone_number"))) {
                    return ApiServer.error(2, "Ya tienes un contacto con ese número.").put("id", known.id);
                }
            }
            Store.Contact contact = new Store.Contact();
            contact.id = store.nextId();
            contact.ownerId = user.id;
            fill(contact, request);
            savePhoto(server, contact, request);
            store.contacts.put(contact.id, contact);
            return ApiServer.ok().put("id", contact.id);
        });
        route(server, "contact/update", (request, user) -> {
            Store.Contact contact = contactOf(store, user, request);
            if (contact == null) {
                return ApiServer.error(4, "El contacto no existe.");
            }
            JSONObject invalid = checkFields(request);
            if (invalid != null) {
                return invalid;
            }
            fill(contact, request);
            return ApiServer.ok().put("id", contact.id);
        });
        route(server, "contact/delete", (request, user) -> withContact(store, user, request, contact -> contact.deleted = true));
        route(server, "contact/block", (request, user) -> withContact(store, user, request, contact -> contact.blocked = true));
        route(server, "contact/unblock", (request, user) -> withContact(store, user, request, contact -> contact.blocked = false));
        route(server, "contact/delete_photo", (request, user) -> withContact(store, user, request, contact -> {
            contact.photo = "";
            contact.photoFile = null;
        }));
        route(server, "contact/update_photo", (request, user) -> {
            Store.Contact contact = contactOf(store, user, request);
            if (contact == null) {
                return ApiServer.error(4, "El contacto no existe.");
            }
            if (!"F".equals(request.get("file_type")) || !request.files.containsKey("file")) {
                return ApiServer.error(101, "No se recibió la foto.");
            }
            savePhoto(server, contact, request);
            return ApiServer.ok();
        });

        route(server, "recharge/delete", (request, user) -> {
            Store.Recharge recharge = store.recharges.get(id(request));
            if (recharge == null || recharge.userId != user.id || recharge.deleted) {
                return ApiServer.error(4, "La recarga no existe.");
            }
            recharge.deleted = true;
            return ApiServer.ok();
        });
        route(server, "recharge/delete_all", (request, user) -> {
            String target = request.get("phone_number");
            if (target.isEmpty()) {
                return ApiServer.error(101, "El número de teléfono no es válido.");
            }
            for (Store.Recharge recharge : store.recharges.values()) {
                if (recharge.userId == user.id && (samePhone(recharge.phone, target)
                        || recharge.nauta.equalsIgnoreCase(target))) {
                    recharge.deleted = true;
                }
            }
            return ApiServer.ok();
        });
        route(server, "call/delete", (request, user) -> {
            Store.Call call = store.calls.get(id(request));
            if (call == null || call.userId != user.id || call.deleted) {
                return ApiServer.error(4, "La llamada no existe.");
            }
            call.deleted = true;
            return ApiServer.ok();
        });
        route(server, "call/delete_all", (request, user) -> {
            String target = request.get("phone_number");
            if (target.isEmpty()) {
                return ApiServer.error(101, "El número de teléfono no es válido.");
            }
            for (Store.Call call : store.calls.values()) {
                if (call.userId == user.id && samePhone(call.phone, target)) {
                    call.deleted = true;
                }
            }
            return ApiServer.ok();
        });
        route(server, "message/delete_all", (request, user) -> {
            Store.Contact contact = contactOf(store, user, request);
            if (contact == null) {
                return ApiServer.error(4, "El contacto no existe.");
            }
            Store.User other = store.userByPhone(contact.countryCode, contact.phoneNumber);
            for (Store.Message message : store.messages.values()) {
                if (other != null && !message.deletedFor.contains(user.id)
                        && ((message.fromUserId == user.id && message.toUserId == other.id)
                        || (message.fromUserId == other.id && message.toUserId == user.id))) {
                    message.deletedFor.add(user.id);
                }
            }
            return ApiServer.ok();
        });
    }

    /** Registers a path that needs a valid auth_token. */
    private static void route(ApiServer server, String path, UserHandler handler) {
        server.route(path, request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            return handler.handle(request, user);
        });
    }

    private interface ContactChange {
        void apply(Store.Contact contact);
    }

    private static Object withContact(Store store, Store.User user, Request request, ContactChange change)
            throws Exception {
        Store.Contact contact = contactOf(store, user, request);
        if (contact == null) {
            return ApiServer.error(4, "El contacto no existe.");
        }
        change.apply(contact);
        return ApiServer.ok();
    }

    /** The user's own, not deleted, contact named by the request's id, or null. */
    private static Store.Contact contactOf(Store store, Store.User user, Request request) {
        Store.Contact contact = store.contacts.get(id(request));
        return contact == null || contact.ownerId != user.id || contact.deleted ? null : contact;
    }

    private static long id(Request request) {
        return request.get("id").matches("\\d{1,18}") ? Long.parseLong(request.get("id")) : 0;
    }

    /** A name, a country code and a cell or landline number, or the error that says which is wrong. */
    private static JSONObject checkFields(Request request) throws Exception {
        if (request.get("name").trim().isEmpty()) {
            return ApiServer.error(101, "El nombre no puede estar vacío.");
        }
        String phone = request.get("phone_number");
        String landline = request.get("landline");
        if (!request.get("country_code").matches("\\d{1,4}")
                || !(phone.matches("\\d{4,15}") || phone.isEmpty() && landline.matches("\\d{4,15}"))
                || !(landline.isEmpty() || landline.matches("\\d{4,15}"))) {
            return ApiServer.error(101, "El número de teléfono no es válido.");
        }
        return null;
    }

    private static void fill(Store.Contact contact, Request request) {
        contact.name = request.get("name").trim();
        contact.countryCode = request.get("country_code");
        contact.phoneNumber = request.get("phone_number");
        if (request.fields.containsKey("landline")) {
            contact.landline = request.get("landline");
        }
        if (request.has("color")) {
            contact.color = request.get("color");
        }
    }

    /** Keeps an uploaded photo (file_type F, part "file") and serves it at the path it hands out. */
    private static void savePhoto(ApiServer server, Store.Contact contact, Request request) {
        if ("F".equals(request.get("file_type")) && request.files.containsKey("file")) {
            contact.photoFile = request.files.get("file");
            contact.photo = "/fotos/contactos/" + contact.id + ".png";
            server.route(contact.photo, photoRequest -> contact.photoFile != null ? contact.photoFile
                    : ApiServer.error(404, "La foto no existe."));
        }
    }

    /** A stored full number ("+5351234567") against a number the app sends with or without "+53". */
    private static boolean samePhone(String stored, String sent) {
        return !stored.isEmpty() && (stored.equals(sent) || stored.equals("+53" + sent) || stored.equals("+" + sent));
    }
}
