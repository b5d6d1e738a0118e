/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived reads the
 * string map of the data payload, picks a branch by its "type" key and passes the extracted text
 * to one of three static builders: sendNewsNotification for news-style and custom pushes,
 * sendChatNotification for chat messages and sendNotification for plain text. Each builder wraps a
 * StartActivity or ACTION_VIEW intent in a PendingIntent and leaves building and posting the
 * notification to NotificationBuilder. Within this class the static token field is read only on
 * the chat path.
 */
package com.ixredex.suzuki_app.push.firebase;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixredex.suzuki_app.R;
import com.ixredex.suzuki_app.activites.StartActivity;
import com.ixredex.suzuki_app.push.NotificationBuilder;
import com.ixredex.suzuki_app.push.PushContent;

import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService
{
	private static final String TAG = "MyFcmListenerService";
	/**
	 * Process-wide value passed to NotificationBuilder.buildChatMessageNotification; it starts as
	 * "none" and nothing in this class assigns it.
	 */
	public static String token = "none";
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		super.onMessageReceived(remoteMessage);
		Log.d(TAG, "onMessageReceived" +
				"\n\t" + remoteMessage);
		String messageType =  remoteMessage.getMessageType();
		Map data = remoteMessage.getData();
		Log.d(TAG, "Type: " + messageType);
		Log.d(TAG, "Data: " + data);

		// Only a non-empty data map is parsed; a message with a type key is routed by the switch
		// below, and one without it is treated as a free-form custom push.
		if (!data.isEmpty())
		{
			String type = (String) data.get("type");
			Log.d("PUSH_GCM", "" + type);
			if (type != null)
			{
				Log.d("PUSH_GCM", "" + data.get("name"));
				String buttons = (String) data.get("buttons");
				Log.d("PUSH_GCM", "" + buttons);
				switch (type)
				{
					case "new_news":
					case "new_event":
					case "new_youtube_video":
					case "new_facebook_post":
					{
						final String name = (String) data.get("name");
						final String imageUrl = (String) data.get("image_url");
						final String address = (String) data.get("address");
						Log.d("PUSH_GCM", "name " + name);
						Log.d("PUSH_GCM", "image_url " + imageUrl);
						Log.d("PUSH_GCM", "address " + address);
						// Each news-style type needs a name, and without one the push is dropped
						// silently. The type string is passed on so sendNewsNotification can
						// choose the matching localized prefix.
						if (name != null)
						{
							sendNewsNotification(MyFcmListenerService.this, type, name, imageUrl, address, null, buttons);
						}
						break;
					}
					case "shared_route":
					{
						final String name = (String) data.get("group_name");
						if (name != null)
						{
							sendNotification(MyFcmListenerService.this, getString(R.string.new_shared_route) + " " + name, type, buttons);
						}
						break;
					}
					case "public_routes":
					{
						final String number = (String) data.get("count");
						if (number != null)
						{
							// The count is appended directly to the localized text with no
							// separator, while the shared_route case inserts a space before the
							// group name.
							sendNotification(MyFcmListenerService.this, getString(R.string.new_public_routes) + number, type, buttons);
						}
						break;
					}
					case "chat_message":
					{
						final String text = (String) data.get("text");
						// group_id is parsed before text is checked, so a missing or non-numeric
						// group_id throws NumberFormatException even when text is present.
						int id = Integer.parseInt((String) data.get("group_id"));
						if (text != null)
						{
							sendChatNotification(this, text, type, id, buttons);
						}
						break;
					}
					case "added_to_group":
					{
						final String name = (String) data.get("name");
						if(name != null)
						{
							sendNotification(MyFcmListenerService.this, getString(R.string.You_have_been_invited_to_the_group_) + name, type, buttons);
						}
						break;
					}
					default:
					{
						// Unknown type values fall back to a plain notification under the "system"
						// type, carrying whatever "text" holds, null included.
						sendNotification(MyFcmListenerService.this, (String) data.get("text"), "system", buttons);
						break;
					}
				}
			}
			else
			{
				final String text = (String) data.get("text");
				final String imageUrl = (String) data.get("image_url");
				final String address = (String) data.get("address");
				final String ticker = (String) data.get("ticker");
				final String buttons = (String) data.get("buttons");
				Log.d("PUSH_GCM", "text " + text);
				Log.d("PUSH_GCM", "image_url " + imageUrl);
				Log.d("PUSH_GCM", "address " + address);
				Log.d("PUSH_GCM", "ticker " + ticker);
				Log.d("PUSH_GCM", "buttons" + buttons);
				// With no image, link or ticker the push is shown as plain text; any one of them
				// routes it through the news builder with type "custom", which keeps the text
				// unchanged.
				if(imageUrl == null && address == null && ticker == null)
				{
					sendNotification(MyFcmListenerService.this, text, "system", null);
				}
				else
				{
					sendNewsNotification(MyFcmListenerService.this, "custom", text, imageUrl, address, ticker, buttons);
				}
			}
		}
		else if(data.get("beaconfencing") != null && !((String)data.get("beaconfencing")).isEmpty()  && (Boolean) data.get("beaconfencing"))
		{
			String text = (String) data.get("text");
			String address = data.get("address") + "";
			Log.d("PUSH_GCM", "text " + text);
			Log.d("PUSH_GCM", "address " + address);
			sendNewsNotification(this, "custom", text, "", address, null, null);
		}
	}

	public static void sendNewsNotification(Context context, String type, String name, String imageUrl, String url, String tag, String actionButton)
	{
		String msg = name;
		Log.d("IntenService", new PushContent(type, name, imageUrl, url, tag, actionButton).toString());
		// Builds the shown text from the type: the four news types get a localized prefix, so
		// new_event with the name "Rally" becomes the new_event string plus " Rally". "custom"
		// keeps the name as it is, and any other type yields an empty message.
		switch (type)
		{
			case "new_news":
			{
				msg = context.getString(R.string.new_news) + " " + name;
				break;
			}
			case "new_event":
			{
				msg = context.getString(R.string.new_event) + " " + name;
				break;
			}
			case "new_youtube_video":
			{
				msg = context.getString(R.string.new_youtube) + " " + name;
				break;
			}
			case "new_facebook_post":
			{
				msg = context.getString(R.string.new_facebook) + " " + name;
				break;
			}
			case "custom":
			{
				break;
			}
			default:
			{
				msg = "";
				break;
			}
		}

		String ticker = tag == null ? msg : tag;

		Intent intent;

		if(url != null && !url.equals(""))
		{
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
		} else
		{
			intent = new Intent(context, StartActivity.class);
			intent.putExtra("message", msg);
			intent.putExtra("type", type);
		}
		// Every notification in this class uses request code 0 with FLAG_UPDATE_CURRENT. A new
		// StartActivity intent compares equal to one still held by an earlier notification, so it
		// replaces that intent's extras. ACTION_VIEW intents with different URLs do not match and
		// stay separate.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
		if (imageUrl != null && !imageUrl.equals(""))
		{
			builder = NotificationBuilder.typePictureNotification(context, contentIntent, msg, imageUrl, ticker, actionButton);
		} else
		{
			builder = NotificationBuilder.typeBigTextNotification(context, contentIntent, msg, ticker, actionButton);
		}
		if (type.equals("custom")) {
			NotificationBuilder.doRestAndNotify(context, msg, builder);
		}
		else {
			NotificationBuilder.doRestAndNotify(context, type, builder);
		}
	}

	public static void sendChatNotification(Context context, String msg, String type, int id, String actionButton)
	{
		Intent intent = new Intent(context, StartActivity.class);
		intent.putExtra("message", msg);
		intent.putExtra("type", type);
		if (id >= 0)
		{
			intent.putExtra("id", id);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationBuilder.buildChatMessageNotification(context, token, contentIntent, msg, id, actionButton);
	}

	public static void sendNotification(Context context, String msg, String type, String actionButton)
	{
		Intent intent = new Intent(context, StartActivity.class);
		intent.putExtra("message", msg);
		intent.putExtra("type", type);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = NotificationBuilder.typeBigTextNotification(context, contentIntent, msg, msg, actionButton);
		NotificationBuilder.doRestAndNotify(context, type, builder);
	}
}
