/*
 * Feeds data messages to MyFcmListenerService and checks the notifications it posts through
 * Robolectric's notification manager shadow. The checks cover the text built for each message
 * type, the picture, action buttons, the channel and where a tap leads. Notifications are looked
 * up by the hash code of a tag. By these tests' examples, the tag is the type, the group id for
 * chat, "system" for a bare text, or the text itself when an address comes with it. The chat test
 * replaces the static token that setUp resets, so the service can fetch unread lines from the
 * server.
 */
package com.ixredex.suzuki_app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.activites.StartActivity;
import com.ixredex.suzuki_app.constants.ChatMessage;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.fragments.GroupListFragment;
import com.ixredex.suzuki_app.http.Auth;
import com.ixredex.suzuki_app.http.GroupResponse;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.push.firebase.MyFcmListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MyFcmListenerServiceTest {

    private Context app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        Screens.startServer();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // A static field, so it is reset before each test; a session token left by the chat test
        // would otherwise carry into the next.
        MyFcmListenerService.token = "none";
    }

    private static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Arguments pair up as key, value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // A new service per push, built by Robolectric so onCreate has run. "x" is only the
        // message's destination; the service reads the data map.
        Robolectric.buildService(MyFcmListenerService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
    }

    private Notification posted(String tag) {
        // Relies on the service using the tag's hashCode as notification id; any other id scheme
        // makes this return null.
        return notifications.getNotification(tag.hashCode());
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void newsPushShowsPictureAndButtonsAndOpensItsAddress() {
        push("type", "new_news", "name", "Saisonstart 2025", "image_url", Screens.server.url() + "/img/news.png",
                "address", "https://news.example/2025/saisonstart",
                "buttons", "[{\"type\":\"share\",\"address\":\"https://news.example/s\",\"title\":\"Teilen\"},"
                        + "{\"type\":\"email\",\"address\":\"info@example.de\",\"title\":\"\"}]");

        Notification n = posted("new_news");
        // The type's text and the news name are joined by one space.
        assertEquals(app.getString(R.string.new_news) + " Saisonstart 2025", text(n));
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals(2, n.actions.length);
        // The email button's empty title is shown as "Mail", while the share button keeps its own
        // title.
        assertEquals("Mail", n.actions[1].title.toString());
        assertEquals("suzuki_01", n.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("suzuki_01"));
        // getSavedIntent gives the intent wrapped by the tap's PendingIntent: a VIEW of the news
        // address.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://news.example/2025/saisonstart", tap.getDataString());
    }

    @Test
    public void eachOtherTypeBuildsItsText() {
        push("type", "shared_route", "group_name", "Elbbiker");
        push("type", "public_routes", "count", "3");
        push("type", "added_to_group", "name", "Alpenfahrer");
        push("type", "wartung", "text", "Serverwartung heute Nacht");
        push("text", "Schöne Feiertage!");
        push("text", "Neue Aktion", "address", "https://www.example.de/aktion");
        // Without a session the chat text is shown as it came.
        push("type", "chat_message", "text", "Lena: Hallo!", "group_id", "7");

        assertEquals(app.getString(R.string.new_shared_route) + " Elbbiker", text(posted("shared_route")));
        // The joins differ: shared_route puts a space before the group name, while public_routes
        // and added_to_group append directly, for example the string followed by "3".
        assertEquals(app.getString(R.string.new_public_routes) + "3", text(posted("public_routes")));
        assertEquals(app.getString(R.string.You_have_been_invited_to_the_group_) + "Alpenfahrer", text(posted("added_to_group")));
        assertEquals("Schöne Feiertage!", text(posted("system")));
        assertEquals("Neue Aktion", text(posted("Neue Aktion")));
        assertEquals("Lena: Hallo!", text(posted("7")));
        // All six tags asserted above are present, so the wartung push adds no seventh
        // notification. Either it posts none, or a later push under the same tag replaces it.
        assertEquals(6, notifications.size());
    }

    @Test
    public void eachShareButtonSharesTheTextOfItsOwnNotification() {
        push("text", "Neue Aktion", "address", "https://www.example.de/aktion",
                "buttons", "[{\"type\":\"share\",\"address\":\"https://www.example.de/aktion\",\"title\":\"\"}]");
        push("text", "Neues Modell", "address", "https://www.example.de/modell",
                "buttons", "[{\"type\":\"share\",\"address\":\"https://www.example.de/modell\",\"title\":\"\"}]");

        // Android treats PendingIntents that differ only in extras as one, so both addresses come
        // back only if the service keeps the two share intents apart.
        assertEquals("https://www.example.de/aktion", shadowOf(posted("Neue Aktion").actions[0].actionIntent).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://www.example.de/modell", shadowOf(posted("Neues Modell").actions[0].actionIntent).getSavedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void buttonsWithANullFieldOrBrokenJsonStillLetTheNotificationShow() {
        push("text", "Neue Aktion", "address", "https://www.example.de/aktion",
                "buttons", "[{\"type\":\"share\",\"address\":\"https://www.example.de/aktion\",\"title\":null}]");
        push("text", "Neues Modell", "address", "https://www.example.de/modell", "buttons", "[{\"type\":\"url\"");

        // A null title and a truncated buttons array must not stop the notification; both still
        // show their text.
        assertEquals("Neue Aktion", text(posted("Neue Aktion")));
        assertEquals("Neues Modell", text(posted("Neues Modell")));
    }

    private static <T> T call(Consumer<Callback<T>> request) {
        AtomicReference<T> answer = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void success(T t, Response response) {
                answer.set(t);
            }

            @Override
            public void failure(RetrofitError error) {
                // Unlike AuthTest's helper, a failure is not returned but thrown as an
                // AssertionError from the callback.
                throw new AssertionError(error);
            }
        });
        Screens.waitFor(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void chatPushListsTheUnreadLinesFromTheServer() {
        // Max logs in and Lena registers and creates a group. Max then joins by its access code,
        // and Lena sends two lines that Max has not read.
        String max = LoggedIn.login().getToken();
        User lena = call(c -> Auth.register("lena@example.de", "sicher123", "Lena", c));
        GroupResponse created = call(c -> Groups.create(lena.getToken(), "Elbbiker", Collections.emptyList(), c));
        int id = created.getGroup().getGroupId();
        call((Callback<GroupResponse> c) -> Groups.joinGroup(max, created.getGroup().getAccessCode(), c));
        call((Callback<ChatMessage> c) -> Groups.sendChat(lena.getToken(), id, "Hallo!", c));
        call((Callback<ChatMessage> c) -> Groups.sendChat(lena.getToken(), id, "Wer fährt Sonntag mit?", c));

        // With Max's real token, the chat push takes the session path instead of showing the
        // pushed text as it came.
        MyFcmListenerService.token = max;
        push("type", "chat_message", "text", "Lena: Wer fährt Sonntag mit?", "group_id", Integer.toString(id));
        // The notification appears only after the unread lines come back from the server, hence
        // the wait.
        Screens.waitFor(() -> posted(Integer.toString(id)) != null);

        CharSequence[] lines = posted(Integer.toString(id)).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // The inbox lines are both server messages in sending order, not only the line carried by
        // the push.
        assertEquals(Arrays.asList("Lena: Hallo!", "Lena: Wer fährt Sonntag mit?"), Arrays.asList(lines[0].toString(), lines[1].toString()));
    }

    @Test
    public void tapOpensTheScreenOfItsType() {
        String token = LoggedIn.login().getToken();
        // The stored token lets StartActivity go on past login without typing credentials.
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("auth_token", token).commit();
        push("type", "shared_route", "group_name", "Elbbiker");

        Intent tap = shadowOf(posted("shared_route").contentIntent).getSavedIntent();
        // A tap opens StartActivity, not MainActivity directly, so the app passes through its
        // start and login screens.
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        Activity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        Activity login = Screens.next(start);
        // Login starts the next activity only after some later work, so the test waits for it.
        Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = (MainActivity) Screens.next(login);
        assertTrue(main.currentFragment instanceof GroupListFragment);
        // The push type travels on to the group list as a fragment argument.
        assertEquals("shared_route", main.currentFragment.getArguments().getString("type"));
    }
}
