/*
 * Gives every test a running backend replacement, the application context, and helpers that
 * register and sign in accounts, post forms and change backend devices. The server is static: the
 * first test starts it and puts its URL in a system property, and later tests reuse it. Device
 * changes go through keep, which snapshots a device before its first change. restoreDevices puts
 * each snapshot back after the test, so every test on the shared server starts from seed state.
 */
package com.zalravel.zalravel;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalravel.zalravel.preferences.UserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: the backend replacement on loopback, the app pointed at it, and waiting on its callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        // What Android reports: Retrofit then hands its callbacks to the main looper, as on a phone.
        System.setProperty("java.vm.name", "Dalvik");
    }
    /**
     * Counter that keeps account emails unique across all tests in the JVM.
     */
    private static final AtomicInteger users = new AtomicInteger();
    protected static BackendServer server;
    protected Context context;
    protected String email;
    /**
     * JUnit makes a new instance for each test, so this map starts empty each time.
     */
    private final Map<Long, JsonObject> seeds = new HashMap<>();

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("zalravel.api.url", server.url());
        }
        context = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (the app's server calls answer on other threads). */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // Polls for at most 10 seconds and idles the main looper on each round, so callbacks
        // posted there can run and change the condition.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs whatever the final callback posted, so await(() -> true) simply drains
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static JsonObject post(String path, FormBody form) throws Exception {
        okhttp3.Response r = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(form).build()).execute();
        String body = r.body().string();
        // An empty body gives null; any other body must be a JSON object, or parsing throws.
        return body.isEmpty() ? null : new JsonParser().parse(body).getAsJsonObject();
    }

    /** Registers a new account on the server and signs the app in with it, as LoginManager stores a session. */
    protected String signInNewUser() throws Exception {
        // The counter and nanoTime together keep each test's address distinct.
        String email = "user" + users.incrementAndGet() + "-" + System.nanoTime() + "@zalravel.test";
        post("Api/account/register", new FormBody.Builder().add("name", "Ann").add("email", email)
                .add("password", "Secret123").add("clientId", "barracuda").build());
        signIn(email, "Secret123");
        return email;
    }

    protected void signIn(String email, String password) throws Exception {
        // Uses the password grant of the Token endpoint; if sign-in fails the token fields are
        // missing, and reading them throws.
        JsonObject t = post("Token", new FormBody.Builder().add("grant_type", "password")
                .add("username", email).add("password", password).build());
        UserPreferences.setToken(context, t.get("access_token").getAsString());
        UserPreferences.setTokenType(context, t.get("token_type").getAsString());
        UserPreferences.setExpiresInToken(context, t.get("expires_in").getAsInt());
        UserPreferences.setUserEmail(context, email);
        UserPreferences.setPassword(context, password);
    }

    /** A backend device the test changes; its seed state comes back after the test. */
    protected JsonObject keep(long id) {
        // Only the first keep of an id in a test takes the snapshot, so later calls cannot
        // overwrite the seed with changed state.
        if (!seeds.containsKey(id)) seeds.put(id, server.device(id).deepCopy());
        // Returns the live server object, so the caller's edits change what the backend serves.
        return server.device(id);
    }

    /** Gives a backend device (named, plan running) to a fresh signed-in account. */
    protected JsonObject own(long id) throws Exception {
        // One account per test: the first own signs in a new user, and later calls reuse it.
        if (email == null) email = signInNewUser();
        JsonObject d = keep(id);
        d.add("CustomerId", server.account(email).get("CustomerId"));
        d.addProperty("DeviceName", "Tag " + id);
        d.addProperty("TracesExpirationDate", "2030-01-01T00:00:00Z");
        return d;
    }

    @After
    public void restoreDevices() {
        for (Map.Entry<Long, JsonObject> seed : seeds.entrySet()) {
            JsonObject d = server.device(seed.getKey());
            // Keys are copied first because removing while iterating the live key set could throw
            // ConcurrentModificationException. The object is refilled in place, so the server
            // keeps the same instance.
            for (String key : new ArrayList<>(d.keySet())) d.remove(key);
            for (Map.Entry<String, JsonElement> p : seed.getValue().entrySet()) d.add(p.getKey(), p.getValue());
        }
    }
}
