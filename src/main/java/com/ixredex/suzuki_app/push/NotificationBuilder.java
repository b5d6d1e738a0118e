/*
 * Builds and posts the app's system notifications from push data. Each of the three
 * type…Notification factories starts a Notification.Builder with the app name as title, the
 * default notification sound and the given tap intent. It then adds a big-text, inbox or
 * big-picture style and calls addFeatures for icons and up to three action buttons parsed from a
 * JSON button string. doRestAndNotify has to run last, because it builds, marks auto-cancel and
 * posts. buildChatMessageNotification picks the inbox or big-text form from the results of two
 * chat requests and posts it the same way.
 */
package com.ixredex.suzuki_app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.constants.ChatMessage;
import com.ixredex.suzuki_app.http.GroupResponse;
import com.ixredex.suzuki_app.http.Groups;
import com.ixredex.suzuki_app.utility.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationBuilder {

    /**
     * Posts under the id tag.hashCode(), so a later notification with the same tag replaces the
     * one shown instead of adding another; the chat tag "42" gives 52*31+50 = 1662. Builder
     * changes made after this call are not shown, since build() is taken here.
     */
    public static void doRestAndNotify(Context context, String tag, Notification.Builder notification) {
        // Get an instance of the NotificationManager service
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification must name a channel; CHANNEL_ID is the one
        // NotificationChannelCreator.createChannel registers, so that has to have run before
        // posting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = NotificationChannelCreator.CHANNEL_ID;
            notification.setChannelId(id);
        }

        Notification notificationFinal = notification.build();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android O there are no channels, so vibration is set on each notification
            // with the channel's pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
            notificationFinal.vibrate = new long[]{0, 100, 200, 300};
            notificationFinal.ledARGB = Color.RED;
            notificationFinal.ledOffMS = 300;
            notificationFinal.ledOnMS = 300;
            notificationFinal.defaults |= Notification.DEFAULT_LIGHTS;
        }

        // Auto-cancel makes a tap on the content dismiss the notification.
        notificationFinal.flags |= Notification.FLAG_AUTO_CANCEL;
        // send the notification
        mNotifyMgr.notify(tag.hashCode(), notificationFinal);

    }

    /**
     * Both steps only change the builder; nothing is posted here.
     */
    private static void addFeatures(Context context, Notification.Builder notification, String buttons) {
        addIcons(context, notification);
        addActions(context, notification, buttons);
    }

    public static void addIcons(Context context, Notification.Builder notification) {
        // From Lollipop a separate notification drawable is used with the primary color as accent,
        // plus a second drawable as large icon; older versions use the launcher mipmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //ICON
            notification.setSmallIcon(R.drawable.notification_icon)
                    //COLOR
                    .setColor(context.getResources().getColor(R.color.colorPrimary));
            notification.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.notification_icon_farbe));
        } else {
            notification.setSmallIcon(R.mipmap.ic_launcher);
        }
    }

    private static void addActions(Context context, Notification.Builder notification, String buttons) {
        // Notification.Action.Builder exists from API 20, the first level above KITKAT, so older
        // devices get no buttons.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {

            Log.d("BUTTONS", "Buttons: " + buttons);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Log.d("BUTTONS", "Exit type min SDK for action needed");
                return;
            }

            PendingIntent pIntentMail = null;
            PendingIntent pIntentShare = null;
            PendingIntent pIntentWeb = null;
            // getButtonList never returns null; a malformed or empty string gives an empty list,
            // which ends here with no buttons.
            ArrayList<HashMap<String, String>> buttonList = getButtonList(buttons);

            if (buttonList != null) {
                if (buttonList.size() <= 0) {
                    Log.d("BUTTONS", "buttonList empty");
                    return;
                } else {
                    Log.d("BUTTONS", "ButtonList: " + buttonList.size() + "\n" + buttonList.toString());
                }
            }


            // Indices 0 to 2 are handled and reaching index 3 returns, so at most three actions
            // are added and later entries are dropped.
            for (int i = 0; i < buttonList.size(); i++) {
                Log.d("BUTTONS", "Iteration");
                if (i > 2) {
                    Log.d("BUTTONS", "Skipped one button - already 3 buttons");
                    return; //Skip the rest, only 3 buttons are shown
                }

                final String type = buttonList.get(i).get("type");
                final String address = buttonList.get(i).get("address");
                final String title = buttonList.get(i).get("title");

                // Null means no title was given and the type is not share, url or email; returning
                // also drops every button after this one, while earlier ones stay added.
                String titlePublic = getButtonTitle(type, title);
                if (titlePublic == null) {
                    return;
                }
                Log.d("BUTTONS", "Iteration - type:" + type + " address: " + address + "title: " + title);

                if (address.equals("") || address == null) {
                    Log.d("BUTTONS", "Skipped one button - address missing");
                    return;
                }

                // A type outside the three constants that arrived with its own title passes
                // getButtonTitle and matches no case, so it adds nothing and the loop goes on.
                switch (type) {
                    case Push.PUSH_BUTTON_SHARE:
                        Intent intentshare = new Intent();
                        intentshare.setAction(Intent.ACTION_SEND);
                        intentshare.putExtra(Intent.EXTRA_TEXT, address);
                        intentshare.setType("text/plain");
                        // Share intents differ only in their extras, so the text picks the request
                        // code; otherwise a later notification would get the first one's text.
                        pIntentShare = PendingIntent.getActivity(context, address.hashCode(), intentshare, 0);
                        notification.addAction(new Notification.Action.Builder(R.drawable.ic_share_white_24dp, titlePublic,
                                pIntentShare).build());

                        break;
                    case Push.PUSH_BUTTON_URL:
                        // Request code 0 is shared with the mail button, but PendingIntents with
                        // different Intent data count as distinct, so each address keeps its own
                        // target.
                        pIntentWeb = PendingIntent.getActivity(context, 0,
                                new Intent(Intent.ACTION_VIEW, Uri.parse(address)), 0);
                        notification.addAction(new Notification.Action.Builder(R.drawable.ic_language_white_24dp, titlePublic,
                                pIntentWeb).build());

                        break;
                    case Push.PUSH_BUTTON_EMAIL:
                        // The mailto Uri opens a composer addressed to the given address through
                        // ACTION_SENDTO.
                        pIntentMail = PendingIntent.getActivity(context, 0,
                                new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto", address, null)), 0);
                        notification.addAction(new Notification.Action.Builder(R.drawable.ic_email_white_24dp, titlePublic,
                                pIntentMail).build());

                        break;

                }
            }
        }
    }

    /**
     * A non-empty title from the payload is used as given; otherwise the type picks a fixed
     * default, e.g. {"type":"url","title":""} gives "Web", and an unknown type with no title gives
     * null.
     */
    private static String getButtonTitle(String type, String title) {
        if (title == null) {
            title = null;
        } else if (title.equals("")) {
            title = null;
        } else {
            return title;
        }

        switch (type) {
            case Push.PUSH_BUTTON_SHARE:
                title = "Teilen";
                break;
            case Push.PUSH_BUTTON_URL:
                title = "Web";
                break;
            case Push.PUSH_BUTTON_EMAIL:
                title = "Mail";
                break;
        }
        return title;
    }

    /**
     * text fills both the collapsed line and the expanded big-text body; the chat path passes its
     * message as both text and ticker.
     */
    public static Notification.Builder typeBigTextNotification(Context context, PendingIntent contentIntent, String text, String ticker, String buttons) {

        Notification.Builder notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(ticker)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent);

        notification.setStyle(new Notification.BigTextStyle()
                .bigText(text));

        addFeatures(context, notification, buttons);

        return notification;
    }

    /**
     * summaryText serves as ticker and collapsed line; the lines in text are shown only in the
     * expanded inbox view, which needs Jelly Bean or later.
     */
    public static Notification.Builder typeInboxNotification(Context context, PendingIntent contentIntent, String summaryText, String[] text, String buttons) {
        Notification.Builder notification = new Notification.Builder(context)
                .setTicker(summaryText)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(summaryText)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent);

        int lineCount = 0;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();

            // At most seven lines are listed: 10 lines show the first 7 with summary "+3", while 7
            // or fewer show every line and set no summary.
            if (text.length > 7) {
                inboxStyle.setSummaryText("+" + Integer.toString(text.length - 7));
                lineCount = 7;
            } else {
                lineCount = text.length;
            }

            for (int i = 0; i < lineCount; i++) {
                inboxStyle.addLine(text[i]);
            }
            notification.setStyle(inboxStyle);
        }

        addFeatures(context, notification, buttons);

        return notification;
    }

    public static Notification.Builder typePictureNotification(Context context, PendingIntent contentIntent, String text, String imageURL, String ticker, String buttons) {
        Notification.Builder notification = new Notification.Builder(context)
                .setTicker(ticker)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(contentIntent);

        Bitmap bitmap = null;
        // The image is loaded on the calling thread; a NetworkOnMainThreadException or IOException
        // is logged and leaves bitmap null.
        try {
            bitmap = Utility.bitmapFromUrl(imageURL);
        } catch (NetworkOnMainThreadException e) {
            Log.d("NotificationBuilder", "NetworkOnMainThreadException: " + e.toString() + "\t" + e.getMessage());
        } catch (IOException e) {
            Log.d("NotificationBuilder", "IOException: " + e.toString() + "\t" + e.getMessage());
        }

        // Without a bitmap no style is set, so the notification shows only the title and text.
        if (bitmap != null) {
            notification.setStyle(
                    new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(text));
        }

        addFeatures(context, notification, buttons);

        return notification;
    }

    /**
     * Expects a JSON array of objects, each with string fields type, address and title. A
     * non-array or malformed input or a missing or null field ends parsing, but entries read before
     * it are kept. Parse errors caught here leave an empty or partial list rather than null.
     */
    private static ArrayList<HashMap<String, String>> getButtonList(String links) {

        ArrayList<HashMap<String, String>> buttonList = new ArrayList<>();

        try {
            JsonParser parser = new JsonParser();
            JsonArray array = parser.parse(links).getAsJsonArray();


            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);

                String type = element.getAsJsonObject().get("type").getAsString();
                String address = element.getAsJsonObject().get("address").getAsString();
                String title = element.getAsJsonObject().get("title").getAsString();

                Log.d("BUTTON_Parse", "get " + type + "\n" + address + "\n" + title);
                HashMap<String, String> linkHash = new HashMap<String, String>();

                linkHash.put("type", type);
                linkHash.put("address", address);
                linkHash.put("title", title);

                buttonList.add(linkHash);
            }
        } catch (IllegalStateException | NullPointerException | UnsupportedOperationException | JsonParseException e) {
            e.printStackTrace();
        }


        return buttonList;
    }

    /**
     * A token of "none" skips the chat requests and shows the pushed message as big text;
     * otherwise the unread count decides the form. Every path posts with the chat id as tag, so
     * one chat keeps a single notification that each new push replaces.
     */
    public static void buildChatMessageNotification(final Context context, String token, PendingIntent contentIntent, String message, final int chatID, final String buttons) {

        final Notification.Builder notification;

        if (!token.equals(("none"))) {
            // Posting happens inside these callbacks, after this method has returned; each failure
            // callback posts the big-text form with the pushed message.
            Groups.checkChat(token, chatID, new Callback<GroupResponse>() {
                @Override
                public void success(GroupResponse groupResponse, Response response) {
                    // Only with at least one unread message is the message list fetched; with none
                    // the plain big-text form is used.
                    if (groupResponse.getUnreadMessages() >= 1) {
                        Groups.showChatWithoutRead(token, chatID, 0, groupResponse.getUnreadMessages(), new Callback<List<ChatMessage>>() {
                            @Override
                            public void success(List<ChatMessage> chatMessages, Response response) {
                                List<String> content = new ArrayList<>();

                                // Each message becomes one line "user: text" in list order;
                                // typeInboxNotification then shows the first seven.
                                for (ChatMessage chatMessage : chatMessages) {
                                    String name = chatMessage.getUser();
                                    String text = chatMessage.getText();
                                    content.add(name + ": " + text);
                                }

                                Notification.Builder notification = typeInboxNotification(context, contentIntent, message, content.toArray(new String[0]), buttons);
                                doRestAndNotify(context, Integer.toString(chatID), notification);

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Notification.Builder notification = typeBigTextNotification(context, contentIntent, message, message, buttons);
                                doRestAndNotify(context, Integer.toString(chatID), notification);
                            }
                        });
                    } else {
                        Notification.Builder notification = typeBigTextNotification(context, contentIntent, message, message, buttons);
                        doRestAndNotify(context, Integer.toString(chatID), notification);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Notification.Builder notification = typeBigTextNotification(context, contentIntent, message, message, buttons);
                    doRestAndNotify(context, Integer.toString(chatID), notification);
                }
            });

        } else {
            notification = typeBigTextNotification(context, contentIntent, message, message, buttons);
            doRestAndNotify(context, Integer.toString(chatID), notification);
        }
    }
}
