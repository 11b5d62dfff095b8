/*
 * Part of the API server stand-in (see ApiServer): calls through the calling service.
 * call/get_sinch_id gives the signed-in user the id its calling client registers under; the
 * call-ended report (AppConfig.CALL_ENDED_URL, a page on the web host outside /api/v2/) records
 * the call and charges it to the user's call balance (balance_call, seconds).
 */
package stubs.server;

class CallApi {

    /** Where the app reports an ended call (AppConfig.CALL_ENDED_URL). */
    static final String CALL_ENDED_PATH = "/sinch/voice/app_llamada_terminada.php";

    private CallApi() {
    }

    static void install(ApiServer server) {
        Store store = server.store;
        server.route("call/get_sinch_id", request -> {
            Store.User user = request.user();
            if (user == null) {
                return ApiServer.error(3, "La sesión no es válida.");
            }
            if (user.sinchId.isEmpty()) {
                user.sinchId = store.newToken().substring(0, 16);
            }
            return ApiServer.ok().put("id", user.sinchId);
        });
        server.route(CALL_ENDED_PATH, request -> {
            String userId = request.get("id_usuario");
            Store.User user = userId.matches("\\d{1,18}") ? store.users.get(Long.parseLong(userId)) : null;
            if (user == null) {
                return ApiServer.error(3, "El usuario no existe.");
            }
            if (!request.has("id_sinch") || !request.has("phone_number")
                    || !request.get("duracion").matches("\\d{1,9}")) {
                return ApiServer.error(201, "Los datos de la llamada no son válidos.");
            }
            Store.Call call = new Store.Call();
            call.id = store.nextId();
            call.userId = user.id;
            call.phone = request.get("phone_number");
            call.duration = Integer.parseInt(request.get("duracion"));
            call.date = store.now() - call.duration;
            call.providerId = request.get("id_sinch");
            call.logs = request.get("logs");
            store.calls.put(call.id, call);
            // Charged by the started minute, as the app charges itself when this report fails.
            user.balanceCall = Math.max(0, user.balanceCall - (call.duration + 59) / 60 * 60);
            return ApiServer.ok().put("balance_call", user.balanceCall).put("id_llamada", call.id);
        });
    }
}
