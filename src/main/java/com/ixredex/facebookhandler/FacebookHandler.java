/*
 * Wraps the Facebook Android SDK behind a lazily created singleton that serves app invites itself
 * and owns one implementation each of the login, scores, achievements, share and messenger
 * interfaces. The static getters create the singleton and all five helpers on first use, then
 * always hand out those same instances. Login holds the state the rest depends on. Its
 * CallbackManager must receive onActivityResult for login results to arrive. Its access token
 * tracker, started in onStart and stopped in onDestroy, calls logout and the registered
 * LogoutListener when the current token disappears. Score and achievement writes act only while
 * isLoggedIn holds and send asynchronous Graph API requests with the current token, while the
 * share, messenger and invite dialogs are shown only after a canShow or install check.
 */
package com.ixredex.facebookhandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixredex.facebookhandler.interfaces.AppInvites;
import com.ixredex.facebookhandler.interfaces.FacebookAchievements;
import com.ixredex.facebookhandler.interfaces.FacebookLogin;
import com.ixredex.facebookhandler.interfaces.FacebookMessenger;
import com.ixredex.facebookhandler.interfaces.FacebookScores;
import com.ixredex.facebookhandler.interfaces.FacebookShare;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Public interface to the Facebook Handler.
 * The FacebookHandler implements the App Invites interface itself and gives access
 * to the login, scores, achievements, share and messenger interfaces.
 */
public class FacebookHandler implements AppInvites {


    /** the singleton instance */
    private static FacebookHandler facebookHandler;

    /** the login handler */
    private FacebookLogin login;

    /**
     * Reads and posts game scores through the Graph API; created once in the constructor and
     * returned by getScoresHandler.
     */
    private FacebookScores scores;

    /**
     * Posts achievements for the logged-in user; returned by getAchievementsHandler.
     */
    private FacebookAchievements achievements;

    /**
     * Opens the feed share dialog; returned by getShareHandler.
     */
    private FacebookShare share;

    /**
     * Shares links through Messenger or sends the user to install it; returned by
     * getMessengerHandler.
     */
    private FacebookMessenger messenger;


    /**
     * Set through setLogoutListener and may stay null, so the token tracker checks it before
     * calling onForcedLogout.
     */
    private LogoutListener logoutListener;

    /**
     * Initializes the Handler
     */
    private FacebookHandler() {
        // Each helper is built once here, so every static getter returns the same instance for the
        // life of the singleton; building Login also creates its CallbackManager and token
        // tracker.
        login = new Login();
        scores = new Scores();
        achievements = new Achievements();
        share = new Share();
        messenger = new Messenger();
    }

    /** @return the facebook handler, initializes it if needed */
    private static FacebookHandler getFacebookHandler(){
        // Created by the first call to any static getter or to setLogoutListener, not by
        // initialize.
        if (facebookHandler  == null) {
            facebookHandler = new FacebookHandler();
        }
        return facebookHandler;
    }

    /** @return the invites access */
    public static AppInvites getAppInvitesHandler() {
        return FacebookHandler.getFacebookHandler();
    }

    /** @return the login interface for facebook */
    public static FacebookLogin getLoginHandler() {
        return FacebookHandler.getFacebookHandler().login;
    }

    /** @return the scores interface */
    public static FacebookScores getScoresHandler() {
        return FacebookHandler.getFacebookHandler().scores;
    }

    /** @return the achievements interface */
    public static FacebookAchievements getAchievementsHandler() {
        return FacebookHandler.getFacebookHandler().achievements;
    }


    /** @return the share interface  */
    public static FacebookShare getShareHandler() {
        return FacebookHandler.getFacebookHandler().share;
    }

    /** @return the messenger interface */
    public static FacebookMessenger getMessengerHandler() {
        return FacebookHandler.getFacebookHandler().messenger;
    }

    /** @param logoutListener to inform when the current access token is removed */
    public static void setLogoutListener(LogoutListener logoutListener) {
        // Only one listener is kept; a new call replaces the previous one, and passing null stops
        // the notifications.
        FacebookHandler.getFacebookHandler().logoutListener = logoutListener;
    }

    /** Initializes the Facebook SDK */
    public static void initialize(Context context) {
        // Only starts the SDK; it does not create the singleton or any of its helpers.
        FacebookSdk.sdkInitialize(context);
    }

    /** @return whether the Facebook SDK is initialized */
    public static boolean isInitialized() {
        return FacebookSdk.isInitialized();
    }

    /**
     * Shows the invitation dialog. If the dialog is not possible,
     * returns false.
     *
     * @param activityStarter an Activity to start the activity with
     * @param url             the APP's URL
     * @return whether we could start it.
     */
    @Override
    public boolean showAppInviteDialog(Activity activityStarter, String url) {
        // Delegates with a null preview image URL, so the invite carries only the app link.
        return showAppInviteDialog(activityStarter, url, null);
    }

    /**
     * Shows the invitation dialog. If the dialog is not possible,
     * returns false.
     *
     * @param activityStarter an Activity to start the activity with
     * @param url             the APP's URL
     * @param imageUrl        an URL to the preview image of the dialog
     * @return whether we could start it.
     */
    @Override
    public boolean showAppInviteDialog(Activity activityStarter, String url, String imageUrl) {
        // When the SDK reports that the invite dialog cannot be shown, no content is built and
        // false is returned; true means the dialog was started, not that anyone was invited.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(url)
                    .setPreviewImageUrl(imageUrl)
                    .build();
            AppInviteDialog.show(activityStarter, content);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Notified after the token tracker sees the current access token become null and has called
     * logout.
     */
    public interface LogoutListener {
        /** called when the current access token has been removed */
        void onForcedLogout();
    }


    private static class Messenger implements FacebookMessenger {
        @Override
        public void shareViaMessenger(Activity activityContext, String title, String description, String link, String imageUrl) {
            // Without Messenger installed, its Play Store page is opened and nothing is shared;
            // the caller gets no result either way, since the method returns nothing.
            if (!MessengerUtils.hasMessengerInstalled(activityContext)) {
                MessengerUtils.openMessengerInPlayStore(activityContext);
            }else {
                // Share link content via Messenger
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(description)
                        .setContentUrl(Uri.parse(link));
                // Set outside the chained builder calls but still before build, so the image ends
                // up in the content that is sent.
                builder.setImageUrl(Uri.parse(imageUrl));

                // A new dialog is bound to the given activity on each call.
                MessageDialog messageDialog = new MessageDialog(activityContext);
                messageDialog.show(builder.build());
            }
        }

    }

    private static class Share implements FacebookShare {
        @Override
        public boolean share(Activity activityContext, String title, String description, String link, String imageUrl) {
            ShareDialog dialog = new ShareDialog(activityContext);
            // canShow is a static check on the content type; the dialog instance above is used
            // only when it passes.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(description)
                        .setContentUrl(Uri.parse(link))
                        .setImageUrl(Uri.parse(imageUrl))
                        .build();
                // FEED asks for the feed-style share dialog instead of letting the SDK choose the
                // mode automatically.
                dialog.show(content, ShareDialog.Mode.FEED);
                // True only means the dialog was shown; whether the user actually posted is not
                // reported.
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean share(Activity activityContext, String title, String description, String link) {
            ShareDialog dialog = new ShareDialog(activityContext);
            // Same flow as the overload above, except that no preview image is set on the content.
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentTitle(title)
                        .setContentDescription(description)
                        .setContentUrl(Uri.parse(link))
                        .build();
                dialog.show(content, ShareDialog.Mode.FEED);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Handles the achievements.
     */
    private static class Achievements implements com.ixredex.facebookhandler.interfaces.FacebookAchievements {
        @Override
        public void updateAchievement(String achievementId) {
            // Nothing is sent unless a current token and a current profile both exist.
            if (FacebookHandler.getLoginHandler().isLoggedIn()) {

                // POST to me/achievements with no graph object; the achievement id travels as a
                // request parameter added below.
                GraphRequest request = GraphRequest.newPostRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/achievements",
                        null,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                response.getError();
                            }
                        });
                // The request's own parameters are read, extended and set back, so anything the
                // factory method put there is kept.
                Bundle params = request.getParameters();
                params.putString("achievement", achievementId);
                request.setParameters(params);
                // Runs in the background; the method returns before the post completes.
                request.executeAsync();

            }


        }
    }

    private static class Scores implements FacebookScores {

        @Override
        public void readScores(final ScoresListener listener) {

            // Only a token is needed here, whereas the score and achievement writes also need a
            // profile through isLoggedIn.
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                // GETs {application id}/scores, the score list for the app rather than for a
                // single user.
                GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        FacebookSdk.getApplicationId() + "/scores",
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                // On an error the listener is not called at all; it is only
                                // invoked with parsed data.
                                if (response.getError() == null) {
                                    Gson gson = new Gson();
                                    // Gson maps the raw JSON body onto ScoresData through its
                                    // @SerializedName fields.
                                    ScoresData scoresData = gson.fromJson(response.getRawResponse(), ScoresData.class);
                                    listener.onScoresReceived(scoresData);
                                }
                            }
                        }
                ).executeAsync();
            }

        }

        @Override
        public void updateScore(int score) {
            // Public entry point; forwards to the private overload, which does the login and value
            // checks.
            updateScore(score, true);
        }

        private void updateScore(final int score, boolean allowAutomaticRetries) {
            // Scores of zero or below, and calls made while logged out, are dropped. Otherwise the
            // user's current score is read first, so the post can be skipped when it would not be
            // an improvement.
            if (FacebookHandler.getLoginHandler().isLoggedIn() && score > 0) {
                // reads the current score first and posts the new one only if it is higher
                GraphRequest.newGraphPathRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/scores",
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                if (response.getError() == null) {
                                    // Hands the raw JSON of the user's current scores to the
                                    // comparison overload.
                                    updateScore(score, response.getRawResponse());
                                }
                            }


                        }
                ).executeAsync();
            }
        }

        private void updateScore(final int score, String scoresJson) {

            Gson gson = new Gson();
            ScoresData scoresData = gson.fromJson(scoresJson, ScoresData.class);
            // Posts only if the user has no score yet or the new one is strictly higher than the
            // first entry. With a stored 120, a score of 150 is posted, while 120 or 100 is not.
            if (scoresData.getEntries().isEmpty() || score > scoresData.getEntries().get(0).getScore()) {
                // update
                GraphRequest request = GraphRequest.newPostRequest(
                        AccessToken.getCurrentAccessToken(),
                        "me/scores",
                        null,
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                                response.getError();
                            }
                        });
                Bundle params = request.getParameters();
                // The score is sent as an integer parameter of the POST.
                params.putInt("score", score);
                request.setParameters(params);
                request.executeAsync();

            }
        }


        /**
         * Gson target for score responses: the "data" array of the Graph reply becomes the entry
         * list.
         */
        static class ScoresData implements com.ixredex.facebookhandler.interfaces.FacebookScores.ScoresData {

            @SerializedName("data")
            private List<Entry> data;

            /** @return the entries */
            @Override
            public List<? extends com.ixredex.facebookhandler.interfaces.FacebookScores.ScoresData.Entry> getEntries() {
                // Returns the list Gson filled from "data"; its first element is the one
                // updateScore compares against.
                return data;
            }

            /**
             * One score row: the numeric score plus a nested user object carrying the id and name.
             */
            static class Entry implements com.ixredex.facebookhandler.interfaces.FacebookScores.ScoresData.Entry {

                @SerializedName("score")
                private int score;

                @SerializedName("user")
                private User user;

                /** @return the score for this user */
                @Override
                public int getScore() {
                    return score;
                }

                /** @return the name of the user */
                @Override
                public String getName() {
                    // Name and id come from the nested user object, not from fields of the entry
                    // itself.
                    return user.name;
                }

                /** @return the id of the user */
                @Override
                public String getId() {
                    return user.id;
                }

                /**
                 * Mirrors the "user" object inside each score entry.
                 */
                static class User {
                    @SerializedName("id")
                    private String id;

                    @SerializedName("name")
                    private String name;
                }
            }

        }


    }


    /** The implementation of the LoginHandler */
    private static class Login implements FacebookLogin {

        /** tracks the access token changes */
        private AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
            // Only a transition to no token matters; new or refreshed tokens are ignored.
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (currentAccessToken == null) {
                    // if there is no access token, we do the logout!
                    logout();
                    // The listener is optional, so it is checked before the forced logout is
                    // reported.
                    if (getFacebookHandler().logoutListener != null) {
                        getFacebookHandler().logoutListener.onForcedLogout();
                    }

                }
            }
        };

        /** used for the facebook callback */
        private CallbackManager callbackManager;

        public Login() {
            // One CallbackManager per Login; the same manager is reused for read and publish
            // logins and fed by onActivityResult.
            callbackManager = CallbackManager.Factory.create();
        }

        /**
         * Begins the login process
         *
         * @param activityStarter   an activity to be used to start the login process
         * @param resultListener    the result listener to listen on the end of the login procedure
         * @param readPermissions   a list of read permissions to get for this facebook user
         */
        @Override
        public void beginLogin(
                final Activity activityStarter,
                final FacebookLogin.ResultListener resultListener,
                Collection<String> readPermissions) {

            // Posted to a Handler bound to the calling thread's Looper, so the work runs after the
            // current message rather than inside beginLogin; the calling thread must therefore
            // have a Looper.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    // With a token already present, no login UI is shown: the user's id, name and
                    // email are fetched directly and the result reports the current token.
                    if (AccessToken.getCurrentAccessToken() != null) {
                        makeMeRequest(AccessToken.getCurrentAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // A failed request has no object and is reported as an
                                        // error.
                                        if (object == null) {
                                            // Reported with the generic message "error", the same
                                            // text used for SDK login failures.
                                            resultListener.onError(error("error"));
                                            return;
                                        }
                                        String email = null;
                                        try {
                                            // getString throws when the email field is absent, for
                                            // example when that permission was not granted; the
                                            // email then stays null and the login is still
                                            // reported as a success.
                                            email = object.getString("email");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Copied into a final local so the anonymous Result can
                                        // capture it.
                                        final String finalEmail = email;
                                        resultListener.onSuccess(new FacebookLogin.Result() {
                                            @Override
                                            public String getAccessToken() {
                                                // Reads the current token each time it is called,
                                                // not a value captured at login.
                                                return AccessToken.getCurrentAccessToken().getToken();
                                            }

                                            @Override
                                            public String getEmail() {
                                                return finalEmail;
                                            }
                                        });

                                    }
                                });
                        return;
                    }

                    // Registered before the login starts, so the result later delivered through
                    // onActivityResult reaches this callback.
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(final LoginResult loginResult) {
                            // A successful login still waits for the me request, which supplies
                            // the email, before the listener is told.
                            makeMeRequest(loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            if (object == null) {
                                                resultListener.onError(error("error"));
                                                return;
                                            }
                                            String email = null;
                                            try {
                                                email = object.getString("email");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            final String finalEmail = email;
                                            resultListener.onSuccess(new FacebookLogin.Result() {
                                                @Override
                                                public String getAccessToken() {
                                                    // Unlike the already-logged-in path, the token comes
                                                    // from the login result itself.
                                                    return loginResult.getAccessToken().getToken();
                                                }

                                                @Override
                                                public String getEmail() {
                                                    return finalEmail;
                                                }
                                            });

                                        }
                                    });
                        }


                        @Override
                        public void onCancel() {
                            // Cancel and failure both go to onError and differ only in the message
                            // text, "canceled" versus "error".
                            resultListener.onError(error("canceled"));
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            resultListener.onError(error("error"));
                        }
                    });
                    // Logs in
                    LoginManager.getInstance().logInWithReadPermissions(activityStarter, readPermissions);
                }
            }
            );

        }


        /**
         * Shared by both login paths; limits the Graph me response to id, name and email and runs
         * asynchronously.
         */
        private void makeMeRequest(AccessToken token, GraphRequest.GraphJSONObjectCallback callback) {
            GraphRequest request = GraphRequest.newMeRequest(
                    token,
                    callback);
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public boolean hasPermission(String permission) {
            // False without a token; otherwise checks the token's granted permission set for the
            // exact name.
            return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains(permission);
        }

        @Override
        public void getPublishPermissions(final Activity activityStarter, final ResultListener resultListener, Collection<String> publishPermissions) {
            // Stops at the first permission not yet granted and asks for the whole collection in
            // one publish login. If all are granted, or the collection is empty, nothing happens
            // and the listener is never called.
            for (String permission : publishPermissions) {
                if (!hasPermission(permission)) {
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            resultListener.onSuccess(new Result() {

                                /** @return the access token for this user */
                                @Override
                                public String getAccessToken() {
                                    // Read from the current token at call time, after the publish
                                    // login has completed.
                                    return AccessToken.getCurrentAccessToken().getToken();
                                }

                                /** @return no email is requested here */
                                @Override
                                public String getEmail() {
                                    return null;
                                }
                            });
                        }

                        @Override
                        public void onCancel() {
                            resultListener.onError(error("canceled"));
                        }

                        @Override
                        public void onError(FacebookException error) {
                            resultListener.onError(error("error"));
                        }
                    });
                    LoginManager.getInstance().logInWithPublishPermissions(activityStarter, publishPermissions);
                    // Returning here keeps the loop from registering a second callback and
                    // starting another login for later missing permissions.
                    return;
                }

            }

        }


        /** logs out, if logged in */
        @Override
        public void logout() {
            // The SDK logout runs only when a token and a profile both exist.
            if (isLoggedIn()) {
                LoginManager.getInstance().logOut();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Must be forwarded from the host activity, or the login callbacks registered above
            // never fire.
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * shall be called when the activity onStart is also called.
         */
        @Override
        public void onStart() {
            // Guarded so that repeated onStart calls do not restart a tracker that is already
            // running.
            if (accessTokenTracker != null && !accessTokenTracker.isTracking()) {
                accessTokenTracker.startTracking();
            }
            // Asks the SDK to refresh the current token in the background; any change, including
            // removal, reaches the tracker above.
            AccessToken.refreshCurrentAccessTokenAsync();
        }


        @Override
        public void onDestroy() {
            // stops the tracking of the access token
            if (accessTokenTracker != null) {
                // Pairs with onStart; after this the forced logout callback no longer fires until
                // tracking starts again.
                accessTokenTracker.stopTracking();
            }
        }

        /** @return whether the user is logged in */
        @Override
        public boolean isLoggedIn() {
            // Needs both a token and a loaded profile, so a token whose profile is not yet
            // available counts as logged out.
            return AccessToken.getCurrentAccessToken() != null && com.facebook.Profile.getCurrentProfile() != null;
        }


        /** @return the current account profile */
        @Override
        public Profile getProfile() {
            if (com.facebook.Profile.getCurrentProfile() != null) {
                // The returned wrapper reads the current profile again on every getId call instead
                // of keeping the id.
                return new Profile() {
                    @Override
                    public String getId() {
                        return com.facebook.Profile.getCurrentProfile().getId();
                    }
                };
            }
            return null;
        }

        /**
         * Wraps a message in the login Error interface; used with "canceled" and "error".
         */
        private static FacebookLogin.Error error(final String message) {
            return new FacebookLogin.Error() {
                @Override
                public String getMessage() {
                    return message;
                }
            };
        }

    }

}
