/*
 * Logs the preset user in through Auth.login against the test server, puts its token into the
 * static MainActivity.authToken and builds MainActivity with that user in its intent. Two wrappers
 * change the api.host system property for the length of an action: one to an address where nothing
 * answers, one to a throwaway local HttpServer with a fixed answer. Both restore the previous
 * value in a finally block, so the change never outlives the action.
 */
package com.ixredex.suzuki_app;

import android.content.Intent;

import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.http.Auth;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Opens MainActivity for the preset user as LoginActivity does after its login; a server that is down or answers one way. */
public final class LoggedIn {

    /**
     * Blocks by pumping the main looper until the callback has stored a user; a failed login
     * throws an AssertionError from the callback instead.
     */
    public static User login() {
        Screens.startServer();
        AtomicReference<User> user = new AtomicReference<>();
        Auth.login("max@example.de", "geheim123", new Callback() {
            @Override
            public void success(Object o, Response response) {
                user.set((User) o);
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        });
        Screens.waitFor(() -> user.get() != null);
        // The static token is set before main(User) builds the activity, matching what a finished
        // login leaves behind.
        MainActivity.authToken = user.get().getToken();
        return user.get();
    }

    public static MainActivity main() {
        return main(login());
    }

    public static MainActivity main(User user) {
        // The user travels under the AuthUser extra; setup() then runs create, start and resume.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("AuthUser", user);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Runs the action while the app's requests find no server. */
    public static void serverDown(Runnable action) {
        String host = System.getProperty("api.host");
        // Port 1 on loopback normally has nothing listening, so connections are refused at once
        // rather than waiting for a timeout.
        System.setProperty("api.host", "http://127.0.0.1:1");
        try {
            action.run();
        } finally {
            System.setProperty("api.host", host);
        }
    }

    /** Runs the action while the app's requests find a server that answers each with the status and body (none if null). */
    public static void serverAnswering(int status, String body, Runnable action) {
        HttpServer server;
        try {
            // Port 0 lets the system pick a free port on the loopback address; the chosen port is
            // read back below for api.host.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        byte[] bytes = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        server.createContext("/", ex -> {
            // The request body is read fully before answering, so the client has finished sending
            // when the response starts.
            ex.getRequestBody().readAllBytes();
            // For HttpServer a length of -1 means no body; a null body sends none, while an empty
            // string gives length 0, which HttpServer treats as a chunked body of any length.
            ex.sendResponseHeaders(status, bytes == null ? -1 : bytes.length);
            if (bytes != null)
                ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        String host = System.getProperty("api.host");
        System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            action.run();
        } finally {
            System.setProperty("api.host", host);
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
