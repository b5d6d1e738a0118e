package com.ixredex.suzuki_app.constants;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    @SerializedName("message_id")
    private int messageId;

    /**
     * The sender's name.
     */
    @SerializedName("user")
    private String user;

    @SerializedName("text")
    private String text;

    public int getMessageId() {
        return messageId;
    }

    public String getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    /**
     * Messages are the same when their ids are, so a message loaded twice is recognised.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ChatMessage && ((ChatMessage) o).messageId == messageId;
    }

    @Override
    public int hashCode() {
        return messageId;
    }
}
