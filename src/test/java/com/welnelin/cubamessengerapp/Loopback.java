package com.welnelin.cubamessengerapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import app.contacts.DatabaseHelper;
import app.media.SessionManager;
import app.model.CardProfile;

import com.welnelin.cubamessengerapp.activities.BaseActivity;
import com.welnelin.cubamessengerapp.activities.ContactsActivityBase;
import com.welnelin.cubamessengerapp.activities.HomeActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;
import stubs.server.Store;

/**
 * Test and start support: runs the stubs/ servers on loopback, points the app's URL settings at
 * them, and lets the main looper run until the app has done what a test waits for.
 */
public final class Loopback {

    private static final String API_HOST = "www.app-service.example";

    /** The app's screens created since the last resetApp. */
    private static final List<BaseActivity> screens = new ArrayList<>();

    private Loopback() {
    }

    private static class ScreenTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof BaseActivity) {
                screens.add((BaseActivity) activity);
            }
        }

        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * Starts the API stand-in on a free port, points config.AppConfig's URLs at it, and creates the
     * manifest's content providers as Android does when the app's process starts (Robolectric
     * leaves that out).
     */
    public static ApiServer startApi() throws Exception {
        resetApp();
        ApiServer server = ApiServer.start(0);
        pointAt(config.AppConfig.class, API_HOST, server.host());
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ScreenTracker());
        // The device's own id, which a device always has and Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d");
        startProviders();
        return server;
    }

    /**
     * A user of the API stand-in, signed in on this device: the server holds a token for it and
     * the app's session holds what LoginVerifyActivity saves after login/get_token.
     */
    public static Store.User signIn(ApiServer server, String countryCode, String phoneNumber)
            throws Exception {
        Store.User user;
        String token;
        synchronized (server.store) {
            user = server.store.userByPhone(countryCode, phoneNumber);
            if (user == null) {
                user = server.store.addUser(countryCode, phoneNumber);
            }
            token = server.store.newToken();
            user.tokens.add(token);
        }
        SessionManager.getInstance(RuntimeEnvironment.getApplication())
                .saveLogin(new CardProfile(token, user.toJson()));
        return user;
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static fields: drop the
     * singletons and flags that would carry one test's session, database or screens into the next,
     * as a new process would.
     */
    public static void resetApp() throws Exception {
        endEarlierWork();
        shadowOf(Looper.getMainLooper()).idle();
        if (getStatic(DatabaseHelper.class, "instance") != null) {
            DatabaseHelper.closeInstance();
        }
        setStatic(DatabaseHelper.class, "userId", 0L);
        // The mail-era database helper and CheckService's run flags (the current login screen
        // reads the mail-era session and database too).
        setStatic(com.welnelin.cubamessengerapp.helpers.db.SQLiteDB.class, "mInstance", null);
        setStatic(com.welnelin.cubamessengerapp.helpers.db.SQLiteDB.class, "actualUserId", 0);
        setStatic(CheckService.class, "serviceRunning", false);
        setStatic(CheckService.class, "lastRunning", 0L);
        setStatic(CheckService.class, "actualPendingMessages", 0);
        setStatic(SessionManager.class, "instance", null);
        setStatic(CardProfile.class, "instance", null);
        setStatic(BaseActivity.class, "loggingOut", false);
        setStatic(BaseActivity.class, "lastCheckTime", 0L);
        setStatic(BaseActivity.class, "checkRunning", false);
        Timer timer = (Timer) getStatic(HomeActivity.class, "contactsTimer");
        if (timer != null) {
            timer.cancel();
        }
        setStatic(HomeActivity.class, "contactsTimer", null);
        setStatic(HomeActivity.class, "contactsRefreshTask", null);
        setStatic(HomeActivity.class, "errorReported", false);
        setStatic(ContactsActivityBase.class, "contactsPermissionDeclined", false);
        setStatic(ContactsActivityBase.class, "notificationPermissionDeclined", false);
        for (String list : new String[] {"cubaContacts", "allContacts", "nautaContacts"}) {
            setStatic(ContactsActivityBase.class, list, null);
        }
    }

    /**
     * Screens an earlier test left open stop syncing, as they would on leaving, and a task it
     * started on the app's background threads ends before its database and session go.
     */
    static void endEarlierWork() throws Exception {
        for (BaseActivity screen : screens) {
            Timer sync = (Timer) getField(BaseActivity.class, screen, "timer");
            if (sync != null) {
                sync.cancel();
            }
        }
        screens.clear();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 10_000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }

    /**
     * Ends an earlier test's work before Robolectric sets up the next test (listed in
     * META-INF/services): Robolectric empties the main looper then, so a task that ends later
     * would deliver its result (onPostExecute, its broadcasts) into the next test, with the
     * earlier test's screens and application.
     */
    public static final class EndOfTest implements TestEnvironmentLifecyclePlugin {
        @Override
        public void onSetupApplicationState() {
            try {
                endEarlierWork();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        return getField(type, null, name);
    }

    private static Object getField(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Creates and attaches every content provider the manifest declares. */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Class<? extends ContentProvider> type =
                    (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
        }
    }

    /** Each URL setting as it was before the first pointAt (Robolectric keeps statics between tests). */
    private static final Map<Field, String> originalSettings = new HashMap<>();

    /** Replaces host in every public static String field of settings (the app's URL settings). */
    public static void pointAt(Class<?> settings, String host, String loopbackHost) throws Exception {
        for (Field field : settings.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                originalSettings.putIfAbsent(field, (String) field.get(null));
                String value = originalSettings.get(field);
                if (value != null && value.contains(host)) {
                    field.set(null, value.replace(host, loopbackHost));
                }
            }
        }
    }

    /** Runs the main looper until condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /**
     * The mail-era classes' settings (com.welnelin.cubamessengerapp.app.AppConfig): starts the API
     * stand-in as startApi() does (which drops the mail-era singletons too) and points the old API
     * (api.php, api_cuba.php) and the message files at it.
     */
    public static ApiServer startOldApi() throws Exception {
        ApiServer server = startApi();
        String base = "https://" + server.host();
        com.welnelin.cubamessengerapp.app.AppConfig.API_URL = base + "/api/api.php";
        com.welnelin.cubamessengerapp.app.AppConfig.API_CUBA_URL = base + "/api/api_cuba.php";
        com.welnelin.cubamessengerapp.app.AppConfig.FILES_URL = base;
        return server;
    }

    /**
     * A mail server on loopback (GreenMail: SMTP, and IMAP over TLS with the stubs' loopback
     * certificate, which the test JVM trusts) with the mail-era SMTP/IMAP settings pointed at it.
     * Its TLS server asks for cipher suites Conscrypt refuses: the test class needs
     * @ConscryptMode(ConscryptMode.Mode.OFF). Stop it in a finally/@After (stop()).
     */
    public static com.icegreen.greenmail.util.GreenMail startMail() throws Exception {
        System.setProperty("greenmail.tls.keystore.file",
                new java.io.File(Loopback.class.getResource("/loopback.p12").toURI()).getPath());
        System.setProperty("greenmail.tls.keystore.password", "loopback");
        System.setProperty("greenmail.tls.key.password", "loopback");
        com.icegreen.greenmail.util.GreenMail mail = new com.icegreen.greenmail.util.GreenMail(
                new com.icegreen.greenmail.util.ServerSetup[] {
                        new com.icegreen.greenmail.util.ServerSetup(0, "127.0.0.1", "smtp"),
                        new com.icegreen.greenmail.util.ServerSetup(0, "127.0.0.1", "imaps")});
        mail.start();
        com.welnelin.cubamessengerapp.app.AppConfig.DEFAULT_SMTPSERVER = "127.0.0.1";
        com.welnelin.cubamessengerapp.app.AppConfig.DEFAULT_SMTPPORT = String.valueOf(mail.getSmtp().getPort());
        com.welnelin.cubamessengerapp.app.AppConfig.DEFAULT_IMAPSERVER = "127.0.0.1";
        com.welnelin.cubamessengerapp.app.AppConfig.DEFAULT_IMAPPORT = String.valueOf(mail.getImaps().getPort());
        return mail;
    }
}
