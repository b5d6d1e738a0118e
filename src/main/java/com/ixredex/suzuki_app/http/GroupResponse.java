/*
 * Gson fills each field from the JSON key in its @SerializedName. A key missing from a body leaves
 * groups and group null and unreadMessages 0.
 */
package com.ixredex.suzuki_app.http;

import com.google.gson.annotations.SerializedName;
import com.ixredex.suzuki_app.constants.Group;

import java.util.List;

// Body of /groups/list, create, join, contactlist and /group_chat/{id}/check.
public class GroupResponse {

    @SerializedName("groups")
    private List<Group> groups;

    @SerializedName("group")
    private Group group;

    /**
     * A body without this key reads as 0, the same as no unread messages.
     */
    @SerializedName("unread_messages")
    private int unreadMessages;

    public List<Group> getGroups() {
        return groups;
    }

    public Group getGroup() {
        return group;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}
