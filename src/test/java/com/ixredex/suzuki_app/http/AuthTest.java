/*
 * Checks the account calls of Auth against the test server that Screens starts. One test
 * registers, logs in and authenticates with the new token in turn. The other expects the error
 * codes for a wrong password and an unknown token. Each request goes through call, which hands
 * Auth a callback and waits until one of its two methods has stored an answer.
 */
package com.ixredex.suzuki_app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.constants.ErrorCodes;
import com.ixredex.suzuki_app.constants.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /** Waits for one callback; the answer is a User or the RetrofitError. */
    private static Object call(java.util.function.Consumer<Callback> request) {
        // Success and failure store into the same slot, so the caller casts to the type it
        // expects. An answer of the other kind fails the test with a ClassCastException rather
        // than an assertion.
        AtomicReference<Object> answer = new AtomicReference<>();
        request.accept(new Callback() {
            @Override
            public void success(Object o, Response response) {
                answer.set(o);
            }

            @Override
            public void failure(RetrofitError error) {
                answer.set(error);
            }
        });
        Screens.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void registersLogsInAndAuthenticates() {
        Screens.startServer();
        User registered = (User) call(c -> Auth.register("anna@example.de", "sicher123", "Anna", c));
        assertNotNull(registered.getToken());

        User loggedIn = (User) call(c -> Auth.login("anna@example.de", "sicher123", c));
        assertEquals("Anna", loggedIn.getName());

        // The token comes from the login answer, so this checks that the token the server just
        // handed out is known again and maps back to the registered email.
        User known = (User) call(c -> Auth.auth(loggedIn.getToken(), c));
        assertEquals(loggedIn.getToken(), known.getToken());
        assertEquals("anna@example.de", known.getEmail());
    }

    @Test
    public void wrongPasswordAndTokenAnswerTheirCodes() {
        Screens.startServer();
        RetrofitError wrong = (RetrofitError) call(c -> Auth.login("max@example.de", "falsch", c));
        assertEquals(ErrorCodes.AUTH_WRONG_PASSWORD, code(wrong));

        RetrofitError badToken = (RetrofitError) call(c -> Auth.auth("kein-token", c));
        assertEquals(ErrorCodes.AUTH_INVALID_TOKEN, code(badToken));
    }

    private static int code(RetrofitError error) {
        // Reads the code at message.code of the error body, for example {"message":{"code":...}}.
        // The cast assumes Retrofit's converter turned the body into a Gson JsonObject. A body
        // without message or code throws a NullPointerException instead of failing the assertion.
        return ((JsonObject) error.getBody()).getAsJsonObject("message").get("code").getAsInt();
    }
}
