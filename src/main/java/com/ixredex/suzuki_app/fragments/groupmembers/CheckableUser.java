package com.ixredex.suzuki_app.fragments.groupmembers;

import com.ixredex.suzuki_app.constants.User;

/**
 * A group member with the tick of its row in the member list.
 */
public class CheckableUser {

    private final User user;
    private boolean checked;

    public CheckableUser(User user) {
        this.user = user;
    }

    public User getUser() {
        return user;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
