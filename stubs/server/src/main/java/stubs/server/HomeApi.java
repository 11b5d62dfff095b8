/*
 * Part of the API server stand-in (see ApiServer): what the app's home screen and its background
 * work ask for. sync/synchronize answers with the user's contacts, messages, calls and recharges
 * since the date it last handed out; sync/ping and the push-token paths note what the device
 * reports; app/get_image and app/get_home_actions answer from the Store's banners and actions;
 * contact/cuba_sync takes the phone book of a user in Cuba; /files serves the web host's files.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileNotFoundException;

class HomeApi {

    private HomeApi() {
    }

    static void install(ApiServer server) {
        Store store = server.store;
        server.route("sync/synchronize", request -> {
            Store.User user = request.user();
            if (user == null) {
                return noSession();
            }
            long since = request.get("date").matches("\\d+") ? Long.parseLong(request.get("date")) : 0;
            JSONArray contacts = new JSONArray();
            for (Store.Contact contact : store.contacts.values()) {
                if (contact.ownerId == user.id && !contact.deleted) {
                    contacts.put(contactJson(store, contact));
                }
            }
            JSONArray messages = new JSONArray();
            for (Store.Message message : store.messages.values()) {
                boolean received = message.toUserId == user.id;
                // A message names its other side by phone; one to a phone with no user has none.
                Store.User other = store.users.get(received ? message.fromUserId : message.toUserId);
                if ((received || message.fromUserId == user.id) && other != null && message.date >= since
                        && !message.deletedFor.contains(user.id)) {
                    messages.put(messageJson(store, user, other, message, received));
                }
            }
            JSONArray calls = new JSONArray();
            for (Store.Call call : store.calls.values()) {
                // A call reaches the server when it ends (date + duration), reported on hang-up.
                if (call.userId == user.id && !call.deleted && call.date + call.duration >= since) {
                    calls.put(new JSONObject().put("id", call.id).put("provider_id", call.providerId)
                            .put("date", call.date).put("phone_number", call.phone)
                            .put("duration", call.duration).put("status", call.duration > 0 ? 2 : 1));
                }
            }
            JSONArray recharges = new JSONArray();
            for (Store.Recharge recharge : store.recharges.values()) {
                if (recharge.userId == user.id && !recharge.deleted && recharge.date >= since) {
                    recharges.put(new JSONObject().put("id", recharge.id).put("date", recharge.date)
                            .put("phone_number", recharge.phone).put("nauta", recharge.nauta)
                            .put("amount", String.format(java.util.Locale.US, "%.2f", recharge.amount))
                            .put("type", recharge.type));
                }
            }
            return ApiServer.ok().put("contacts", contacts).put("messages", messages).put("calls", calls)
                    .put("recharges", recharges)
                    .put("user", user.toJson().put("profile_photo", user.photo))
                    .put("config", new JSONObject(user.config))
                    .put("promo_active", user.promoActive)
                    .put("date", String.valueOf(store.now()));
        });
        server.route("sync/ping", request -> {
            Store.User user = request.user();
            if (user == null) {
                return noSession();
            }
            user.lastPing = store.now();
            return ApiServer.ok();
        });
        server.route("sync/update_push_token", request -> {
            Store.User user = request.user();
            if (user == null) {
                return noSession();
            }
            if (!request.has("push_token")) {
                return ApiServer.error(110, "Falta el token de notificaciones.");
            }
            user.pushToken = request.get("push_token");
            return ApiServer.ok();
        });
        server.route("sync/update_push_token_error", request -> {
            Store.User user = request.user();
            if (user == null) {
                return noSession();
            }
            user.pushTokenError = request.get("push_token_error");
            return ApiServer.ok();
        });
        server.route("app/get_image", request -> {
            if (request.user() == null) {
                return noSession();
            }
            Store.Banner banner = store.banners.get(request.get("id"));
            if (banner == null || banner.image.isEmpty()) {
                return ApiServer.ok();
            }
            return ApiServer.ok().put("image", webUrl(server, banner.image)).put("url", banner.url)
                    .put("url_title", banner.urlTitle).put("border", banner.border);
        });
        server.route("app/get_home_actions", request -> {
            if (request.user() == null) {
                return noSession();
            }
            JSONArray actions = new JSONArray();
            for (Store.HomeAction action : store.homeActions) {
                String image = action.image.startsWith("drawable:") ? action.image : webUrl(server, action.image);
                actions.put(new JSONObject().put("image", image).put("title", action.title)
                        .put("action", action.action));
            }
            return ApiServer.ok().put("actions", actions);
        });
        server.route("contact/cuba_sync", request -> {
            Store.User user = request.user();
            if (user == null) {
                return noSession();
            }
            JSONArray sent;
            try {
                sent = new JSONArray(request.get("contacts"));
            } catch (org.json.JSONException e) {
                return ApiServer.error(120, "La lista de contactos no es válida.");
            }
            JSONArray reply = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject entry = sent.getJSONObject(i);
                String countryCode = entry.optString("cc");
                String phoneNumber = entry.optString("pn");
                if (!countryCode.matches("\\d{1,4}") || !phoneNumber.matches("\\d{4,15}")) {
                    continue;
                }
                Store.Contact contact = contactByPhone(store, user.id, countryCode, phoneNumber);
                if (contact == null) {
                    contact = new Store.Contact();
                    contact.id = store.nextId();
                    contact.ownerId = user.id;
                    contact.name = entry.optString("n");
                    contact.countryCode = countryCode;
                    contact.phoneNumber = phoneNumber;
                    store.contacts.put(contact.id, contact);
                }
                reply.put(new JSONObject().put("id", contact.id).put("cc", countryCode).put("pn", phoneNumber));
            }
            return ApiServer.ok().put("contacts", reply);
        });
        server.route("/files", request -> {
            byte[] file = request.has("message") && request.get("message").matches("\\d+")
                    && store.messages.containsKey(Long.parseLong(request.get("message")))
                    ? store.messages.get(Long.parseLong(request.get("message"))).file
                    : store.files.get(request.get("name"));
            if (file == null) {
                throw new FileNotFoundException(request.path);
            }
            return file;
        });
    }

    private static JSONObject noSession() throws Exception {
        return ApiServer.error(3, "La sesión no es válida.");
    }

    /** A file of the web host as the app fetches it ("https://" + its WWW_DOMAIN + path). */
    private static String webUrl(ApiServer server, String path) {
        return "https://" + server.host() + path;
    }

    private static Store.Contact contactByPhone(Store store, long ownerId, String countryCode, String phoneNumber) {
        for (Store.Contact contact : store.contacts.values()) {
            if (contact.ownerId == ownerId && !contact.deleted && contact.countryCode.equals(countryCode)
                    && contact.phoneNumber.equals(phoneNumber)) {
                return contact;
            }
        }
        return null;
    }

    private static JSONObject contactJson(Store store, Store.Contact contact) throws Exception {
        Store.User other = store.userByPhone(contact.countryCode, contact.phoneNumber);
        String profilePhoto = other == null ? "" : other.photo;
        JSONObject json = new JSONObject().put("id", contact.id).put("name", contact.name)
                .put("country_code", contact.countryCode).put("phone_number", contact.phoneNumber)
                .put("color", contact.color).put("blocked", contact.blocked)
                .put("email", other == null ? "" : other.email)
                .put("photo", contact.photo.isEmpty() ? profilePhoto : contact.photo)
                .put("profile_photo", profilePhoto);
        if (!contact.landline.isEmpty()) {
            json.put("landline", contact.landline);
        }
        return json;
    }

    private static JSONObject messageJson(Store store, Store.User user, Store.User other, Store.Message message,
            boolean received) throws Exception {
        JSONObject json = new JSONObject().put("id", message.id).put("date", message.date)
                .put("text", message.text).put("received", received)
                .put("country_code", other.countryCode).put("phone_number", other.phoneNumber);
        Store.Contact contact = contactByPhone(store, user.id, other.countryCode, other.phoneNumber);
        if (contact != null) {
            json.put("contact_id", contact.id);
        }
        if (!message.fileType.isEmpty()) {
            // The address the history gives too, when the message's file has one.
            json.put("file_type", message.fileType).put("file",
                    message.filePath.isEmpty() ? "/files?message=" + message.id : message.filePath);
        }
        return json;
    }
}
