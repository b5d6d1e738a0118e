/*
 * Pairs a push type with an active flag, and holds the type strings for pushes and action buttons.
 * The three button constants are matched against each button's type field in NotificationBuilder,
 * both to choose the intent and to pick a default title.
 */
package com.ixredex.suzuki_app.push;

public class Push {

    /**
     * Set only in the constructor; there is no setter.
     */
    private boolean active;
    private String type;

    //Push types
    public static final String PUSH_CUSTOM = "custom";
    public static final String PUSH_CHAT_MESSAGE = "chat_message";
    public static final String PUSH_SHARED_ROUTE = "shared_route";
    public static final String PUSH_PUBLIC_ROUTES = "public_routes";
    public static final String PUSH_ADDED_TO_GROUP = "added_to_group";
    public static final String PUSH_NEW_EVENT = "new_event";
    public static final String PUSH_NEW_NEWS = "new_news";
    public static final String PUSH_NEW_YOUTUBE = "new_youtube_video";
    public static final String PUSH_NEW_FACEBOOK = "new_facebook_post";
    //Extra Buttons
    public static final String PUSH_BUTTON_SHARE = "share";
    public static final String PUSH_BUTTON_URL = "url";
    public static final String PUSH_BUTTON_EMAIL = "email";

    public Push(boolean active, String type) {
        this.active = active;
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public String getType() {
        return type;
    }
}
