/*
 * Part of the API server stand-in (see ApiServer): the chat. message/send keeps a text or an
 * uploaded file (file_type A/D/F/V with the part "file") as a message to the user the contact's
 * phone belongs to (made on first use, as login/send_sms makes one), and serves the file at a relative path below the site root; message/delete drops a message for
 * both sides. The chat's two fn= commands come to the API root with the token as "clave":
 * mensajes_historicos (one page of a conversation older than "date", "final" on the last page)
 * and eliminar_conversacion (error 1304 when there is nothing to delete).
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class MessageApi {

    /** Messages per history page: the chat's page size (AppConfig.MESSAGES_PAGE_SIZE). */
    static final int PAGE = 30;

    private MessageApi() {
    }

    static void install(ApiServer server) {
        Store store = server.store;
        server.route("message/send", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            Store.Contact contact = store.contacts.get(parseId(request.get("contact_id")));
            if (contact == null || contact.deleted || contact.ownerId != user.id) {
                return ApiServer.error(4, "El contacto no existe.");
            }
            boolean hasFile = request.files.containsKey("file");
            if (hasFile && !request.get("file_type").matches("[ADFV]")) {
                return ApiServer.error(5, "El tipo de archivo no es válido.");
            }
            if (!hasFile && request.get("text").trim().isEmpty()) {
                return ApiServer.error(5, "El mensaje está vacío.");
            }
            Store.User to = store.userByPhone(contact.countryCode, contact.phoneNumber);
            if (to == null) {
                to = store.addUser(contact.countryCode, contact.phoneNumber);
            }
            Store.Message message = new Store.Message();
            message.id = store.nextId();
            message.fromUserId = user.id;
            message.toUserId = to.id;
            message.date = store.now();
            if (hasFile) {
                message.fileType = request.get("file_type");
                message.fileName = request.fileNames.get("file");
                message.file = request.files.get("file");
                message.filePath = serveFile(server, "m" + message.id, request);
            } else {
                message.text = request.get("text");
            }
            store.messages.put(message.id, message);
            return ApiServer.ok().put("id", message.id)
                    .put("balance", String.format(Locale.US, "%.2f", user.balance));
        });
        server.route("message/delete", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            Store.Message message = store.messages.get(parseId(request.get("id")));
            if (message == null || !between(message, user.id) || message.deletedFor.contains(user.id)) {
                return ApiServer.error(6, "El mensaje no existe.");
            }
            drop(message);
            return ApiServer.ok();
        });
        // the fn= commands are posted to the API root
        server.route("", request -> {
            Store.User user = store.userByToken(request.get("clave"));
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            switch (request.get("fn")) {
                case "mensajes_historicos":
                    return history(store, user, request);
                case "eliminar_conversacion":
                    return deleteConversation(store, user, request);
                default:
                    return ApiServer.error(7, "Comando desconocido.");
            }
        });
    }

    private static JSONObject history(Store store, Store.User user, Request request) throws Exception {
        Store.Contact contact = store.contacts.get(parseId(request.get("id")));
        if (contact == null || contact.ownerId != user.id) {
            return ApiServer.error(4, "El contacto no existe.");
        }
        long before;
        try {
            before = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(request.get("date"))
                    .getTime() / 1000;
        } catch (java.text.ParseException e) {
            return ApiServer.error(8, "La fecha no es válida.");
        }
        List<Store.Message> older = new ArrayList<>();
        for (Store.Message message : conversation(store, user, contact)) {
            if (message.date < before) {
                older.add(0, message); // newest first
            }
        }
        JSONArray messages = new JSONArray();
        for (int i = 0; i < older.size() && i < PAGE; i++) {
            Store.Message message = older.get(i);
            boolean received = message.toUserId == user.id;
            JSONObject json = new JSONObject()
                    .put("id", message.id)
                    .put("date", message.date)
                    .put("text", message.text)
                    .put("received", received)
                    .put("contact_id", contact.id)
                    .put("country_code", contact.countryCode)
                    .put("phone_number", contact.phoneNumber);
            if (!message.fileType.isEmpty()) {
                json.put("file_type", message.fileType).put("file", message.filePath);
            }
            messages.put(json);
        }
        JSONObject reply = ApiServer.ok().put("messages", messages);
        if (older.size() <= PAGE) {
            reply.put("final", true);
        }
        return reply;
    }

    private static JSONObject deleteConversation(Store store, Store.User user, Request request) throws Exception {
        Store.Contact contact = request.has("id") ? store.contacts.get(parseId(request.get("id")))
                : contactByPhone(store, user, request.get("country_code"), request.get("phone_number"));
        List<Store.Message> messages = contact == null || contact.ownerId != user.id
                ? new ArrayList<>() : conversation(store, user, contact);
        if (messages.isEmpty()) {
            return ApiServer.error(1304, "No hay mensajes en esta conversación.");
        }
        for (Store.Message message : messages) {
            drop(message);
        }
        return ApiServer.ok();
    }

    /** The messages between user and the owner of contact's phone not deleted for user, oldest first. */
    private static List<Store.Message> conversation(Store store, Store.User user, Store.Contact contact) {
        List<Store.Message> messages = new ArrayList<>();
        Store.User other = store.userByPhone(contact.countryCode, contact.phoneNumber);
        if (other == null) {
            return messages;
        }
        for (Store.Message message : store.messages.values()) {
            if (between(message, user.id) && between(message, other.id)
                    && !message.deletedFor.contains(user.id)) {
                messages.add(message);
            }
        }
        return messages;
    }

    private static boolean between(Store.Message message, long userId) {
        return message.fromUserId == userId || message.toUserId == userId;
    }

    /** The server drops a message for both sides: neither history nor sync hands it out again. */
    private static void drop(Store.Message message) {
        for (long id : new long[] {message.fromUserId, message.toUserId}) {
            if (!message.deletedFor.contains(id)) {
                message.deletedFor.add(id);
            }
        }
    }

    private static Store.Contact contactByPhone(Store store, Store.User owner, String countryCode, String phoneNumber) {
        for (Store.Contact contact : store.contacts.values()) {
            if (contact.ownerId == owner.id && !contact.deleted && contact.countryCode.equals(countryCode)
                    && contact.phoneNumber.equals(phoneNumber)) {
                return contact;
            }
        }
        return null;
    }

    /** Serves the request's uploaded "file" at a new relative path, which it returns. */
    private static String serveFile(ApiServer server, String prefix, Request request) {
        byte[] bytes = request.files.get("file");
        String path = "/archivos/" + prefix + "_" + request.fileNames.get("file").replaceAll("[^A-Za-z0-9._-]", "_");
        server.route(path, fileRequest -> bytes);
        return path;
    }

    private static long parseId(String id) {
        return id.matches("\\d{1,18}") ? Long.parseLong(id) : 0;
    }
}
