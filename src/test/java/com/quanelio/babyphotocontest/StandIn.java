package com.quanelio.babyphotocontest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.quanelio.babyphotocontest.preference.AppPreferences;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helper: the in-process stand-in server, waiting for replies, and a signed-in seed user. */
public final class StandIn {
    /** Where the running server is kept, so that a test class loaded apart (another Robolectric sandbox) can stop it. */
    private static final String KEY = "standin.server";
    private static StandInServer server;

    private StandIn() {
    }

    /** Starts the stand-in server on its port once per JVM, puts it back to the seed and returns it. */
    public static synchronized StandInServer server() {
        if (server == null || System.getProperties().get(KEY) != server) {
            server = start();
        }
        server.reset();
        return server;
    }

    private static StandInServer start() {
        Object other = System.getProperties().get(KEY);
        if (other != null) {
            try {
                other.getClass().getMethod("stop").invoke(other);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        try {
            StandInServer started = StandInServer.start(StandInServer.PORT, new File("stubs/standin/data"));
            System.getProperties().put(KEY, started);
            return started;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper in 50 ms steps until done holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Still waiting after 10 s");
            }
            sleep(20);
        }
    }

    /** Stores the seed user's values in AppPreferences as the sign-in screens do. */
    public static void signIn(Context context, String userId) {
        StandInServer.User user = (server != null ? server : server()).users.get(userId);
        if (user == null) {
            throw new AssertionError("No user " + userId + " on the stand-in server");
        }
        AppPreferences prefs = new AppPreferences(context);
        prefs.setUserId(user.id);
        prefs.setUserLoginId(user.loginId);
        prefs.setUserName(user.name);
        prefs.setUserEmail(user.email);
        prefs.setMode(user.mode);
        prefs.setLoginStatus(true);
        prefs.setUserCity("Springfield");
        prefs.setUserCountry("Utopia");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
