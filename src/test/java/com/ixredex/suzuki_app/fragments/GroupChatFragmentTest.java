/*
 * Tests the group chat screen against the server. Each test registers two users, makes a group of
 * the first with the second as member, posts 25 messages as the second, marks them read, and opens
 * the chat from the community tab through the group list and the group's details. The first test
 * checks the first page of 20, sending, polling for a new message and loading older messages at
 * the top after one failed try. The second test opens and sends with the server down, then checks
 * that the text stays and that sending again loads the chat.
 */
package com.ixredex.suzuki_app.fragments;

import static com.ixredex.suzuki_app.fragments.Community.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixredex.suzuki_app.LoggedIn;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.Screens;
import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.constants.ChatMessage;
import com.ixredex.suzuki_app.constants.User;
import com.ixredex.suzuki_app.http.Groups;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class GroupChatFragmentTest {

    /**
     * The chat's messages in adapter order, oldest at index 0.
     */
    private static List<String> messages(GroupChatFragment chat) {
        ListView list = chat.getView().findViewById(R.id.listview);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((ChatMessage) list.getAdapter().getItem(i)).getText());
        return texts;
    }

    @Test
    public void showsSendsPollsAndLoadsOlderMessagesAtTheTop() {
        User max = register("Max"), eva = register("Eva");
        JsonObject tour = group(max, "Gardasee", eva);
        String path = "/group_chat/" + id(tour) + "/send";
        // "+" stands for a space in the form, so the texts are "Nachricht 1" to "Nachricht 25".
        for (int i = 1; i <= 25; i++)
            post(eva, path, "text=Nachricht+" + i);
        // read before, so the first poll finds nothing unread and the first page stays 20
        call(c -> Groups.showChat(max.getToken(), id(tour), 0, 1, c));

        MainActivity main = community(max);
        click(row(shown(main, GroupListFragment.class), R.id.fragment_group_list, "Gardasee"));
        // The details fragment's root view is the list (listId 0); the row with the group's name
        // holds the chat button.
        row(shown(main, GroupDetailsFragment.class), 0, "Gardasee").findViewById(R.id.fragment_group_details_chat).performClick();
        GroupChatFragment chat = shown(main, GroupChatFragment.class);
        // The first page is the newest 20 of 25: 25 - 20 + 1 gives "Nachricht 6" at the top and
        // "Nachricht 25" at index 19.
        Screens.waitFor(() -> messages(chat).size() == 20);
        assertEquals("Nachricht 6", messages(chat).get(0));
        assertEquals("Nachricht 25", messages(chat).get(19));

        ((EditText) chat.getView().findViewById(R.id.edit)).setText("Bin dabei");
        chat.getView().findViewById(R.id.send_button).performClick();
        Screens.waitFor(() -> messages(chat).contains("Bin dabei"));
        // The server received the typed text as the form field text.
        assertEquals("Bin dabei", Screens.server.received(path).get("text"));

        post(eva, path, "text=Abfahrt+um+9");
        Screens.waitFor(() -> messages(chat).contains("Abfahrt um 9"));

        // Moves the main looper's clock on by 3 seconds so work delayed by that much runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ListView list = chat.getView().findViewById(R.id.listview);
        // the first try at the top finds no server; the next one loads the older page
        LoggedIn.serverDown(() -> {
            // Selecting position 0 scrolls the list to the top; row then lays it out so the top
            // row is shown.
            list.setSelection(0);
            row(chat, R.id.listview, "Nachricht 6");
            Screens.settle();
        });
        list.setSelection(0);
        row(chat, R.id.listview, "Nachricht 6");
        // 27 is 25 posted messages plus "Bin dabei" and "Abfahrt um 9", once the older page adds
        // "Nachricht 1" to "Nachricht 5".
        Screens.waitFor(() -> messages(chat).size() == 27);
        assertEquals("Nachricht 1", messages(chat).get(0));
        assertEquals("Abfahrt um 9", messages(chat).get(26));
        // "Nachricht 1" appears only once, so the older page was not added twice.
        assertFalse(messages(chat).subList(1, 27).contains("Nachricht 1"));
    }

    @Test
    public void keepsUnsentTextAndLoadsOlderMessagesWhenTheFirstLoadFailed() {
        User max = register("Max"), eva = register("Eva");
        JsonObject tour = group(max, "Gardasee", eva);
        for (int i = 1; i <= 25; i++)
            post(eva, "/group_chat/" + id(tour) + "/send", "text=Nachricht+" + i);
        call(c -> Groups.showChat(max.getToken(), id(tour), 0, 1, c));
        MainActivity main = community(max);
        click(row(shown(main, GroupListFragment.class), R.id.fragment_group_list, "Gardasee"));
        View open = row(shown(main, GroupDetailsFragment.class), 0, "Gardasee").findViewById(R.id.fragment_group_details_chat);

        // opened and sent without a server: the newest messages and the text do not go through
        LoggedIn.serverDown(() -> {
            open.performClick();
            GroupChatFragment chat = shown(main, GroupChatFragment.class);
            ((EditText) chat.getView().findViewById(R.id.edit)).setText("Bin dabei");
            chat.getView().findViewById(R.id.send_button).performClick();
            Screens.settle();
        });
        // Read again from the activity, since the fragment inside the block is local to the
        // lambda.
        GroupChatFragment chat = (GroupChatFragment) main.currentFragment;
        // The text failed to send and is still in the edit field.
        assertEquals("Bin dabei", ((EditText) chat.getView().findViewById(R.id.edit)).getText().toString());

        // sent again, its answer is the first load; older messages come when the list is at the top
        chat.getView().findViewById(R.id.send_button).performClick();
        Screens.waitFor(() -> messages(chat).contains("Bin dabei"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After the sent message, the rest of the chat has loaded as well.
        Screens.waitFor(() -> messages(chat).contains("Nachricht 25"));
        // stops the chat's poll, which would read the next test's messages
        Community.last.pause();
    }
}
