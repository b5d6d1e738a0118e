/*
 * Holds eight on/off switches for notification categories, each mapped by Gson from the key in its
 * @SerializedName. The constructor takes all eight booleans by position, in the same order as the
 * fields. Swapping two arguments therefore still compiles but sets the wrong categories. Each
 * getter and setter reads or writes one flag, with no checks between flags.
 */
package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

public class PushSettings {

    @SerializedName("system")
    private boolean system;

    @SerializedName("group_activity")
    private boolean groupActivity;

    @SerializedName("tours")
    private boolean tours;

    @SerializedName("chat")
    private boolean chat;

    @SerializedName("news")
    private boolean news;

    @SerializedName("events")
    private boolean events;

    @SerializedName("social")
    private boolean social;

    @SerializedName("personal")
    private boolean personal;

    /**
     * Argument order is system, groupActivity, tours, chat, news, events, social, personal, and
     * each value is stored in the field of the same name.
     */
    public PushSettings(boolean system, boolean groupActivity, boolean tours, boolean chat, boolean news, boolean events, boolean social, boolean personal) {
        this.system = system;
        this.groupActivity = groupActivity;
        this.tours = tours;
        this.chat = chat;
        this.news = news;
        this.events = events;
        this.social = social;
        this.personal = personal;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isGroupActivity() {
        return groupActivity;
    }

    public void setGroupActivity(boolean groupActivity) {
        this.groupActivity = groupActivity;
    }

    public boolean isTours() {
        return tours;
    }

    public void setTours(boolean tours) {
        this.tours = tours;
    }

    public boolean isChat() {
        return chat;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    public boolean isNews() {
        return news;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

    public boolean isEvents() {
        return events;
    }

    public void setEvents(boolean events) {
        this.events = events;
    }

    public boolean isSocial() {
        return social;
    }

    public void setSocial(boolean social) {
        this.social = social;
    }

    public boolean isPersonal() {
        return personal;
    }

    public void setPersonal(boolean personal) {
        this.personal = personal;
    }
}
