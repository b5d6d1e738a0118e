package com.ixredex.suzuki_app.push.firebase;

import android.util.Log;

import com.ixredex.suzuki_app.activites.MainActivity;
import com.ixredex.suzuki_app.http.Auth;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports each new FCM registration token to the backend. Only one service receives the messaging
 * events, so this one also handles the messages of MyFcmListenerService.
 */
public class MyInstanceIDService extends MyFcmListenerService
{

	private static final String TAG = "MyInstanceIDService";
	private static final String SENDER_ID = "YOUR_FCM_SENDER_ID";

	@Override
	public void onNewToken(String token)
	{
		super.onNewToken(token);
		Log.d(TAG, "onTokenRefresh");
		sendRegistrationToServer(token);
	}

	/**
	 * The result is only logged. Nothing here retries after a failure. MainActivity.authToken is
	 * read at the moment of the call.
	 */
	public static void sendRegistrationToServer(final String token)
	{
		Log.d(TAG, "sendRegistrationToServer");

		Auth.registerGCM(MainActivity.authToken, token, "com.example.motorradapp", SENDER_ID, new Callback()
		{
			@Override
			public void success(Object o, Response response)
			{
				Log.d(TAG, "Registration complete" +
						"\n\t" + o +
						"\n\t" + response);
			}

			@Override
			public void failure(RetrofitError error)
			{
				Log.d(TAG, "Registration error"
						+ "\n\t" + error);
			}
		});
	}
}
