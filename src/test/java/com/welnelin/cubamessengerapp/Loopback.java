package com.welnelin.cubamessengerapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import stubs.server.ApiServer;

/**
 * Test and start support: runs the stubs/ servers on loopback, points the app's URL settings at
 * them, and lets the main looper run until the app has done what a test waits for.
 */
public final class Loopback {

    private static final String API_HOST = "www.app-service.example";

    private Loopback() {
    }

    /**
     * Starts the API stand-in on a free port, points config.AppConfig's URLs at it, and creates the
     * manifest's content providers as Android does when the app's process starts (Robolectric
     * leaves that out).
     */
    public static ApiServer startApi() throws Exception {
        ApiServer server = ApiServer.start(0);
        pointAt(config.AppConfig.class, API_HOST, server.host());
        // The device's own id, which a device always has and Robolectric leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a1e0c0ffee0d00d");
        startProviders();
        return server;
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

    /** Replaces host in every public static String field of settings (the app's URL settings). */
    public static void pointAt(Class<?> settings, String host, String loopbackHost) throws Exception {
        for (Field field : settings.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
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
}
