package com.welnelin.cubamessengerapp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

    /** Starts the API stand-in on a free port and points config.AppConfig's URLs at it. */
    public static ApiServer startApi() throws Exception {
        ApiServer server = ApiServer.start(0);
        pointAt(config.AppConfig.class, API_HOST, server.host());
        return server;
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
