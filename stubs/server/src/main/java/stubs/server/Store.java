/*
 * Part of the API server stand-in (see ApiServer): everything the server knows, kept in memory.
 * Users sign in by phone with a code "sent" by SMS (printed to the console and kept in smsLog),
 * and hold devices, auth tokens, contacts, messages, calls, recharges and a balance.
 */
package stubs.server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class User {
        public long id;
        public String countryCode = "";
        public String phoneNumber = "";
        public String name = "";
        public String email = "";
        public boolean emailPromo;
        public boolean emailVerified;
        public String emailCode = "";
        public String pendingEmail = "";
        public String photo = "";
        public double balance;
        public int balanceCall;
        public int reliable;
        public int reliable2;
        public String pushToken = "";
        public String pushTokenError = "";
        public String sinchId = "";
        public boolean sendSms;
        public final List<String> tokens = new ArrayList<>();
        public final Map<String, String> devices = new LinkedHashMap<>();
        public final Map<String, String> config = new LinkedHashMap<>();

        public String smsCode = "";
        public String cardLast4 = "";
        /** When sync/ping last came from this user (seconds), 0 if never. */
        public long lastPing;
        public int promoActive;

        /** Mail-era sign-in (OldApi): whether the phone was verified. */
        public boolean phoneVerified;

        public String phone() {
            return "+" + countryCode + phoneNumber;
        }

        /** The user object the app reads (CardProfile.loadFromJson). */
        public org.json.JSONObject toJson() throws org.json.JSONException {
            return new org.json.JSONObject()
                    .put("id", id)
                    .put("email", email)
                    .put("email_promo", emailPromo)
                    .put("email_verified", emailVerified)
                    .put("country_code", countryCode)
                    .put("phone_number", phoneNumber)
                    .put("balance", String.format(java.util.Locale.US, "%.2f", balance))
                    .put("balance_call", balanceCall)
                    .put("reliable", reliable)
                    .put("reliable2", reliable2)
                    .put("send_sms", sendSms)
                    .put("name", name)
                    .put("card_last4", cardLast4);
        }

        /**
         * The password of an account from the e-mail login era (fn=acceso's clave), which
         * login/get_token_pwd checks; "" for accounts made by phone.
         */
        public String password = "";

        /** The uploaded profile photo (user/update_photo), served at photo; null when none. */
        public byte[] photoFile;

        /** Pays automatically with the card on file (legacy pay settings). */
        public boolean payEnabled;
    }

    /** One user's entry for another phone, as the app's contact list shows it. */
    public static class Contact {
        public long id;
        public long ownerId;
        public String name = "";
        public String countryCode = "";
        public String phoneNumber = "";
        public String landline = "";
        public String color = "#CCCCCC";
        public String photo = "";
        public boolean blocked;
        public boolean deleted;
        /** The uploaded photo (contact/update_photo, or a photo sent with contact/add). */
        public byte[] photoFile;
    }

    public static class Message {
        public long id;
        public long fromUserId;
        public long toUserId;
        public String text = "";
        public String fileType = "";
        public String fileName = "";
        public byte[] file;
        public long date;
        public final List<Long> deletedFor = new ArrayList<>();
        /** Where the file is served, below the site root ("/archivos/..."), when there is one. */
        public String filePath = "";

        /** The number a mail-era message went to ("+5355512345"), user of the app or not. */
        public String toPhone = "";
    }

    public static class Call {
        public long id;
        public long userId;
        public String phone = "";
        public long date;
        public int duration;
        public double cost;
        public boolean deleted;
        /** The calling service's id of the call (id_sinch in the call-ended report). */
        public String providerId = "";
        /** What the app reported with the call (device, versions, call details). */
        public String logs = "";
    }

    public static class Recharge {
        public long id;
        public long userId;
        public String phone = "";
        public String nauta = "";
        public double amount;
        public int type;
        public long date;
        public boolean deleted;
    }

    /** A code sent by SMS: to whom and what. */
    public static class Sms {
        public final String phone;
        public final String code;

        Sms(String phone, String code) {
            this.phone = phone;
            this.code = code;
        }
    }

    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Contact> contacts = new LinkedHashMap<>();
    public final Map<Long, Message> messages = new LinkedHashMap<>();
    public final Map<Long, Call> calls = new LinkedHashMap<>();
    public final Map<Long, Recharge> recharges = new LinkedHashMap<>();
    /** Codes sent by SMS, newest last, by phone ("+5355512345"). */
    public final List<Sms> smsLog = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1;

    public synchronized long nextId() {
        return nextId++;
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    public String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            token.append(Character.forDigit(random.nextInt(16), 16));
        }
        return token.toString();
    }

    public String newCode() {
        return String.format("%04d", random.nextInt(10000));
    }

    /** "Sends" a code by SMS: prints it, as the device would show it, and keeps it in smsLog. */
    public void sendSms(String phone, String code) {
        smsLog.add(new Sms(phone, code));
        System.out.println("[SMS to " + phone + "] code " + code);
    }

    /** The last code sent to phone, or "". */
    public String lastSmsCode(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i).phone.equals(phone)) {
                return smsLog.get(i).code;
            }
        }
        return "";
    }

    public User userByToken(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (User user : users.values()) {
            if (user.tokens.contains(token)) {
                return user;
            }
        }
        return null;
    }

    public User userByPhone(String countryCode, String phoneNumber) {
        for (User user : users.values()) {
            if (user.countryCode.equals(countryCode) && user.phoneNumber.equals(phoneNumber)) {
                return user;
            }
        }
        return null;
    }

    public User addUser(String countryCode, String phoneNumber) {
        User user = new User();
        user.id = nextId();
        user.countryCode = countryCode;
        user.phoneNumber = phoneNumber;
        users.put(user.id, user);
        return user;
    }

    /** Codes "mailed" to verify an address, newest last (by address; Sms.phone holds it). */
    public final List<Sms> mailLog = new ArrayList<>();

    /** The app version the legacy API announces to the daily version check. */
    public String legacyVersion = "11.13";

    /** A promo banner of one app section ("home", "calls", "messages", "recharges"). */
    public static class Banner {
        /** A path in files, or "" for no image. */
        public String image = "";
        public String url = "";
        public String urlTitle = "";
        public boolean border;
    }

    /** One button of the app's home screen: image "drawable:NAME" or a path in files. */
    public static class HomeAction {
        public final String image;
        public final String title;
        public final String action;

        public HomeAction(String image, String title, String action) {
            this.image = image;
            this.title = title;
            this.action = action;
        }
    }

    /** Files on the web host (profile photos, banners, action images) by name, served at "/files?name=NAME". */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    public final Map<String, Banner> banners = new LinkedHashMap<>();
    public final List<HomeAction> homeActions = new ArrayList<>(List.of(
            new HomeAction("drawable:recharge_d", "Recargar", "app:Recharge"),
            new HomeAction("drawable:calls_d", "Llamar", "app:Call"),
            new HomeAction("drawable:messages_d", "Chatear", "app:Chat")));

    /** The credit (USD) of each product the app sells through Google Play, by its id there. */
    public final Map<String, Double> playProducts = new LinkedHashMap<>(
            Map.of("creditos_10", 10.0, "creditos_20", 20.0, "creditos_30", 30.0));
    /** Google Play purchases already credited: the user each purchase token went to. */
    public final Map<String, Long> playPurchases = new LinkedHashMap<>();
    private java.security.KeyPair playKeys;

    /** The key pair Google Play signs the app's purchases with; made on first use. */
    public synchronized java.security.KeyPair playKeys() throws java.security.GeneralSecurityException {
        if (playKeys == null) {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            playKeys = generator.generateKeyPair();
        }
        return playKeys;
    }
}
