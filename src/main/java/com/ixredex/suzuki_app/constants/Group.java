/*
 * Holds one group as a Serializable record that Gson fills from the keys in @SerializedName, with
 * its members as a list of User objects. memberCount and members are separate fields that no
 * setter keeps in step, so the count can differ from the list size. unreadMessages is not a
 * constructor parameter and stays 0 until it is set.
 */
package com.ixredex.suzuki_app.constants;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Group implements Serializable {
    @SerializedName("group_id")
    private int groupId;

    @SerializedName("name")
    private String name;

    @SerializedName("admin_user_id")
    private int adminUserId;

    @SerializedName("member_count")
    private int memberCount;

    @JsonIgnore
    private boolean toggleLocation = false;

    @SerializedName("unread_messages")
    private int unreadMessages;

    @SerializedName("access_code")
    private String accessCode;

    @SerializedName("members")
    private List<User> members;

    public Group(int groupId, String name, int adminUserId, int memberCount, List<User> members, String accessCode) {
        this.groupId = groupId;
        this.name = name;
        this.adminUserId = adminUserId;
        this.memberCount = memberCount;
        this.members = members;
        this.accessCode = accessCode;
    }

    public boolean isToggleLocation() {
        return toggleLocation;
    }

    public void setToggleLocation(boolean toggleLocation) {
        this.toggleLocation = toggleLocation;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAdminUserId() {
        return adminUserId;
    }

    public void setAdminUserId(int adminUserId) {
        this.adminUserId = adminUserId;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes to it also change this group.
     */
    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }
}
